/*
 * Holds an int kind, a view, and a WindowInsetsController that stays null until it is assigned.
 */
package viewcompat

import android.view.View
import android.view.WindowInsetsController

/** The insets controller of a view or a window (API 30). */
class InsetsControllerImpl(@JvmField val kind: Int, @JvmField var view: View?) {
    @JvmField
    var insetsController: WindowInsetsController? = null
}
