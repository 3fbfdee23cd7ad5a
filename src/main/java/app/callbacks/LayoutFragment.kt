/*
 * Defers a fragment's data load until its view exists and it is shown. onViewCreated and
 * onHiddenChanged both test the same three flags, so whichever comes last triggers loadHomeData.
 * The flags ensure the load happens at most once per instance.
 */
package app.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/** Lazy-loading base of the tabs: the data loads once, the first time the tab is shown with its view ready. */
open class LayoutFragment(private val layoutId: Int = 0) : Fragment() {
    /**
     * Set only after loadHomeData returns, so a load that throws is tried again on the next show.
     */
    var isDataLoaded = false
    var isFragmentVisible = false
    var isViewPrepared = false

    /**
     * With the default layoutId of 0, subclasses get an empty FrameLayout instead of an inflated
     * layout.
     */
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View =
        if (layoutId != 0) inflater.inflate(layoutId, container, false) else FrameLayout(inflater.context)

    open fun onViewCreated(view: View) {}

    open fun loadHomeData() {}

    /**
     * The platform overrides are final, so subclasses hook in through the two-argument
     * onCreateView and the one-argument onViewCreated.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateView(inflater, container)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
        // The subclass hook runs before the view is marked prepared, so any views it needs exist
        // before loadHomeData can run.
        isViewPrepared = true
        isFragmentVisible = !isHidden
        if (isFragmentVisible && !isDataLoaded) {
            loadHomeData()
            isDataLoaded = true
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        isFragmentVisible = !hidden
        // Only show/hide transactions call this, so a fragment added hidden loads the first time
        // it is shown after its view is ready.
        if (!isDataLoaded && !hidden && isViewPrepared) {
            loadHomeData()
            isDataLoaded = true
        }
    }
}
