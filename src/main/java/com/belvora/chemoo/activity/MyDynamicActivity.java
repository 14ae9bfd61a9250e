/*
 * Hosts a MyDynamicFragment full-screen without a title bar. The window flags turn the screen on
 * and keep it on. onCreate sets up the window and back button, then calls init. init reads the
 * user id from the intent and places the fragment in content_layout with that id as an argument.
 */
package com.belvora.chemoo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.fragment.MyDynamicFragment;

/**
 * @描述： 动态Activity
 */

public class MyDynamicActivity extends FragmentActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private Fragment fragment;
    private ImageView iv_back;
    /**
     * Stays -1 when the intent carries no "userid" extra.
     */
    private long userId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires requestWindowFeature to be called before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dynamic);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        init();
    }

    private void init() {
        // The id is read under "userid" but passed to the fragment under "userId". Callers and the
        // fragment depend on these exact keys.
        userId = getIntent().getLongExtra("userid", -1);
        setDefaultFragment();
    }


    private void setDefaultFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = new MyDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        fragment.setArguments(bundle);
        // replace removes any fragment already in content_layout before adding the new one.
        fragmentTransaction.replace(R.id.content_layout, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }

    }
}
