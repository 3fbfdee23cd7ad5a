/*
 * Fragment that shows web content under the "/app" path inside its host MainActivity. onCreateView
 * builds the binding by hand, lets the activity set up the web view and layout, and loads the
 * page. onHiddenChanged loads it again each time the fragment is shown. The binding is cleared in
 * onDestroyView, but the webView field keeps its reference.
 */
package com.xb.xboardnext.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R

import databinding.FragmentMineBinding

import androidx.viewbinding.ViewBindings

class MineFragment : Fragment(R.layout.fragment_mine) {

    private lateinit var webView: WebView
    private var binding: FragmentMineBinding? = null
    /**
     * The path passed to loadWebview on creation and each time the fragment is shown again.
     */
    private val basePath: String = "/app"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        // Returns Nothing, so a missing view stops the inflation with the view's resource name.
        fun missingView(id: Int): Nothing = throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )
        // The title and avatar are only checked for presence and are not kept in the binding.
        ViewBindings.findChildViewById<TextView>(view, R.id.mine_title) ?: missingView(R.id.mine_title)
        ViewBindings.findChildViewById<ImageView>(view, R.id.mine_avatar) ?: missingView(R.id.mine_avatar)
        val mineWebView: WebView =
            ViewBindings.findChildViewById(view, R.id.mine_web_view) ?: missingView(R.id.mine_web_view)
        val webLayout: RelativeLayout =
            ViewBindings.findChildViewById(view, R.id.mine_web_layout) ?: missingView(R.id.mine_web_layout)
        binding = FragmentMineBinding(view as CoordinatorLayout, mineWebView, webLayout)

        // The host must be a MainActivity; the nullable cast only allows a fragment with no
        // activity attached, and in that case no web view is set up.
        val activity = activity as MainActivity?
        if (activity != null) {
            webView = binding!!.webView
            // The layout is configured before the page loads, both with the tag "open_mine".
            activity.settingView(activity, binding!!.webView, binding!!.webLayout, "open_mine");
            val activity = activity as MainActivity?
            if (activity != null) {
                activity.loadWebview(webView, "open_mine", basePath, true)
            }
        }
        // The binding was just assigned, so the non-null assertion holds here.
        return binding!!.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads only when the fragment becomes visible; hiding it does nothing.
        if (!hidden) {
            val activity = activity as MainActivity?
            if (activity != null) {
                activity.loadWebview(webView, "open_mine", basePath, true)
            }
        }
    }
}
