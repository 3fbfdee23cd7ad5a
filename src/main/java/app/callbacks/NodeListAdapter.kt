/*
 * Fills one node-list row per OptionsVo with its name, a latency label, an asset flag image and a
 * selected or unselected background. Each bound row is also recorded in itemMap under the item's
 * label.
 */
package app.callbacks

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.OptionsVo

/** The node list: group header rows (port 0) and nodes with flag, name and latency. */
class NodeListAdapter(context: Context, private val resource: Int, items: List<OptionsVo>, private val mode: Int) :
    ArrayAdapter<OptionsVo>(context, resource, items) {
    /**
     * Holds the last view bound for each label; recycled rows get remapped as they are rebound.
     */
    var itemMap: HashMap<String, View> = HashMap()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is rebound in full below, so nothing from its previous item
        // survives.
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val vo = getItem(position)!!
        val flag = view.findViewById<ImageView>(R.id.item_flag)
        view.findViewById<TextView>(R.id.item_name).text = vo.value
        // Header rows (port 0) show nothing. A negative num shows 超时 and 999 shows "-". Any other
        // value gets "ms" appended, so num 85 shows "85ms".
        view.findViewById<TextView>(R.id.item_latency).text = when {
            vo.port == 0 -> ""
            vo.num < 0 -> "超时"
            vo.num == 999 -> "-"
            else -> "${vo.num}ms"
        }
        // imgSrc is treated as an asset path. For "/flags/a.png", "flags/a.png" is opened. An
        // empty path clears the image, so a recycled row never keeps an old flag.
        val path = vo.imgSrc.removePrefix("/")
        flag.setImageBitmap(if (path.isEmpty()) null else context.assets.open(path).use { BitmapFactory.decodeStream(it) })
        // Both branches set the background, so a recycled row never keeps the previous item's
        // highlight.
        view.setBackgroundResource(if (vo.selected) R.drawable.bg_tab_active else R.drawable.nav_item)
        itemMap[vo.label] = view
        return view
    }
}
