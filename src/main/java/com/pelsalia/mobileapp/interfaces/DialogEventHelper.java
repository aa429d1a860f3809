/*
 * Receives a dialog's button and close events with the Dialog itself; only onPositiveBtnClicked
 * must be implemented, and the other three do nothing by default.
 */
package com.pelsalia.mobileapp.interfaces;

import android.app.Dialog;

public interface DialogEventHelper {
    default void onDialogDismissed(Dialog dialog) {
    }

    default void onDialogCancelled(Dialog dialog) {
    }

    default void onNegativeBtnClicked(Dialog dialog) {
    }

    void onPositiveBtnClicked(Dialog dialog);
}
