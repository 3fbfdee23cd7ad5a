/*
 * SubMenuModel extends MenuModel, so a submenu can go wherever a menu is expected, such as
 * onOpenSubMenu. The two callbacks report closing, submenu opening, item selection and menu
 * changes.
 */
package menu

import android.view.MenuItem

/** A menu: its root menu and closing. */
interface MenuModel {
    fun rootMenu(): MenuModel

    fun close(allMenusAreClosing: Boolean)
}

/** A submenu: its parent menu and the item that opens it. */
interface SubMenuModel : MenuModel {
    val parentMenu: MenuModel
    val item: MenuItem
}

/** A menu presenter's callback. */
interface MenuPresenterCallback {
    fun onCloseMenu(menuItemImpl: MenuModel, z: Boolean)

    fun onOpenSubMenu(subMenu: MenuModel): Boolean
}

/** A menu's callback. */
interface MenuCallback {
    fun onItemSelected(menuItemImpl: MenuModel, menuItem: MenuItem): Boolean

    fun onMenuChanged(menuImpl: MenuModel)
}
