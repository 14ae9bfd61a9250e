// Stand-in for JieCao's JCVideoPlayer (1.x): no decoding; a view that holds the video URL, cover URL and title,
// shows the title, and counts as playing after a tap until releaseAllVideos().
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JCVideoPlayer extends FrameLayout {

    private static JCVideoPlayer playing;

    private final TextView titleView;
    private String url;
    private String coverUrl;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = JCVideoPlayer.this;
            }
        });
    }

    public void setUp(String url, String coverUrl, String title) {
        this.url = url;
        this.coverUrl = coverUrl;
        titleView.setText(title);
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return playing == this;
    }

    /** Stops whichever player is playing. */
    public static void releaseAllVideos() {
        playing = null;
    }
}
