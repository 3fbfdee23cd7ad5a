package app.callbacks;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.vo.OptionsVo;
import com.xb.xboardnext.web.ApiClient;

/**
 * Pings one node and stores the result on that same OptionsVo, then redraws the node list.
 */
public final class OptionsPingCoroutine extends z5.i_2 implements I5.e_2 {
    public final OptionsVo options;
    public final HomeFragment homeFragment;

    public OptionsPingCoroutine(OptionsVo optionsVo, HomeFragment homeFragment, x5.d_2 continuation) {
        super(2, continuation);
        this.options = optionsVo;
        this.homeFragment = homeFragment;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        return new OptionsPingCoroutine(this.options, this.homeFragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OptionsPingCoroutine coroutine = (OptionsPingCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        String baseUrl = ApiClient.baseUrl;
        OptionsVo optionsVo = this.options;
        String server = optionsVo.getServer();
        // The port and the server come from one item, so the number stored belongs to that node
        // alone.
        optionsVo.setNum(ApiClient.ping(optionsVo.getPort(), server));
        HomeFragment homeFragment = this.homeFragment;
        // refreshNodes runs on this coroutine's thread; it is not posted to the UI thread here.
        homeFragment.refreshNodes((MainActivity) homeFragment.c());
        return t5.o_2.a;
    }
}
