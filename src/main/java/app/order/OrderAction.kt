/*
 * Posted to the UI thread after a checkout. It stops the loading animation first, then its mode
 * decides between leaving the screen and hiding the dropdown.
 */
package app.order

import android.widget.ImageView
import order.OrderFragment

/**
 * Runs on the UI thread after a checkout: mode 0 when the order was paid outright (the screen closes), mode 1
 * when a check finds nothing left to pay (the QR link closes). Both stop the loading icon.
 */
class OrderAction(private val fragment: OrderFragment, private val loading: ImageView, private val mode: Int) : Runnable {
    override fun run() {
        loading.clearAnimation()
        when (mode) {
            // popBackStack is asynchronous, so the order screen goes away after this runnable
            // returns.
            0 -> fragment.parentFragmentManager.popBackStack()
            else -> fragment.getDropdownLayout().visibility = android.view.View.GONE
        }
    }
}
