/*
 * An EditText that truncates typed or pasted input to a fixed number of characters.
 */
package com.dornebex.certification;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 限制长度的姓名输入框
 */
public class LimitEditText extends EditText {
    /**
     * LengthFilter counts chars, so each character of a name uses one of these.
     */
    private static final int MAX_LENGTH = 15;

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
    }
}
