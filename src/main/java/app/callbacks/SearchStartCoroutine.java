/*
 * Coroutine body that forwards work from the coroutine to the search fragment's UI thread. invoke
 * creates a new instance bound to the given continuation through create and runs invokeSuspend
 * directly. Nothing suspends, so the coroutine completes once the runnable is queued.
 */
package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.SearchFragment;

/**
 * Posts action 3 of FragmentActionRunnable to the UI thread. Nothing is posted when getActivity() gives
 * null.
 */
public final class SearchStartCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SearchFragment fragment;

    public SearchStartCoroutine(SearchFragment searchFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.fragment = searchFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SearchStartCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SearchStartCoroutine coroutine = (SearchStartCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        SearchFragment searchFragment = this.fragment;
        // The cast to MainActivity throws ClassCastException if the fragment sits in another
        // activity. A null result passes the cast.
        Activity activity = (MainActivity) searchFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new FragmentActionRunnable(searchFragment, 3));
        }
        return kotlin.Unit.INSTANCE;
    }
}
