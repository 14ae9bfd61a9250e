/*
 * Declares filter(), which NearPeopleListFragment implements by opening its filter dialog.
 */
package com.belvora.chemoo.fragment;

public interface PopListener {
    void filter();
}
