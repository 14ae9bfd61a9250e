/*
 * Sets a view's background by calling View.setBackground.
 */
package com.belvora.chemoo.widget.pulltorefresh.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
