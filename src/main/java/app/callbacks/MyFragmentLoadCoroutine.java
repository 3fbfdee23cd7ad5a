package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;

/**
 * Posts action 5, which falls to the default branch of MyFragmentActionRunnable: show loading,
 * then request the client config.
 */
public final class MyFragmentLoadCoroutine extends z5.i_2 implements I5.e_2 {
    public final MyFragment fragment;

    public MyFragmentLoadCoroutine(MyFragment myFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.fragment = myFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new MyFragmentLoadCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MyFragmentLoadCoroutine coroutine = (MyFragmentLoadCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        MyFragment myFragment = this.fragment;
        // The cast result can be null, in which case nothing is posted.
        Activity activity = (MainActivity) myFragment.c();
        if (activity != null) {
            activity.runOnUiThread(new MyFragmentActionRunnable(myFragment, 5));
        }
        return t5.o_2.a;
    }
}
