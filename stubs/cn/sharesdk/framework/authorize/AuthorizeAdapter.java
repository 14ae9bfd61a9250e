// Stand-in for ShareSDK's AuthorizeAdapter: hook for customising an authorize page. The page's screen
// (com.mob.tools.MobUIShell) hands over its activity with setActivity and then calls onCreate, which builds the
// page (title bar above a body) for the subclass to adjust, and shows getPage().
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

    private Activity activity;
    private LinearLayout page;
    private TitleLayout titleLayout;
    private FrameLayout bodyView;
    private boolean logoHidden;
    private boolean popUpAnimationDisabled;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate() {
        page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new TitleLayout(activity);
        page.addView(titleLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bodyView = new FrameLayout(activity);
        page.addView(bodyView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** The whole page (title bar and body), for the screen that shows it. */
    public View getPage() {
        return page;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void hideShareSDKLogo() {
        // Nothing reads this flag, so the logo stays; in ShareSDK this hides its logo in the title
        // bar.
        logoHidden = true;
    }

    public void disablePopUpAnimation() {
        popUpAnimationDisabled = true;
    }
}
