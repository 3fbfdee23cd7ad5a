package app.callbacks;

import android.view.View;

import serviceConnection.SheetDialog;

/**
 * Closes the sheet on click by hiding it, then dismissing it, whatever the action value is.
 */
public final class DialogDismissClickListener implements View.OnClickListener {
    public final int action;
    public final SheetDialog dialog;

    public DialogDismissClickListener(SheetDialog sheetDialog, int action) {
        this.action = action;
        this.dialog = sheetDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                SheetDialog sheetDialog = this.dialog;
                sheetDialog.hide();
                sheetDialog.dismiss();
                return;
            }
            default: {
                SheetDialog sheetDialog = this.dialog;
                sheetDialog.hide();
                sheetDialog.dismiss();
                return;
            }
        }
    }
}
