/*
 * Customizes the authorization window after the adapter builds it. It hides the ShareSDK logo and
 * gives the title bar the same back button, 20 sp centered title and 48 dp height as the QZone
 * page, in a lighter red. It then replaces the pop-up animation with a horizontal slide-in.
 */
package cc.galbetro.sharesdk;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * @Description: app内删除ShareSDK字样
 * 
 */
public class ShareSDKAuthorize extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		// Must run first so that the title layout and body view exist.
		super.onCreate();
		hideShareSDKLogo();//隐藏ShareSDK的logo
		TitleLayout llTitle = getTitleLayout();
		ImageView ivLogo = (ImageView) llTitle.getChildAt(1);
		ImageView llLeft = llTitle.getBtnBack();
		llLeft.setImageResource(R.drawable.titlebar_back);//设置左侧返回按钮的图片
		
		ivLogo.setVisibility(View.GONE);//隐藏标题栏的第二个子视图
		
		
		TextView tvTitle = llTitle.getTvTitle();
		
		// 设置标题
		Typeface tf = Typeface.defaultFromStyle(Typeface.NORMAL);
		tvTitle.setTypeface(tf);
		int titleSize = 20;//标题的字号
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		//右边距取返回按钮的宽度，使标题保持居中
		LinearLayout.LayoutParams lpTitle = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
		lpTitle.setMargins(0, 0, llLeft.getLayoutParams().width, 0);
		lpTitle.height = com.mob.tools.utils.R.dipToPx(getActivity(), 48);
		tvTitle.setGravity(Gravity.CENTER);
		llTitle.setBackgroundColor(0xffff5e4d);//设置标题栏颜色
		
		modifyAnim();//授权窗体弹出动画的修改
	}
	
	/**
	 * 修改动画
	 * */
	private void modifyAnim() {
		disablePopUpAnimation(); //除去原来的动画
		// The animation targets the body's parent, so the whole container slides in, not just the
		// body.
		View rv = (View) getBodyView().getParent();
		// X runs from one full own width to the right back to zero and Y stays put, so a 400 px
		// wide view starts 400 px off to the right.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f);
		//设置动画时间
		ta.setDuration(500);
		// The default pop-up was disabled above, so only this slide plays.
		rv.setAnimation(ta);
	}
}
