/*
 * View holder for one mode row. It uses the binding's root LinearLayout as the item view and keeps
 * both the binding and the owning HomeFragment for the adapter.
 */
package app.callbacks;

import android.widget.LinearLayout;

import app.databinding.ItemClashModeBinding;

public final class OptionsViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final HomeFragment proxyFragment;
    public final ItemClashModeBinding itemBinding;

    public OptionsViewHolder(HomeFragment homeFragment, ItemClashModeBinding optionItemBinding) {
        super((LinearLayout) optionItemBinding.getRoot());
        this.proxyFragment = homeFragment;
        this.itemBinding = optionItemBinding;
    }
}
