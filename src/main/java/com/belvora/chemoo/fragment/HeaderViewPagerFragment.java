/*
 * Declares an abstract support-library fragment that must also be a HeaderScrollHelper scrollable
 * container.
 */
package com.belvora.chemoo.fragment;

import android.support.v4.app.Fragment;

import com.belvora.chemoo.widget.scrollview.HeaderScrollHelper;

public abstract class HeaderViewPagerFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer  {

}
