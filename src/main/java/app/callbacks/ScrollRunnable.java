/*
 * Runnable with two uses, chosen by action. Code 0 asks the SearchFragment to load remote records
 * when enabled is true. Any other code scrolls the MyKefu chat view: to the bottom when enabled is
 * false, or smoothly to near the top when it is true.
 */
package app.callbacks;

import androidx.core.widget.NestedScrollView;

import com.xb.xboardnext.ui.SearchFragment;
import com.xb.xboardnext.ui.kefu.MyKefu;

public final class ScrollRunnable implements Runnable {
    // 0: search fragment sync, otherwise: customer service chat scroll
    public final int action;
    public final boolean enabled;
    public final androidx.fragment.app.Fragment fragment;

    public ScrollRunnable(boolean enabled, androidx.fragment.app.Fragment fragment, int action) {
        this.action = action;
        this.enabled = enabled;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (this.action != 0) {
            MyKefu myKefu = (MyKefu) this.fragment;
            if (!this.enabled) {
                // 130 == View.FOCUS_DOWN
                myKefu.getScrollView().fullScroll(130);
                return;
            }
            NestedScrollView scrollView = myKefu.getScrollView();
            // The deltas move the view to x 0, y 1. For example, from scrollY 500 the call scrolls
            // by -499.
            scrollView.smoothScrollBy(0 - scrollView.getScrollX(), 1 - scrollView.getScrollY());
            return;
        }
        SearchFragment searchFragment = (SearchFragment) this.fragment;
        if (this.enabled) {
            searchFragment.loadRemoteRecords();
        }
    }
}
