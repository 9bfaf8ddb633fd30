package com.dornebex.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时变色的按钮
 */
public class ColorButton extends Button {
	private static final int NORMAL_COLOR = Color.rgb(0xE8, 0x54, 0x1E);
	private static final int PRESSED_COLOR = Color.rgb(0xA8, 0x34, 0x0E);

	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		setBackgroundColor(NORMAL_COLOR);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setBackgroundColor(pressed ? PRESSED_COLOR : NORMAL_COLOR);
	}
}
