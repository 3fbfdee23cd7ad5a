/*
 * Coroutine body that posts MyFragmentActionRunnable with action code 2 to the UI thread, which
 * only shows the fragment's loading state. invoke builds a fresh instance through create and runs
 * it immediately, and its first argument is ignored.
 */
package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;

public final class MyFragmentUpdateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MyFragment fragment;

    public MyFragmentUpdateCoroutine(MyFragment myFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.fragment = myFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new MyFragmentUpdateCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MyFragmentUpdateCoroutine coroutine = (MyFragmentUpdateCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        MyFragment myFragment = this.fragment;
        Activity activity = (MainActivity) myFragment.getActivity();
        // Showing the loading state is routed through runOnUiThread. When the fragment has no
        // activity nothing is posted, and no loading indicator appears.
        if (activity != null) {
            activity.runOnUiThread(new MyFragmentActionRunnable(myFragment, 2));
        }
        return kotlin.Unit.INSTANCE;
    }
}
