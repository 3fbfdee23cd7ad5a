/*
 * RecyclerView adapter that shows each mode name in a row and marks the row equal to selectedMode
 * as the current one. A row for any other mode gets the outlined background and a click listener
 * of kind 2, which receives the holder and that mode. The current row gets the solid background
 * and is made non-clickable. Because selectedMode is a public var, a caller that changes it must
 * also refresh the adapter, or rows keep their old state until they are rebound.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xb.xboardnext.R
import app.databinding.ItemClashModeBinding
import androidx.viewbinding.ViewBindings

class ClashModeAdapter(
    private val host: HomeFragment,
    private val items: List<String>,
    var selectedMode: String
) : RecyclerView.Adapter<OptionsViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OptionsViewHolder, position: Int) {
        val item = items[position]
        val current = selectedMode
        with(holder) {

            val title = itemBinding.title
            val root = itemBinding.root

            title.text = item

            // The mode is compared with the value read once at the start of binding, so every
            // branch of one bind sees the same current mode.
            if (item != current) {
                root.setBackgroundResource(R.drawable.action_button_background)
                root.setOnClickListener(MultiClickListener(this@with, item, proxyFragment, 2))
            } else {
                root.setBackgroundResource(R.drawable.solid_action_button_background)
                root.isClickable = false
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OptionsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Bind the item layout by hand; its title view is required
        val view = inflater.inflate(R.layout.item_clash_mode, parent, false)
        val layout = view as LinearLayout
        val title = ViewBindings.findChildViewById<TextView>(view, R.id.mode_title)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.mode_title)
            )
        // The LinearLayout root fills both the root and container slots of the binding.
        val binding = ItemClashModeBinding(layout, layout, title)
        val holder = OptionsViewHolder(host, binding)
        holder.itemBinding.root.clipToOutline = true
        return holder
    }
}
