/*
 * One ArrayAdapter class serves four list styles, picked by mode. Mode 0 centres the default text
 * rows, mode 1 reports positions as stable ids, mode 2 fills coupon cards and mode 3 fills notice
 * rows. Other modes keep the stock ArrayAdapter behaviour. Modes 2 and 3 inflate their own layouts
 * and cast each item to the matching value type, so their list must hold only that type.
 */
package app.callbacks

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.MyCouponVo
import com.xb.xboardnext.vo.NoticeUserVo
import listeners.CouponClickListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale

class MultiTypeArrayAdapter : ArrayAdapter<Any> {

    /**
     * Mode is fixed at construction. The array constructor always sets 1, and the list constructor
     * takes the caller's value.
     */
    private val mode: Int

    constructor(context: Context, resource: Int, textViewResourceId: Int, objects: Array<Any>) :
        super(context, resource, textViewResourceId, objects) {
        mode = 1
    }

    constructor(context: Context, resource: Int, objects: List<Any>, mode: Int) :
        super(context, resource, objects) {
        this.mode = mode
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Mode 0 lets the base class build the row and then centres android.R.id.text1, so the row
        // resource must contain that TextView.
        return when (mode) {
            0 -> {
                val v = super.getDropDownView(position, convertView, parent)
                val textView = v.findViewById<TextView>(android.R.id.text1)
                textView.gravity = Gravity.CENTER
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                v
            }

            else -> {
                super.getDropDownView(position, convertView, parent)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // hasStableIds returns true in mode 1, so each row's id is simply its position.
        return when(mode){
            1 -> {
                position.toLong()
            }
            else -> super.getItemId(position)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mode) {
            0 -> {
                val v = super.getView(position, convertView, parent)
                val textView = v.findViewById<TextView>(android.R.id.text1)
                textView.gravity = Gravity.CENTER
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                v
            }

            2 -> {
                var convertView = convertView
                // A recycled row is reused as it is, and only a null convertView inflates the
                // coupon layout. Every field below is rewritten, so no values from an earlier
                // coupon remain.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                        .inflate(R.layout.my_coupons_item, parent, false)
                }
                val vo_0 = getItem(position) as MyCouponVo
                var tmpV11 = convertView!!.findViewById<TextView>(R.id.item_title)
                tmpV11.text = vo_0.name
                // 将时间戳转换为LocalDate
                val targetDate =    Instant.ofEpochMilli(vo_0.etime)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                // Both ends are calendar dates in the system zone, so the time of day is dropped.
                // An etime two days ahead gives 2 and the due-in label. An etime anywhere today
                // gives 0 and the expired label.
                val p = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), targetDate)
                if (p <= 0) {
                    tmpV11 = convertView.findViewById(R.id.item_dewtime)
                    tmpV11.text = "已过期"
                } else {
                    convertView.findViewById<TextView>(R.id.item_dewtime).text = String.format(
                        "%s天后到期",
                        p
                    )
                }
                tmpV11 = convertView.findViewById(R.id.item_code)
                tmpV11.text = vo_0.code
                // A limit of 0 or less shows as unlimited. A limit of 3 shows as 3 followed by the
                // count unit.
                convertView.findViewById<TextView>(R.id.item_onlyone).text =
                    String.format(
                        "每个账号可用次数: %s",
                        if (vo_0.limitUser > 0) String.format("%s次", vo_0.limitUser) else "无限制"
                    )
                convertView.findViewById<TextView>(R.id.item_lefts).text =
                    String.format(
                        "当前剩余数量: %s",
                        if (vo_0.limitUse > 0) String.format("%s次", vo_0.limitUse) else "无限制"
                    )
                // A fresh listener is attached on each bind, so a reused row acts on its current
                // coupon.
                convertView.findViewById<TextView>(R.id.item_manual_btn)
                    .setOnClickListener(CouponClickListener(4, this, vo_0))
                convertView
            }

            3 -> {
                var convertView = convertView
                if (convertView == null) {
                    convertView =
                        LayoutInflater.from(context).inflate(R.layout.vt_home_msg, parent, false)
                }
                val vo_0 = getItem(position) as NoticeUserVo
                var tmpV12 = convertView!!.findViewById<TextView>(R.id.item_title)
                tmpV12.text = vo_0.notice.name
                // A read value of N marks an unread notice: black title and a visible dot. Any
                // other value greys the title and makes the dot INVISIBLE, which keeps its space
                // in the layout.
                if (vo_0.read == "N") {
                    tmpV12.setTextColor(Color.parseColor("#000000"))
                } else {
                    tmpV12.setTextColor(Color.parseColor("#aaaaaa"))
                }
                val sdf: DateFormat =
                    SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
                tmpV12 = convertView.findViewById(R.id.item_dewtime)
                // etime is treated as epoch milliseconds and printed in the device's default
                // locale and time zone.
                tmpV12.text = sdf.format(Date(vo_0.notice.etime))
                convertView.findViewById<ImageView>(R.id.item_unread).visibility =
                    if (vo_0.read == "N") View.VISIBLE else View.INVISIBLE
                convertView
            }

            else -> {
                // Mode 1 and unknown modes fall back to the base view.
                super.getView(position, convertView, parent)
            }
        }
    }

    override fun hasStableIds(): Boolean {
        // Only mode 1 claims stable ids, which matches getItemId.
        return when(mode){
            1 -> {
                true
            }
            else -> super.hasStableIds()
        }
    }
}
