/*
 * Coroutine body that posts a DataLoadTask for the main activity and its HomeFragment to the UI
 * thread. invoke makes a new instance through create, carrying both references, and runs
 * invokeSuspend at once. Nothing suspends, so the coroutine finishes as soon as the task is
 * queued.
 */
package app.callbacks;

import com.xb.xboardnext.MainActivity;

public final class MainActivityUpdateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final HomeFragment homeFragment;

    public MainActivityUpdateCoroutine(MainActivity mainActivity, HomeFragment homeFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.homeFragment = homeFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new MainActivityUpdateCoroutine(this.activity, this.homeFragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MainActivityUpdateCoroutine coroutine = (MainActivityUpdateCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        HomeFragment homeFragment = this.homeFragment;
        // The post is unconditional: the activity is held directly rather than fetched from a
        // fragment, so there is no null check as in the MyFragment coroutines.
        mainActivity.runOnUiThread(new DataLoadTask(mainActivity, homeFragment));
        return kotlin.Unit.INSTANCE;
    }
}
