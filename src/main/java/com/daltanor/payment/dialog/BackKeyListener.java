/*
 * Returning true for every back key event, down and up, stops the dialog's default back handling.
 * Only on key down, and only when the owner is unlocked and has a listener, is the dialog
 * dismissed and onCancel called; other keys fall through unhandled.
 */
package com.daltanor.payment.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    final PaymentDialog owner;

    BackKeyListener(final PaymentDialog dlg) {
        this.owner = dlg;
    }

    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!this.owner.locked && this.owner.listener != null) {
                    this.owner.dismiss();
                    this.owner.listener.onCancel();
                }
            }
            ret = true;
        }

        return ret;
    }

}
