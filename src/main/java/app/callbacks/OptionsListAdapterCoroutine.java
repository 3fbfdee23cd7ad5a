/*
 * Coroutine body that fills the mode list once the modes are known. It hides the progress
 * indicator, sets a ClashModeAdapter built from the fragment, the mode list and the current mode,
 * shows the mode card, and then lays the list out as a grid. invoke makes a new instance through
 * create, carrying all four values, and runs invokeSuspend at once.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.OptionsBinding;

import java.util.List;

public final class OptionsListAdapterCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final OptionsBinding binding;
    public final HomeFragment homeFragment;
    /**
     * Raw list of modes. Its size decides the grid's column count.
     */
    public final List modeList;
    public final String currentMode;

    public OptionsListAdapterCoroutine(OptionsBinding optionsBinding, HomeFragment homeFragment, List list, String str,
            kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.binding = optionsBinding;
        this.homeFragment = homeFragment;
        this.modeList = list;
        this.currentMode = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        List list = this.modeList;
        String str = this.currentMode;
        return new OptionsListAdapterCoroutine(this.binding, this.homeFragment, list, str, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OptionsListAdapterCoroutine coroutine = (OptionsListAdapterCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        OptionsBinding optionsBinding = this.binding;
        optionsBinding.progress.setVisibility(View.GONE);
        RecyclerView recyclerView = optionsBinding.clashModeList;
        String str = this.currentMode;
        HomeFragment homeFragment = this.homeFragment;
        List list = this.modeList;
        recyclerView.setAdapter(new ClashModeAdapter(homeFragment, list, str));
        // The mode card is shown after the adapter is set but before the layout manager exists.
        optionsBinding.clashModeCard.setVisibility(View.VISIBLE);
        // at most three columns
        int size = list.size() < 3 ? list.size() : 3;
        // For example, 2 modes give 2 columns and 5 modes give 3. An empty list gives 0 columns,
        // which GridLayoutManager rejects with an IllegalArgumentException.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), size));
        return kotlin.Unit.INSTANCE;
    }
}
