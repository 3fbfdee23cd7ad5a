/*
 * Coroutine body that redraws every row of a ClashModeAdapter. invoke builds a fresh copy through
 * create, bound to the given continuation, and runs invokeSuspend on it at once, so nothing
 * suspends. The first argument of invoke, the coroutine scope, is not used.
 */
package app.callbacks;

public final class AdapterRefreshCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ClashModeAdapter adapter;

    public AdapterRefreshCoroutine(ClashModeAdapter clashModeAdapter, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.adapter = clashModeAdapter;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new AdapterRefreshCoroutine(this.adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each run starts on a new instance. The Unit passed in is the resume value, and
        // throwOnFailure lets it through because it is not a failure result.
        AdapterRefreshCoroutine coroutine = (AdapterRefreshCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // notify the adapter's observers that the data changed
        this.adapter.notifyDataSetChanged();
        return kotlin.Unit.INSTANCE;
    }
}
