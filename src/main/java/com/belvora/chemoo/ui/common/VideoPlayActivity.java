/*
 * Plays the video described by a VideoInfo passed in the launching intent, using a
 * UniversalVideoView driven by its media controller. initData sets the title and path, seeks to
 * any saved position and starts playback. onPause records the position and pauses, the position is
 * carried through instance state across recreation, and onDestroy stops playback.
 */
package com.belvora.chemoo.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.vo.VideoInfo;
import com.galbetro.universalvideoview.UniversalMediaController;
import com.galbetro.universalvideoview.UniversalVideoView;

public class VideoPlayActivity extends BaseActivity {

    public static final String KEY_EXTRA_VIDEO_INFO = "KEY_EXTRA_VIDEO_INFO";

    private static final String KEY_SEEK_POSITION = "KEY_SEEK_POSITION";

    private VideoInfo videoInfo;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;

    /**
     * Position captured in onPause only while playing; zero means start from the beginning.
     */
    private int seekPosition;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        videoView = (UniversalVideoView) findView(R.id.videoView);
        mediaController = (UniversalMediaController) findView(R.id.mediaController);

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {

        videoInfo = (VideoInfo) intent.getSerializableExtra(KEY_EXTRA_VIDEO_INFO);
        // Without video info a long toast is shown and the player is left unset; the screen stays
        // open.
        if(videoInfo == null){
            T.showMsgL(this,"视频资源信息有误");
            return;
        }
        mediaController.setTitle(videoInfo.getVideoName());
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoInfo.getVideoPath());
        videoView.requestFocus();
        // Reads the saved position so the seek below can resume there.
        if (savedInstanceState != null) {
            seekPosition = savedInstanceState.getInt(KEY_SEEK_POSITION);
        }
        // Zero means nothing was saved, so playback starts from the beginning.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }

        mediaController.show();
        videoView.start();

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A video already paused keeps its earlier saved position.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position so a recreated screen resumes where playback stopped.
        outState.putInt(KEY_SEEK_POSITION, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt(KEY_SEEK_POSITION);
    }
}
