package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;

/**
 * Posts action 2 of MyFragmentActionRunnable, which shows loading, to the UI thread.
 */
public final class MyFragmentUpdateCoroutine extends z5.i_2 implements I5.e_2 {
    public final MyFragment fragment;

    public MyFragmentUpdateCoroutine(MyFragment myFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.fragment = myFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new MyFragmentUpdateCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MyFragmentUpdateCoroutine coroutine = (MyFragmentUpdateCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        MyFragment myFragment = this.fragment;
        // The cast result can be null, in which case nothing is posted and loading is not shown.
        Activity activity = (MainActivity) myFragment.c();
        if (activity != null) {
            activity.runOnUiThread(new MyFragmentActionRunnable(myFragment, 2));
        }
        return t5.o_2.a;
    }
}
