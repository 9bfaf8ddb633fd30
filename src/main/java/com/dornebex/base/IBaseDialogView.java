/*
 * Adds show, hide, dismiss and create steps for views that live in a Dialog.
 */
package com.dornebex.base;

import android.app.Dialog;

public interface IBaseDialogView extends IBaseView {
    void dismissDialogView();

    void hideDialogView();

    Dialog setDialogView();

    void showDialogView();
}
