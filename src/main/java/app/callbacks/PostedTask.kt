/*
 * A Runnable whose untyped fields are cast according to mode i. Mode 0 draws a site icon and
 * reuses a cached favorite's data when that entry has it. Any other mode runs a block inside an
 * optional trace section, then posts the outcome to LiveData and completes a future with the same
 * outcome.
 */
package app.callbacks

import android.os.Trace
import android.widget.ImageView
import app.util.TraceHelper
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import operation.FailureState
import operation.OperationSupport

class PostedTask(
    val img: Any?,
    val finalFav: Any?,
    val favNew: Any?,
    val btnNew: Any?,
    val sdh: Any?,
    val i: Int
) : Runnable {

    override fun run() {
        when (i) {
            0 -> {
                val img = img as ImageView
                // Nullable because SiteIconFetcher passes a cache lookup that may yield null.
                val finalFav = finalFav as SearchVo?
                val favNew = favNew as SearchVo
                val btnNew = btnNew as SearchFragment
                val sdh = sdh as StringRef
                // Clears the old image first so a stale icon does not stay visible while the new
                // one loads.
                img.setImageBitmap(null)
                // A cached favorite with an http icon and its data has its value and icon copied
                // into favNew before rendering. Otherwise the icon is loaded again.
                if (finalFav != null && finalFav.ico?.contains("http") == true && finalFav.value.isNotBlank()) {
                    favNew.value = finalFav.value
                    favNew.ico = finalFav.ico
                    btnNew.loadBase64Icon(favNew, img)
                } else {
                    SearchFragment.loadIconAsync(
                        btnNew,
                        sdh, favNew,
                        img
                    )
                }
            }
            else -> {
                // 执行任务并上报结果
                val label = finalFav as String
                val block = favNew as Function0<*>
                val liveState = btnNew as MutableLiveData<Any>
                val completer = sdh as CallbackToFutureAdapter.Completer<Any>
                // Read once so that beginSection and endSection stay paired, even if the setting
                // changes while the block runs.
                val traceEnabled = TraceHelper.isEnabled()
                try {
                    if (traceEnabled) Trace.beginSection(TraceHelper.sectionName(label))
                    try {
                        block.invoke()
                        val result = OperationSupport.SUCCESS
                        liveState.postValue(result)
                        completer.set(result)
                    } catch (th: Throwable) {
                        liveState.postValue(FailureState(th))
                        completer.setException(th)
                    }
                } finally {
                    if (traceEnabled) Trace.endSection()
                }
            }
        }
    }
}
