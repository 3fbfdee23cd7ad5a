/*
 * Binds one mode-list row whose root, container and title are passed in already found, so nothing
 * is looked up here.
 */
package app.databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** A row of the engine's mode list (item_clash_mode). */
class ItemClashModeBinding(private val rootView: LinearLayout, @JvmField val container: LinearLayout, @JvmField val title: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
