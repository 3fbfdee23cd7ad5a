/*
 * Click listener that dispatches a search screen action by code. Code 0 starts a search, 1 saves a
 * record of type his, and any other code saves one of type fav.
 */
package app.callbacks;

import android.view.View;

import com.xb.xboardnext.ui.SearchFragment;

public final class SearchActionClickListener implements View.OnClickListener {
    public final int action;
    public final SearchFragment fragment;

    public SearchActionClickListener(SearchFragment searchFragment, int action) {
        this.action = action;
        this.fragment = searchFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.startSearch();
                return;
            case 1:
                this.fragment.saveRecord("his", "");
                return;
            default:
                this.fragment.saveRecord("fav", "");
                return;
        }
    }
}
