/*
 * Bundles many unrelated callback roles in one class: each instance stores a `kind` fixed by its
 * constructor and a `target` object, and every method casts `target` to the type its role needs.
 * Calling a method that belongs to a different role than the one the instance was built for fails
 * with a ClassCastException. The constructors choose the target: a node provider, a node set, a
 * task handle, a pointer-state map, a content provider client, a content-info builder, an insets
 * controller, a service request or a chain of cached config providers. The methods then act on
 * that target. They send a parcel to a service, query a provider, forward menu events, collect
 * HTML text, handle order request results and diff pointer events. The companion caches a
 * reflective lookup of the hidden GhostView class.
 */
package app.adapter

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase
import accessibility.ViewCommand
import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.AndroidComposeView
import androidx.viewpager2.widget.ViewPager2
import apicall.RemoteCall
import binder.BinderProxy
import binder.ParcelWriter
import callbacks.TaskCallbackHolder
import checks.Errors
import collection.LongObjectMap
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.vo.ResultVo
import com.xb.xboardnext.web.ApiClient
import com.xb.xboardnext.web.JsonHelper
import common.PageNavigator
import common.PairAction
import common.SaveResponseCallback
import common.TripleAction
import compat.CompatHolder
import concurrent.ExecutorUtils
import config.ConfigFactory
import config.ConfigSource
import contentinfo.ContentInfoBuilders
import fonts.ContentQuery
import html.Element
import html.HtmlNode
import html.HtmlText
import okhttp3.Call as HttpCall
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import inject.CachedProvider
import inject.ValueProvider
import input.PointerChange
import input.PointerEventData
import input.PointerState
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import menu.ActionMenuPresenter
import menu.MenuCallback
import menu.MenuModel
import menu.MenuPresenterCallback
import menu.SubMenuModel
import node.NodeComparator
import node.NodeSet
import node.TreeNode
import offset.ConstantValue
import offset.OffsetConverter
import offset.ShiftSource
import offset.ShiftedValue
import offset.Value
import order.OrderFragment
import scroll.ScrollListener
import service.ResultCallback
import service.ServiceApi
import service.ServiceClient
import service.ServiceRequest
import service.ServiceStub
import tasks.SuccessListener
import tasks.TaskHandle
import tasks.TaskSource
import traversal.NodeVisitor
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoWrapper
import viewcompat.InsetsControllerImpl

