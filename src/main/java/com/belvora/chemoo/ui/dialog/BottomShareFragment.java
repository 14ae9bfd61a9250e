/*
 * Shows the share platform buttons inline at a page's bottom. On a tap it shares with the
 * fragment's arguments, using the platform wiring and share logic from ShareDialogFragment.
 */
package com.belvora.chemoo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvora.chemoo.R;

/**
 * 页面底部的分享栏：参数 title、content、image、url，点击时读取（页面可在之后更新参数）
 */
public class BottomShareFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_share_platforms, container, false);
        // Every platform button calls onClick, and the button's id picks the platform.
        ShareDialogFragment.setPlatformListener(view, this);
        return view;
    }

    @Override
    public void onClick(View v) {
        ShareDialogFragment.share(getActivity(), v.getId(), getArguments());
    }
}
