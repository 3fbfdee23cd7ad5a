package menu

/** The action menu presenter: it holds the presenter's callback l, its own menu j and the open submenu's item id F. */
open class ActionMenuPresenter {
    @JvmField
    var l: MenuPresenterCallback? = null
    @JvmField
    var j: MenuModel? = null
    @JvmField
    var F = 0
}
