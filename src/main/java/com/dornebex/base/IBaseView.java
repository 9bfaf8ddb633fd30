/*
 * The view side of the presenters: loading, error, progress and toast display, plus the context
 * the presenter posts requests with.
 */
package com.dornebex.base;

import android.content.Context;

public interface IBaseView {
    void showLoadingView();

    void showErrorView();

    void showProgressDialog();

    void showProgressDialog(String loadingTxt);

    void dismissProgressDialog();

    void showToast(String msg);

    void showToastRes(String msgRes);

    Context getViewContext();
}
