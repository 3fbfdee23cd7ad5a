package app.callbacks;

import android.widget.LinearLayout;

import bindings.OptionItemBinding;

public final class OptionsViewHolder extends androidx.recyclerview.widget.l_2 {
    public final HomeFragment proxyFragment;
    public final OptionItemBinding itemBinding;

    public OptionsViewHolder(HomeFragment homeFragment, OptionItemBinding optionItemBinding) {
        // The binding's root is cast to LinearLayout, so the item layout's root must be a
        // LinearLayout.
        super((LinearLayout) optionItemBinding.root);
        this.proxyFragment = homeFragment;
        this.itemBinding = optionItemBinding;
    }
}
