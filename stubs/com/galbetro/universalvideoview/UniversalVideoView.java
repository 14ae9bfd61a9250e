// Stand-in for UniversalVideoView: no decoding; holds the video path and a play/pause state whose position advances
// with the clock while playing.
package com.galbetro.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Since no file is opened, any path is accepted and the position keeps growing past the video's
 * end, where the library would stop at its duration.
 */
public class UniversalVideoView extends FrameLayout {

    private UniversalMediaController mediaController;
    private String videoPath;
    private boolean playing;
    private int position;
    private long startedAt;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setMediaController(UniversalMediaController controller) {
        this.mediaController = controller;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
        position = 0;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void seekTo(int msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in milliseconds. */
    public int getCurrentPosition() {
        return playing ? position + (int) (SystemClock.uptimeMillis() - startedAt) : position;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }
}
