/*
 * Holds mutable state only; @JvmField exposes each property to Java as a plain field.
 */
package menu

/** The action menu presenter: it holds the presenter's callback, its own menu and the open submenu's item id. */
open class ActionMenuPresenter {
    @JvmField
    var callback: MenuPresenterCallback? = null
    @JvmField
    var menu: MenuModel? = null
    @JvmField
    var openSubMenuId = 0
}
