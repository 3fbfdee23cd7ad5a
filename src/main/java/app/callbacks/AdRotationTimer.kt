/*
 * Cycles through a list of base64-encoded ad images on a countdown, drawing one on the search
 * fragment's image view on each tick. The shared index reference carries the position across
 * ticks, and it is reset to zero when the timer finishes.
 */
package app.callbacks

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.util.Base64
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.ADVo
import kotlin.jvm.internal.Ref

class AdRotationTimer(
    private val adVoList: List<ADVo>,
    private val indexRef: Ref.IntRef,
    private val fragment: SearchFragment,
    private val lastIdx: Int,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        indexRef.element = 0
    }

    override fun onTick(millisUntilFinished: Long) {
        val i = indexRef.element
        try {
            // Any failure here only logs and skips that image, such as content without the
            // "base64," marker or bytes that do not decode; the index still advances.
            val base64Data: String =
                adVoList[i].content.split("base64,")[1]
                    .replace("\" width=\"100%\">", "")

            val decodedBytes =
                Base64.decode(base64Data, Base64.DEFAULT)
            val imgBitmap =
                BitmapFactory.decodeByteArray(
                    decodedBytes,
                    0,
                    decodedBytes.size
                )
            fragment.defDelAll.setImageBitmap(imgBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Wraps after lastIdx, so with lastIdx 2 the shown indices go 0, 1, 2, 0.
        if (i < lastIdx) {
            indexRef.element++
        } else {
            indexRef.element = 0
        }
    }
}
