package com.dornebex.base;

import android.app.Dialog;

public interface IBaseDiglogView extends IBaseView {
    void dismissDiglogView();

    void hideDiglogView();

    Dialog setDiglogView();

    void showDiglogView();
}
