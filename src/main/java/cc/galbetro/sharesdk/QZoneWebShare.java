/*
 * Restyles the QZone web-share page's title bar once the parent adapter has built it. It swaps the
 * back-button image, hides the bar's second child, sets a centered 20 sp title 48 dp tall, and
 * paints the bar red.
 */
package cc.galbetro.sharesdk;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.tencent.qzone.QZoneWebShareAdapter;

public class QZoneWebShare extends QZoneWebShareAdapter {

	@Override
	public void onCreate() {
		// The superclass builds the title layout first, and every later step reads from it.
		super.onCreate();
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
		// dipToPx scales by screen density and rounds; at density 2.0, 48 dp gives 96 px.
		lpTitle.height = com.mob.tools.utils.R.dipToPx(getActivity(), 48);
		tvTitle.setGravity(Gravity.CENTER);
		llTitle.setBackgroundColor(0xffE43822);//设置标题栏颜色
	}


}
