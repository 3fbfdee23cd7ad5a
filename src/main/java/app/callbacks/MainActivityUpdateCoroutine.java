package app.callbacks;

import com.xb.xboardnext.MainActivity;

/**
 * Moves the data update onto the UI thread. Unlike the fragment coroutines, nothing here checks
 * for null, so the activity must be non-null.
 */
public final class MainActivityUpdateCoroutine extends z5.i_2 implements I5.e_2 {
    public final MainActivity activity;
    public final HomeFragment homeFragment;

    public MainActivityUpdateCoroutine(MainActivity mainActivity, HomeFragment homeFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.homeFragment = homeFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new MainActivityUpdateCoroutine(this.activity, this.homeFragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call works on a new instance from create, which shares only the two captured
        // references.
        MainActivityUpdateCoroutine coroutine = (MainActivityUpdateCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        MainActivity mainActivity = this.activity;
        HomeFragment homeFragment = this.homeFragment;
        mainActivity.runOnUiThread(new DataUpdateRunnable(mainActivity, homeFragment));
        return t5.o_2.a;
    }
}
