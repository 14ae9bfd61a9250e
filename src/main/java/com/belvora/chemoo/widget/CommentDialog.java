/*
 * Bottom-anchored input dialog that sends a comment, either on a post or as a reply, and hands the
 * new comment back to the hosting screen. The public constructor stores the post id and an
 * optional reply-target id and reads the current user. onCreate then inflates the layout and wires
 * the focus, back-key and send handlers. Sending checks the trimmed text, posts it, and on success
 * builds a PostComment from the stored user info and passes it to the context through CallBack,
 * with status 1 for a post comment or 2 for a reply.
 */
package com.belvora.chemoo.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.PostComment;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UsersInfo;
import com.loopj.android.http.RequestParams;

/**
 * 评论输入框
 * <p/>
 */
public class CommentDialog extends AlertDialog {

    private String content;
    private BackEditText editText;
    private Button send;

    private long infoid;
    private String id;

    private String targetTypeId;

    private UsersInfo userInfo;

    long targetId = 0;
    private Context context;

    protected CommentDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * id is the post id; isreplyCom is the id of the comment being replied to, and an empty or
     * null value means a plain comment on the post. The context must also implement CallBack,
     * because the success handler casts it.
     */
    public CommentDialog(@NonNull Context context, long id, String isreplyCom) {
        this(context, R.style.CustomDialog);
        this.context = context;
        infoid = id;
        this.id = isreplyCom;
        userInfo = UserManager.getInstance().parseUserInfo(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here rather than in the constructor, so they exist only once the dialog
        // is first shown.
        init(getContext());
    }

    private void init(Context ctx) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View view = View.inflate(ctx, R.layout.dialog_comment, null);
        initView(view);
        initListener();
        setContentView(view);
        // Stretches the window to full width and pins it to the bottom of the screen; this must
        // follow setContentView so the window already exists.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window dialog_window = getWindow();
        dialog_window.setGravity(Gravity.BOTTOM);
        dialog_window.setAttributes(lp);
    }

    private void initListener() {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean flag) {
                if (flag) {
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method connect to this
                    // EditText, and the soft input mode asks for the keyboard to stay visible.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        editText.setCallBack(new BackEditText.PressBackCallBack() {
            @Override
            public void callBack() {
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty, and text with emoji is rejected before
                // any request is sent.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(getContext(), "评论点什么吧", Toast.LENGTH_SHORT).show();
                } else {
                    content = editText.getText().toString().trim();
                    if(StringUtil.containsEmoji(content)){
                        T.showMsgS(getContext(), "评论不能有表情符号");
                    }else{
                        requestData();
                    }
                }
            }
        });
    }

    private void initView(View view) {
        editText = (BackEditText) view.findViewById(R.id.edit_text);
        if (!TextUtils.isEmpty(id)){
            editText.setHintTextColor(0xff7b7b7b);
            editText.setHint("回复");

        }
        send = (Button) view.findViewById(R.id.send);
    }


    private void requestData() {
        if (TextUtils.isEmpty(id)) {
            targetTypeId = "POST";

        } else {
            targetTypeId = "REPLY";
            // The reply id must be numeric here, or Long.parseLong throws NumberFormatException.
            targetId = Long.parseLong(id);
        }
        RequestParams paramsMap = new RequestParams();
        paramsMap.put("content", content);
        paramsMap.put("targetTypeId", targetTypeId);
        paramsMap.put("postId", infoid);
        paramsMap.put("targetId", id);
        paramsMap.put("repliedPersonId","");
        CommonAPI.post(context, "http://api.example/post/reply", paramsMap, new ResponseHandler() {
            @Override
            public void onFailure(String ret, String error) {
                T.showMsgL(context,"评论失败!");
            }

            @Override
            public void onSuccess(String ret) {

                T.showMsgL(context, "评论成功!");
                PostComment comment = new PostComment(content, userInfo.getNickname(),
                        userInfo.getAvatarFile(), userInfo.getGender(), 0, null);
                // The status comes from the same empty-id test as in requestData: an empty id
                // gives 1, and a reply id such as "42" gives 2.
                callBack((CallBack) context, comment, TextUtils.isEmpty(id)?1:2);
                dismiss();

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void callBack(CallBack cb, PostComment comment, int status){
        cb.process(status,comment);
    }

    public interface CallBack{
        void process(int status, PostComment postComment);
    }

}
