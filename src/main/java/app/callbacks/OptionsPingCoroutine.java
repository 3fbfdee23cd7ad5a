/*
 * Coroutine body that measures the latency of one option's server and port through ApiClient.ping,
 * stores the result in the option with setNum, and then asks the HomeFragment to refresh its list.
 * invoke runs a new copy made through create straight away, and the ping runs on whatever thread
 * the coroutine was launched on.
 */
package app.callbacks;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.vo.OptionsVo;
import com.xb.xboardnext.web.ApiClient;

public final class OptionsPingCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OptionsVo options;
    public final HomeFragment homeFragment;

    public OptionsPingCoroutine(OptionsVo optionsVo, HomeFragment homeFragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.options = optionsVo;
        this.homeFragment = homeFragment;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new OptionsPingCoroutine(this.options, this.homeFragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OptionsPingCoroutine coroutine = (OptionsPingCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        String baseUrl = ApiClient.baseUrl;
        OptionsVo optionsVo = this.options;
        String server = optionsVo.getServer();
        // The port is passed first and the server second.
        optionsVo.setNum(ApiClient.ping(optionsVo.getPort(), server));
        // getActivity gives null after the fragment detaches, and that null is passed on as is
        // after the cast.
        HomeFragment homeFragment = this.homeFragment;
        // refreshOnUiThread is called from this coroutine's thread; it posts the list refresh to the UI thread.
        homeFragment.refreshOnUiThread((MainActivity) homeFragment.getActivity());
        return kotlin.Unit.INSTANCE;
    }
}
