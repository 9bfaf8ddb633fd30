package com.dornebex.util.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行滚动显示的文字（公告）
 */
public class MarqueTextView extends TextView {
	public MarqueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/** 滚动需要焦点，这里始终视为有焦点 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
