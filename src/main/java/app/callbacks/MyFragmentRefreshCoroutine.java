package app.callbacks;

import android.app.Activity;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.ui.MyFragment;

/**
 * Posts action 3, the user info request, to the UI thread.
 */
public final class MyFragmentRefreshCoroutine extends z5.i_2 implements I5.e_2 {
    public final MyFragment fragment;

    public MyFragmentRefreshCoroutine(MyFragment myFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.fragment = myFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new MyFragmentRefreshCoroutine(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MyFragmentRefreshCoroutine coroutine = (MyFragmentRefreshCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        MyFragment myFragment = this.fragment;
        // The cast result can be null, in which case the request is skipped entirely.
        Activity activity = (MainActivity) myFragment.c();
        if (activity != null) {
            activity.runOnUiThread(new MyFragmentActionRunnable(myFragment, 3));
        }
        return t5.o_2.a;
    }
}
