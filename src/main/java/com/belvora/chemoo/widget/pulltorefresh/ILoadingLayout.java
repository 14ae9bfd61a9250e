package com.belvora.chemoo.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define an API which a Loading Layout should be able to handle.
 */
public interface ILoadingLayout {

	/**
	 * Change the Label which is displayed when the user is pulling but has not
	 * pulled far enough to refresh.
	 * 
	 * @param pullLabel
	 */
	void setPullLabel(CharSequence pullLabel);

	/**
	 * Change the Label which is displayed when the Layout is currently
	 * refreshing.
	 * 
	 * @param refreshingLabel
	 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Change the Label which is displayed when the user has pulled and will
	 * refresh when released.
	 * 
	 * @param releaseLabel
	 */
	void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Typeface used for any of the text which can be set in the
	 * LoadingLayout.
	 * 
	 * @param tf - Typeface to use
	 */
	void setTextTypeface(Typeface tf);

	/**
	 * Set a drawable to be used in the Loading Layout. This will replace the
	 * default drawable supplied with the library.
	 * 
	 * @param imageDrawable - Drawable to display
	 */
	void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Change the text that is displayed which describes the last updated time.
	 * 
	 * @param label to display
	 */
	void setLastUpdatedLabel(CharSequence label);

}
