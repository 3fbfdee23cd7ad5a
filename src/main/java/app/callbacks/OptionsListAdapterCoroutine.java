package app.callbacks;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindings.OptionsBinding;

import java.util.List;

/**
 * Shows the loaded modes. The progress view is hidden first (8 == View.GONE), then the adapter and
 * the grid are set.
 */
public final class OptionsListAdapterCoroutine extends z5.i_2 implements I5.e_2 {
    public final OptionsBinding binding;
    public final HomeFragment homeFragment;
    public final List modeList;
    public final String currentMode;

    public OptionsListAdapterCoroutine(OptionsBinding optionsBinding, HomeFragment homeFragment, List list, String str,
            x5.d_2 continuation) {
        super(2, continuation);
        this.binding = optionsBinding;
        this.homeFragment = homeFragment;
        this.modeList = list;
        this.currentMode = str;
    }

    @Override
    public final x5.d_2 create(Object obj, x5.d_2 continuation) {
        List list = this.modeList;
        String str = this.currentMode;
        return new OptionsListAdapterCoroutine(this.binding, this.homeFragment, list, str, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OptionsListAdapterCoroutine coroutine = (OptionsListAdapterCoroutine) create((S5.w_2) obj, (x5.d_2) obj2);
        t5.o_2 unit = t5.o_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y5.a_2 coroutineSingletons = y5.a_2.COROUTINE_SUSPENDED;
        w.a_2.b(obj);
        OptionsBinding optionsBinding = this.binding;
        optionsBinding.progress.setVisibility(8);
        RecyclerView recyclerView = optionsBinding.modeList;
        String str = this.currentMode;
        HomeFragment homeFragment = this.homeFragment;
        List list = this.modeList;
        // The adapter receives the same list that sizes the grid below, along with the current
        // mode.
        recyclerView.setAdapter(new ClashModeAdapter(homeFragment, list, str));
        // onModesLoaded runs after the adapter is set but before the layout manager exists.
        homeFragment.onModesLoaded();
        // at most three columns
        int size = list.size() < 3 ? list.size() : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(size));
        return t5.o_2.a;
    }
}
