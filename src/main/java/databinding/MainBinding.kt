/*
 * Holds MainActivity's top views as read-only fields, among them a floating navigation bar, a
 * progress bar and a profile WebView. getRoot returns the FrameLayout without a cast.
 */
package databinding

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.webkit.WebView
import androidx.viewbinding.ViewBinding

/** MainActivity's binding (activity_main). */
class MainBinding(
    private val rootView: FrameLayout, val floatingNav: LinearLayout, val indicator: TextView,
    val main: FrameLayout, val progressBar: ProgressBar, val profileWebview: WebView
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
