/*
 * Adds no behaviour of its own; the two-argument constructor is the one that layout inflation
 * calls when the class is named in XML.
 */
package com.rentaria.ios7lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The lock screen's inner wrapper: a RelativeLayout that the camera pull-up moves through its
 * margins.
 */
public class MyCustomLayout extends RelativeLayout {
	public MyCustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
