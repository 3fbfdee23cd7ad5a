/*
 * Handles clicks on the home panel. Action 1 opens or closes a subscription dropdown. Opening it
 * reloads the saved subscription list from shared preferences, shows the layout, slides it up over
 * 150 ms and asks the activity to show the options list.
 */
package app.callbacks

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.vo.OptionsVo

class PanelClickListener(
    private val fragment: HomeFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Every action except 1 just forwards a click to currentNameView.
        when (action) {
            0 -> fragment.currentNameView?.performClick()
            1 -> {
                // dropdownLayout must not be null here or the assertion throws. GONE counts as
                // closed, and any other visibility counts as open, which leads to hideDropdown.
                if (fragment.dropdownLayout!!.visibility == View.GONE) {
                    val mainActivity = fragment.activity as MainActivity?
                    if (mainActivity != null) {
                        val prefs = mainActivity.getSharedPres(fragment.prefsName)
                        // A missing key defaults to "[]", and a null parse result becomes an empty
                        // list, so subscriptionOptions is never set to null here.
                        val json = prefs?.getString(fragment.optionsKey, "[]")
                        val listType = object : TypeToken<ArrayList<OptionsVo>>() {}.type
                        val list: ArrayList<OptionsVo>? = Gson().fromJson(json, listType)
                        fragment.subscriptionOptions = list ?: ArrayList()
                        fragment.dropdownLayout?.visibility = View.VISIBLE
                        // The Y offset moves from 1.0 to 0.0 of the view's own height, so the
                        // panel slides up from below into place.
                        val animation = TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f
                        ).apply {
                            duration = 150
                            setAnimationListener(PanelAnimationListener(fragment, mainActivity, 1))
                        }
                        fragment.dropdownLayout?.startAnimation(animation)
                        mainActivity.showOptionsList()
                    }
                } else {
                    // Closing the dropdown also clears isReady if it was set.
                    fragment.hideDropdown()
                    if (fragment.isReady) {
                        fragment.isReady = false
                    }
                }
            }
            2 -> fragment.currentNameView?.performClick()
            3 -> fragment.currentNameView?.performClick()
            else -> fragment.currentNameView?.performClick()
        }
    }
}
