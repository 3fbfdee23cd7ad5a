package app.callbacks;

/**
 * Refreshes the adapter on the coroutine's own thread; unlike the fragment coroutines, it posts
 * nothing to the UI thread.
 */
public final class AdapterRefreshCoroutine extends z5.i_2 implements I5.e_2 {
    public final ClashModeAdapter adapter;

    public AdapterRefreshCoroutine(ClashModeAdapter clashModeAdapter, x5.d_2 continuation) {
        super(2, continuation);
        this.adapter = clashModeAdapter;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new AdapterRefreshCoroutine(this.adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        AdapterRefreshCoroutine coroutine = (AdapterRefreshCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        // notify the adapter's observers that the data changed
        this.adapter.a.b();
        return t5.o_2.a;
    }
}
