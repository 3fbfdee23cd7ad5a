/*
 * One click listener serves three buttons. Modes 0 and 1 switch the home screen between two
 * sections, and mode 2 validates a search form and posts it to the server. The constructor chosen
 * fixes the mode and which views fill the shared fields, and each branch casts them back to the
 * types it needs. The save path copies the entered code and name into the SearchVo and checks
 * login. It then sends the object with a SaveResponseCallback, which also gets the form's add
 * button.
 */
package app.callbacks

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.SearchFragment
import com.xb.xboardnext.vo.SearchVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import responses.SaveResponseCallback

/**
 * firstView, secondView, layout, data and anchorView change meaning by mode. The casts in onClick
 * must match the argument order of the constructor used.
 */
class ToggleSaveClickListener private constructor(
    private val mode: Int,
    private val firstView: View,
    private val secondView: Any,
    private val layout: View,
    private val data: Any,
    private val activity: MainActivity,
    private val anchorView: View
) : View.OnClickListener {

    /**
     * Search form constructor: the code field, fragment, name field, value object and root fill
     * mode 2's slots in that order.
     */
    constructor(
        codeText: EditText,
        activity: MainActivity,
        fragment: SearchFragment,
        nameText: EditText,
        vo: SearchVo,
        root: View
    ) : this(2, codeText, fragment, nameText, vo, activity, root)

    // The home fragment argument is accepted but not used.
    constructor(
        firstLayout: LinearLayout,
        secondLayout: LinearLayout,
        home: HomeFragment,
        navbar: LinearLayout,
        firstCard: TextView,
        activity: MainActivity,
        secondCard: TextView,
        mode: Int
    ) : this(mode, firstLayout, secondLayout, navbar, firstCard, activity, secondCard)

    override fun onClick(view: View?) {
        when (mode) {
            // Modes 0 and 1 differ only in which layout is shown. Both slide in all three layouts,
            // tint firstCard with colorPrimary and tint secondCard as unselected.
            0 -> {
                val connectivityLayout = firstView as LinearLayout
                val configSectionLayout = secondView as LinearLayout
                val navbarLayout = layout as LinearLayout
                val connectivityCard = data as TextView
                val configCard = anchorView as TextView
                connectivityLayout.visibility = View.VISIBLE
                configSectionLayout.visibility = View.GONE
                HomeFragment.slideViewIn(connectivityLayout)
                HomeFragment.slideViewIn(configSectionLayout)
                HomeFragment.slideViewIn(navbarLayout)
                connectivityCard.background.setTint(ContextCompat.getColor(activity, R.color.colorPrimary))
                configCard.background.setTint(ContextCompat.getColor(activity, R.color.unselected_card))
            }

            1 -> {
                val configSectionLayout = firstView as LinearLayout
                val connectivityLayout = secondView as LinearLayout
                val navbarLayout = layout as LinearLayout
                val connectivityCard = data as TextView
                val configCard = anchorView as TextView
                configSectionLayout.visibility = View.VISIBLE
                connectivityLayout.visibility = View.GONE
                HomeFragment.slideViewIn(connectivityLayout)
                HomeFragment.slideViewIn(configSectionLayout)
                HomeFragment.slideViewIn(navbarLayout)
                connectivityCard.background.setTint(ContextCompat.getColor(activity, R.color.colorPrimary))
                configCard.background.setTint(ContextCompat.getColor(activity, R.color.unselected_card))
            }

            else -> {
                val tmpIT = firstView as EditText
                val mainActivityNew = secondView as SearchFragment
                val tmpITLabel = layout as EditText
                val vo_0 = data as SearchVo
                // A blank code or name stops the save with a warning built from the fragment's
                // strings. The code is checked first.
                if (tmpIT.text.isBlank()) {
                    activity.showToaskWarning("${mainActivityNew.getString(R.string.label_islock_field_1)} ${mainActivityNew.getString(R.string.label_field_must)}")
                    return
                }
                if (tmpITLabel.text.isBlank()) {
                    activity.showToaskWarning("${mainActivityNew.getString(R.string.label_islock_field_2)} ${mainActivityNew.getString(R.string.label_field_must)}")
                    return
                }
                // The value object is updated before the login check, so it keeps the typed text
                // even if the save is refused.
                vo_0.code = tmpIT.text.toString()
                vo_0.name = tmpITLabel.text.toString()
                val button = anchorView.findViewById<Button>(R.id.add)
                System.err.println("==========onSave = " + JsonHelper.gson.toJson(vo_0))
                // Only an attached activity that reports isLogin as false blocks the request here.
                if (mainActivityNew.activity as MainActivity? != null && !(mainActivityNew.activity as MainActivity?)!!.isLogin) {
                    (mainActivityNew.activity as MainActivity?)?.showToaskWarning(mainActivityNew.getString(R.string.warn_not_logined))
                    return
                }
                val url = String.format(
                    "%s/api/usconf/client/conf/user/search/save",
                    (mainActivityNew.activity as MainActivity?)?.url
                )
                // The JSON body is the updated SearchVo. The callback gets mode 14, the fragment
                // and the add button found under the root view.
                ApiClient.post(
                    url,
                    JsonHelper.gson.toJson(vo_0),
                    SaveResponseCallback(14, mainActivityNew, button)
                )
            }
        }
    }
}
