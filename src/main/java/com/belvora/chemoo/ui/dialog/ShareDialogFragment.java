/*
 * Shows a bottom sheet of share platforms. Tapping one builds ShareSDK share parameters from the
 * fragment arguments, shares through that platform and then closes the dialog. The static
 * setPlatformListener and share are also used by BottomShareFragment, so both screens bind the
 * same four button ids and share the same way. In onStart, after the dialog has its window, the
 * window is sized to full width and pinned to the bottom.
 */
package com.belvora.chemoo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.T;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享弹窗：参数 title、content、image、url，选择平台后通过ShareSDK分享
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, so only the inflated layout shows.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        setPlatformListener(view, this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is taken from the dialog here, once it exists, and made to span the screen
        // width at the bottom.
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. Any other registered button is a platform and is shared before
        // the dialog closes.
        if (v.getId() != R.id.share_cancel) {
            share(getActivity(), v.getId(), getArguments());
        }
        dismiss();
    }

    static void setPlatformListener(View view, View.OnClickListener listener) {
        view.findViewById(R.id.share_wechat).setOnClickListener(listener);
        view.findViewById(R.id.share_moments).setOnClickListener(listener);
        view.findViewById(R.id.share_qzone).setOnClickListener(listener);
        view.findViewById(R.id.share_weibo).setOnClickListener(listener);
    }

    /**
     * 分享到所点的平台，结果以Toast提示
     */
    static void share(final Context context, int viewId, Bundle args) {
        // args must not be null. A missing key gives null, which is handed on to the share
        // parameters as is.
        String title = args.getString("title");
        String content = args.getString("content");
        String image = args.getString("image");
        String url = args.getString("url");

        Platform platform;
        if (viewId == R.id.share_wechat) {
            platform = new Wechat(context);
        } else if (viewId == R.id.share_moments) {
            platform = new WechatMoments(context);
        } else if (viewId == R.id.share_qzone) {
            platform = new QZone(context);
        } else {
            platform = new SinaWeibo(context);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        // 微博没有链接字段，链接放在正文后面
        sp.setText(viewId == R.id.share_weibo ? content + " " + url : content);
        sp.setImageUrl(image);
        sp.setUrl(url);
        // Each outcome shows a short toast using the context given to share.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                T.showMsgS(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                T.showMsgS(context, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                T.showMsgS(context, "取消分享");
            }
        });
        platform.share(sp);
    }
}
