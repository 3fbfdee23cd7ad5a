package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.SearchFragment;

/**
 * Posts action 3 of FragmentActionRunnable to the UI thread. Nothing is posted when c() gives
 * null.
 */
public final class SearchStartCoroutine extends z5.i_2 implements I5.e_2 {
    public final SearchFragment fragment;

    public SearchStartCoroutine(SearchFragment searchFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.fragment = searchFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new SearchStartCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every call runs the body on a fresh instance from create and returns the unit value,
        // ignoring what invokeSuspend returns.
        SearchStartCoroutine coroutine = (SearchStartCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        SearchFragment searchFragment = this.fragment;
        Activity activity = (MainActivity) searchFragment.c();
        if (activity != null) {
            activity.runOnUiThread(new FragmentActionRunnable(searchFragment, 3));
        }
        return t5.o_2.a;
    }
}
