/*
 * Click listener that closes the AlertDialog it was built with, hiding it first and then
 * dismissing it. Both switch branches do the same thing, so the action value passed in does not
 * change the outcome.
 */
package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final int action;
    public final AlertDialog dialog;

    public DialogDismissClickListener(AlertDialog sheetDialog, int action) {
        this.action = action;
        this.dialog = sheetDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                AlertDialog sheetDialog = this.dialog;
                sheetDialog.hide();
                sheetDialog.dismiss();
                return;
            }
            default: {
                AlertDialog sheetDialog = this.dialog;
                sheetDialog.hide();
                sheetDialog.dismiss();
                return;
            }
        }
    }
}
