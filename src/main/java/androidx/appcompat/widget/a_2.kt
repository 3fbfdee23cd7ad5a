package androidx.appcompat.widget

import menu.MenuModel
import menu.MenuPresenterCallback

/** The action menu presenter: l its callback, j its own menu, F the open submenu's item id. */
open class a_2 {
    @JvmField
    var l: MenuPresenterCallback? = null
    @JvmField
    var j: MenuModel? = null
    @JvmField
    var F = 0
}