class ViewAdapterHolder : GhostView, OffsetConverter, ContentQuery, RemoteCall, ContentInfoBuilder, ViewCommand,
    HttpCallback, MenuPresenterCallback, ScrollListener, MenuCallback, ValueProvider, NodeVisitor, SuccessListener {
    // Selects which of the merged behaviours this instance serves
    @JvmField
    val kind: Int
    /**
     * Holds the role-specific object that each method casts to; the (Int, Boolean) constructor
     * leaves it null.
     */
    @JvmField
    var target: Any? = null

    /**
     * Sets only kind, so on such an instance only the methods that never read target, like the
     * no-op callbacks, can be called.
     */
    constructor(i: Int, z: Boolean) {
        kind = i
    }

    constructor(i: Int) {
        kind = i
        // Kind 10 gets a node provider picked by SDK level (26 and up, or the base one), 16 a
        // NodeSet ordered by NodeComparator and 24 a TaskHandle. Any other value gets an empty
        // LongObjectMap, the pointer-state store read by diffAndUpdate.
        when (kind) {
            10 -> target = if (Build.VERSION.SDK_INT >= 26) NodeProviderApi26(this) else NodeProviderBase(this)
            16 -> target = NodeSet(NodeComparator.INSTANCE)
            24 -> target = TaskHandle()
            else -> target = LongObjectMap(null)
        }
    }

    constructor(context: Context, uri: Uri) {
        kind = 3
        // acquireUnstableContentProviderClient returns null when no provider matches the uri;
        // queryProvider and close both accept that null target.
        target = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    constructor(data: ClipData, i: Int) {
        kind = 6
        // Kind 6 pairs with build, setLinkUri, setFlags and setExtras, which all cast target to
        // ContentInfo.Builder.
        target = ContentInfoBuilders.create(data, i)
    }

    constructor(view: View) {
        kind = 8
        // On Android 11 (R) and later the insets controller is built around the view; on older
        // versions the view is wrapped in a CompatHolder with code 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = InsetsControllerImpl(17, view)
            controller.view = view
            target = controller
        } else {
            target = CompatHolder(17, view)
        }
    }

    constructor(windowInsetsController: WindowInsetsController) {
        kind = 8
        // Also kind 8, but the controller gets no view and is handed the platform
        // WindowInsetsController directly.
        val controller = InsetsControllerImpl(17, null)
        controller.insetsController = windowInsetsController
        target = controller
    }

    /**
     * Stores any object as target under the given kind; the ConfigSource constructor uses it with
     * kind 17 to wrap its source.
     */
    constructor(i1: Int, o1: Any?) {
        kind = i1
        target = o1
    }

    /**
     * The ServiceApi argument is not kept; only the request is stored, for accept to read back.
     */
    constructor(g: ServiceApi, i: ServiceRequest) {
        kind = 5
        target = i
    }

    /**
     * Builds a chain around an inner kind 17 holder that wraps h: two ConfigFactory instances (1
     * and 0), a SaveResponseCallback fed by factoryOne, and a TripleAction joining them. Each
     * stage goes through CachedProvider.of before being passed on, and the outermost one becomes
     * target.
     */
    constructor(h: ConfigSource) : super() {
        kind = 18

        val holder = ViewAdapterHolder(17, h)
        val factoryOne = CachedProvider.of(ConfigFactory(holder, 1))
        val responseProvider = CachedProvider.of(SaveResponseCallback(22, holder, factoryOne))
        val factoryZero = CachedProvider.of(ConfigFactory(holder, 0))
        val tripleProvider = CachedProvider.of(TripleAction(responseProvider, factoryZero, holder, 28))
        target = CachedProvider.of(CompatHolder(28, tripleProvider))
    }

    /**
     * Works only when target is a ConfigSource, as on the inner holder built by the constructor
     * above.
     */
    override fun getValue(): Any? = (target as ConfigSource).value

    // Writes the request and a result callback into a parcel and sends it to the remote service
    override fun accept(
        o1: Any,
        o2: Any
    ) {
        val client = o1 as ServiceClient
        val source = o2 as TaskSource
        val callback = ResultCallback(source, 1)
        val stub: BinderProxy = client.getService() as ServiceStub
        val request = target as ServiceRequest
        // A parcel is read back in write order. The callback binder, the request and a trailing
        // null binder therefore form the layout that transaction code 2 carries, and reordering
        // these writes changes what the receiver reads.
        val parcel: Parcel = stub.obtainParcel()
        ParcelWriter.writeBinder(parcel, callback)
        ParcelWriter.writeParcelable(parcel, request)
        parcel.writeStrongBinder(null)
        stub.transact(parcel, 2)
    }

    override fun onCloseMenu(
        menuItemImpl: MenuModel,
        z: Boolean
    ) {
        // A closing submenu first closes its parent's root menu with false; then the presenter's
        // callback hears about the menu that was passed in.
        if (menuItemImpl is SubMenuModel) {
            menuItemImpl.parentMenu.rootMenu().close(false)
        }
        (target as ActionMenuPresenter).callback?.onCloseMenu(menuItemImpl, z)
    }

    /**
     * Builds the platform ContentInfo from the stored builder and wraps it in CompatHolder and
     * then ContentInfoWrapper.
     */
    override fun build() = ContentInfoWrapper(CompatHolder((target as ContentInfo.Builder).build()))

    override fun onStateChanged(s: Int) = Unit

    override fun close() {
        // A null target, as when no provider was found for the uri, makes close do nothing.
        val contentProviderClient = target as ContentProviderClient?
        if (contentProviderClient != null) {
            if (contentProviderClient is AutoCloseable) {
                contentProviderClient.close()
            } else if (contentProviderClient is ExecutorService) {
                ExecutorUtils.closeExecutor(contentProviderClient)
            } else {
                contentProviderClient.release()
            }
        }
    }

    /**
     * Constant values pass through unchanged; any other value is offset by the negated shift, so a
     * shift of 5 yields ShiftedValue(-5, d).
     */
    override fun convertOffset(d: Value): Value =
        if (d is ConstantValue) d else ShiftedValue(-(target as ShiftSource).shift(), d)

    override fun onComplete(o: Any) {
        // The success result o is ignored; completion only marks the task of the held source as
        // done.
        val source = (target as TaskCallbackHolder).source as TaskSource
        source.task.setDone()
    }

    override fun goToNextPage(v: View): Boolean {
        val viewPager2 = v as ViewPager2
        val navigator = target as PageNavigator
        // The next index is taken from the pager passed in, but the move is made on the
        // navigator's host pager; from item 2 it smooth-scrolls to item 3.
        val nextItem = viewPager2.currentItem + 1
        val pager = navigator.host as ViewPager2
        // The pager moves only when user input is enabled, yet the action always reports itself as
        // handled.
        if (pager.isUserInputEnabled) {
            pager.setCurrentItem(nextItem, true)
        }
        return true
    }

    override fun queryProvider(
        uri: Uri,
        array: Array<String>,
        array2: Array<String?>
    ): Cursor? {
        // Returns null at once when no provider client was acquired.
        val client = target as ContentProviderClient? ?: return null
        return try {
            // Uses array as the projection, "query = ?" as the selection with array2 as its
            // arguments, and no sort order or cancellation signal. A RemoteException is logged and
            // turned into null.
            val query: Cursor? = client.query(uri, array, "query = ?", array2, null, null)
            query
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    override fun onOpenSubMenu(subMenu: MenuModel): Boolean {
        val presenter = target as ActionMenuPresenter
        // Returns false for the presenter's own root menu. For a submenu, its item id is stored
        // in openSubMenuId before the callback is asked.
        if (subMenu === presenter.menu) {
            return false
        }
        presenter.openSubMenuId = (subMenu as SubMenuModel).item.itemId
        val callback = presenter.callback
        return callback?.onOpenSubMenu(subMenu) ?: false
    }

    override fun reserveEndViewTransition(
        viewGroup: ViewGroup,
        view: View
    ) = Unit

    override fun onScrollStateChanged(s: Int) = Unit

    override fun head(
        i: Int,
        q: HtmlNode
    ) {
        // head runs when the visitor enters a node. Text nodes are appended. An element with tag
        // flag 4, or a br, adds one separating space only when text is already collected and
        // doesn't already end in a space, so "a" followed by a br becomes "a ".
        val accum = target as StringBuilder
        if (q is HtmlText) {
            Element.appendText(accum, q)
        } else if (q is Element && accum.isNotEmpty() && ((q.tag.flags and 4) != 0 || q.hasName("br")) && !HtmlText.endsWithSpace(accum)) {
            accum.append(' ')
        }
    }

    override fun setLinkUri(uri: Uri) {
        ContentInfoBuilders.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun onItemSelected(
        menuItemImpl: MenuModel,
        menuItem: MenuItem
    ): Boolean = false

    override fun onScrolled(
        i: Int,
        f: Float
    ) = Unit

    override fun tail(
        i: Int,
        q: HtmlNode
    ) {
        val accum = target as StringBuilder
        if (q is Element) {
            val next = q.nextSibling()
            // When a flag-4 element is left, a space is added only if the next sibling is text or
            // an element without flag 4. A null sibling or another flag-4 sibling returns early,
            // and the head of a following flag-4 element adds the space itself.
            if ((q.tag.flags and 4) != 0) {
                if (next !is HtmlText) {
                    if (next !is Element || (next.tag.flags and 4) != 0) {
                        return
                    }
                }
                if (!HtmlText.endsWithSpace(accum)) {
                    accum.append(' ')
                }
            }
        }
    }

    override fun onFailure(
        call: HttpCall,
        iOException: IOException
    ) {
        // A network failure hides the loading state and, when a host activity exists, shows the
        // localized network error.
        iOException.printStackTrace()
        (target as OrderFragment).hideLoading()

        val activity: AbstractActivity<*>? = (target as OrderFragment).hostActivity()
        activity?.showToaskError((target as OrderFragment).text(R.string.order_net_error))
    }

    override fun onResponse(
        call: HttpCall,
        response: HttpResponse
    ) {
        // The body can be read only once, so it is kept as a string and echoed to stderr before
        // parsing.
        val responseString = response.body.string()
        System.err.println("===onResponse\n$responseString")
        (target as OrderFragment).hideLoading()

        try {
            val result = JsonHelper.instance.parse(ResultVo::class.java, responseString) as ResultVo
            // Data that is present and isn't the literal text "null" is taken as the trade number.
            // The "detail" entry of urls is formatted with the activity's base url and that
            // number, and a follow-up request is sent with a kind 19 SaveResponseCallback.
            // Otherwise the server message is shown.
            if (result.getData() != null && result.getData().toString() != "null") {
                val tradeNumber = result.getData().toString()
                val url =
                    String.format("${((target as OrderFragment).urls as Map<*, *>)["detail"]}", ((target as OrderFragment).hostActivity() as MainActivity?)?.getUrl(), tradeNumber)
                (target as OrderFragment).hideLoading()

                ApiClient.request(url, SaveResponseCallback(19, target as OrderFragment, tradeNumber))
            } else {
                ((target as OrderFragment).hostActivity() as MainActivity?)?.showToaskError(result.getMessage())
            }
        } catch (e: Exception) {
            // Any parse or request error falls back to a fixed failure toast.
            e.printStackTrace()
            ((target as OrderFragment).hostActivity() as MainActivity?)?.showToaskError("订单保存失败，请稍后再试")
        }
    }

    override fun onMenuChanged(menuImpl: MenuModel) {
        val toolbar = target as Toolbar
        // Menu providers are refreshed only when the overflow menu isn't showing (the toolbar's own
        // presenter callback is the library's private state and is notified by the toolbar itself).
        if (!toolbar.isOverflowMenuShowing) {
            toolbar.invalidateMenu()
        }
    }

    override fun setFlags(i: Int) {
        ContentInfoBuilders.setFlags(target as ContentInfo.Builder, i)
    }

    fun addNodeToSet(node: TreeNode) {
        // An unattached node is reported through Errors.illegalState before the set is touched;
        // removeNodeFromSet applies the same check.
        if (!node.isAttached()) Errors.illegalState("DepthSortedSet.add called on an unattached node")
        (target as NodeSet).add(node)
    }

    /**
     * These session and lookup hooks are stubs: they do nothing or return null or false.
     */
    fun onSessionEvent(
        i: Int,
        fVar: NodeInfo,
        s: String?,
        bundle: Bundle?
    ) = Unit

    override fun setExtras(bundle: Bundle) {
        ContentInfoBuilders.setExtras(target as ContentInfo.Builder, bundle)
    }

    fun findFragment(i: Int): NodeInfo? = null

    /**
     * Requires target to be a View.
     */
    override fun setVisibility(i: Int) {
        (target as View).visibility = i
    }

    fun findSession(i: Int): NodeInfo? = null

    fun onSessionCommand(
        i: Int,
        i1: Int,
        bundle: Bundle?
    ): Boolean = false

    // Builds the pointer changes for an event and updates the remembered pointer states
    fun diffAndUpdate(
        r: SaveResponseCallback,
        view: AndroidComposeView
    ): PairAction {
        // states maps pointer id to its last remembered state, and changes gets one PointerChange
        // per event in the list.
        val states = target as LongObjectMap
        val list = r.first as List<*>
        val changes = LongObjectMap(list.size)
        val size = list.size
        for (i in 0 until size) {
            val modifierNodeElement = list[i] as PointerEventData
            val id: Long = modifierNodeElement.id
            val state = states.get(id) as PointerState?
            val previousUptime: Long
            val previousDown: Boolean
            val previousPosition: Long
            // A pointer with no stored state uses its current uptime and position as the previous
            // values, with previousDown false. For example, a new pointer 7 at uptime 100 reports
            // previousUptime 100.
            if (state == null) {
                previousUptime = modifierNodeElement.uptime
                previousPosition = modifierNodeElement.position
                previousDown = false
            } else {
                previousUptime = state.uptime
                // The stored screen position is converted back into view-local coordinates, so the
                // previous and current positions share one coordinate space.
                previousPosition = view.screenToLocal(state.screenPosition)
                previousDown = state.down
            }
            val change = PointerChange(
                modifierNodeElement.id,
                modifierNodeElement.uptime,
                modifierNodeElement.position,
                modifierNodeElement.down,
                modifierNodeElement.pressure,
                previousUptime,
                previousPosition,
                previousDown,
                modifierNodeElement.type,
                modifierNodeElement.historical,
                modifierNodeElement.scrollDelta,
                modifierNodeElement.originalPosition
            )
            changes.put(modifierNodeElement.id, change)
            // Pointers still down are remembered with their current uptime and screen position.
            // Released pointers are dropped, so the next event for that id is treated as new.
            if (modifierNodeElement.down) {
                val newState = PointerState(modifierNodeElement.uptime, modifierNodeElement.screenPosition, modifierNodeElement.down)
                states.put(id, newState)
            } else {
                states.remove(id)
            }
        }
        // Returns the change map together with the original input, under code 17.
        return PairAction(17, changes, r)
    }

    fun removeNodeFromSet(node: TreeNode): Boolean {
        if (!node.isAttached()) Errors.illegalState("DepthSortedSet.remove called on an unattached node")
        return (target as NodeSet).remove(node)
    }

    /**
     * Only kind 16 delegates to its NodeSet; every other kind uses the default Object text.
     */
    override fun toString(): String = when(kind) {
        16 -> (target as NodeSet).toString()
        else -> super.toString()
    }

    companion object {
        /**
         * Each Fetched flag records that its lookup has been tried, so a null value after a failed
         * lookup is not retried.
         */
        @JvmField
        var ghostViewClassFetched = false
        @JvmField
        var ghostViewClass: Class<*>? = null
        @JvmField
        var addGhostViewMethodFetched = false
        @JvmField
        var addGhostViewMethod: Method? = null
        @JvmField
        var removeGhostViewMethodFetched = false
        @JvmField
        var removeGhostViewMethod: Method? = null

        // Looks up the hidden android.view.GhostView class only once
        @JvmStatic
        fun loadGhostViewClass() {
            // The flag is set after the attempt whether or not the class was found, so a missing
            // class is logged once and ghostViewClass stays null.
            if (!ghostViewClassFetched) {
                try {
                    ghostViewClass = Class.forName("android.view.GhostView")
                } catch (e: ClassNotFoundException) {
                    Log.i("GhostViewApi21", "Failed to retrieve GhostView class", e)
                }
                ghostViewClassFetched = true
            }
        }
    }
}
