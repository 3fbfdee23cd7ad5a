package app.callbacks;

import android.widget.LinearLayout;

import app.databinding.OptionsItemBinding;

public final class OptionsViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final HomeFragment proxyFragment;
    public final OptionsItemBinding itemBinding;

    public OptionsViewHolder(HomeFragment homeFragment, OptionsItemBinding optionItemBinding) {
        // The binding's root is cast to LinearLayout, so the item layout's root must be a
        // LinearLayout.
        super((LinearLayout) optionItemBinding.getRoot());
        this.proxyFragment = homeFragment;
        this.itemBinding = optionItemBinding;
    }
}
