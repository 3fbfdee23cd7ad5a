package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.SearchFragment;

/**
 * This has the same shape as the start coroutine but posts action 5.
 */
public final class SearchStopCoroutine extends z5.i_2 implements I5.e_2 {
    public final SearchFragment fragment;

    public SearchStopCoroutine(SearchFragment searchFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.fragment = searchFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new SearchStopCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SearchStopCoroutine coroutine = (SearchStopCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        SearchFragment searchFragment = this.fragment;
        // The cast result can be null, so the post to the UI thread is guarded and silently
        // skipped.
        Activity activity = (MainActivity) searchFragment.c();
        if (activity != null) {
            activity.runOnUiThread(new FragmentActionRunnable(searchFragment, 5));
        }
        return t5.o_2.a;
    }
}
