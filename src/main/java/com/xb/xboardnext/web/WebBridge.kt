package com.xb.xboardnext.web

import io.nekohasekai.sfa.ui.shared.AbstractActivity
import kotlinx.coroutines.flow.MutableStateFlow

/** What the screens share with the HTTP and web layer. */
object WebBridge {
    /** The running main screen. */
    @JvmField
    var activity: AbstractActivity<*>? = null

    /** Scripts for the sign-in screen's web view, run there as they arrive. */
    val userData = MutableStateFlow<String?>(null)
}
