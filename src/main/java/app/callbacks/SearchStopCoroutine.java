/*
 * Coroutine body that posts FragmentActionRunnable with action code 5 for the search fragment to
 * the UI thread, and does nothing when the fragment has no activity. invoke builds a fresh copy
 * through create, runs invokeSuspend at once and returns Unit.
 */
package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.SearchFragment;

public final class SearchStopCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SearchFragment fragment;

    public SearchStopCoroutine(SearchFragment searchFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.fragment = searchFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SearchStopCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SearchStopCoroutine coroutine = (SearchStopCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        SearchFragment searchFragment = this.fragment;
        Activity activity = (MainActivity) searchFragment.getActivity();
        if (activity != null) {
            // The only difference from the start coroutine is code 5 here instead of code 3. Both
            // pass the same fragment.
            activity.runOnUiThread(new FragmentActionRunnable(searchFragment, 5));
        }
        return kotlin.Unit.INSTANCE;
    }
}
