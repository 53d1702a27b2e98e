/*
 * Shows one video in a preview pager. A frame of the video is loaded into videoPic as a cover, and
 * the video then plays on a SurfaceView once the player reports info. initView wires the buttons
 * and creates the MediaPlayer. play() prepares the player asynchronously, and onPrepared sizes the
 * surface and starts playback. Every path shares the integer playState (0 new, 1 playing, 2
 * paused, 3 stopped, 4 released). onStop stops playback, and onDestroyView also releases the
 * player.
 */
package com.zenmelix.box.ui.imagepicker.preview;

import app.image.ImageLoader;
import app.image.listener.BitmapResultCallback;
import net.calnovan.LogHelper;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.zenmelix.box.databinding.FragmentPreviewVideoBinding;
import com.zenmelix.box.base.BaseFragment;
import com.sy77.app.home.R;

public class VideoPreviewFragment extends BaseFragment implements SurfaceHolder.Callback {
    private FragmentPreviewVideoBinding binding;
    private String path;

    private MediaPlayer mediaPlayer;
    /**
     * Decides what the play button does: from 2 it resumes, and from any other value it prepares
     * again through play().
     */
    private int playState;
    private int index;

    /**
     * Main-thread handler whose message 1200 hides the pause button. The message is posted 3000 ms
     * after an overlay tap and cleared by pause.
     */
    private Handler handler;

    //暂停
    private void pause() {
        // The buttons are swapped first. The player is paused only when it is playing and marked
        // 1, so a repeated call, or a call before preparation, leaves playState unchanged.
        try {
            binding.pauseBtn.setVisibility(View.INVISIBLE);
            binding.playBtn.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    if (playState == 1) {
                        mediaPlayer.pause();
                        playState = 2;
                    }
                }
            }
            handler.removeMessages(1200); // 取消自动隐藏暂停按钮
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //播放
    private void resume() {
        // Starts only from paused state 2; from any other state this just hides the play button.
        try {
            binding.playBtn.setVisibility(View.INVISIBLE);
            if (mediaPlayer != null) {
                if (playState == 2) {
                    mediaPlayer.start();
                    playState = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path and index go in the arguments, so a fragment the system recreates has them too; they are
     * read into the fields in initData.
     */
    public static VideoPreviewFragment newInstance(String path, int index) {
        VideoPreviewFragment myFragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("index", index);
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Creates the player and hooks its callbacks, but only prepared, completion and info change
     * the UI; the rest only log. Registering as the surface callback lets surfaceCreated attach
     * the display once the surface exists.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));

        mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));

        mediaPlayer.setOnSeekCompleteListener(mp -> {
            LogHelper.logErrorTagged("tag", "media onSeekComplete");
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            LogHelper.logErrorTagged("tag", "media onVideoSizeChanged");
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            LogHelper.logErrorTagged("tag", "media onBufferingUpdate :" + percent);
        });

        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogHelper.logErrorTagged("tag", "media onError");
            // Returning false makes MediaPlayer call the completion listener next, which brings
            // the play button back.
            return false;
        });

        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo(mp, what, extra));


        SurfaceHolder holder = binding.surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Keeps the screen on while the surface is shown.
        holder.setKeepScreenOn(true);
        holder.addCallback(this);
    }

    /**
     * Runs after prepareAsync finishes. It sizes the surface to the video's aspect, starts
     * playback and marks state 1.
     */
    private void onPrepared(MediaPlayer mp) {
        adjustVideoLayout(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        mediaPlayer.start();

        playState = 1;
    }

    /**
     * playState is left at 1. Because it isn't 2, the next play click prepares again through
     * play() instead of resuming.
     */
    private void onCompletion(MediaPlayer mp) {
        LogHelper.logErrorTagged("tag", "media onCompletion");

        binding.playBtn.setVisibility(View.VISIBLE);
        binding.pauseBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Any info event hides the cover so the video frames show. Returning false leaves the event
     * unhandled.
     */
    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogHelper.logErrorTagged("tag", "media onInfo");
        binding.videoPic.setVisibility(View.INVISIBLE);
        return false;
    }

    private void onOverlayClick(View v) {
        showControlsTemporarily();
    }

    private void onPauseClick(View v) {
        pause();
    }

    /**
     * Loads a frame of the video into videoPic. When a bitmap arrives, the view is sized to the
     * bitmap's aspect before the bitmap is set. A failed or empty load leaves the view unchanged.
     */
    private void loadCover() {
        ImageLoader.displayVideoFrame(path, binding.videoPic, 0, new BitmapResultCallback() {
            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap bitmap) { //获取到对应的图片Bitmap
                if (bitmap != null) {
                    adjustImageLayout(bitmap.getWidth(), bitmap.getHeight());
                    binding.videoPic.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String failReason) {
            }
        });
    }

    /**
     * 按比例缩放视频区域以适应容器并居中
     */
    private void adjustVideoLayout(int mediaPlayerWidth, int mediaPlayerHeight) {
        float screenWidth = binding.rootLayout.getWidth();
        float screenHeight = binding.rootLayout.getHeight();

        // The larger ratio wins, so the result fits inside the root on both axes. Example: root
        // 1000x2000 and video 2000x1000 give scale max(2.0, 0.5) = 2, so the surface is 1000x500.
        // A root that has not been laid out (size 0) gives an infinite scale and a 0x0 surface.
        float scale = Math.max(mediaPlayerWidth / screenWidth, mediaPlayerHeight / screenHeight);
        int w = (int) Math.ceil(mediaPlayerWidth / scale);
        int h = (int) Math.ceil(mediaPlayerHeight / scale);

        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(w, h);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        binding.surfaceView.setLayoutParams(para);
    }

    /**
     * 按比例缩放封面图以适应容器并居中
     */
    private void adjustImageLayout(int videoPicWidth, int videoPicHeight) {
        // Same fit-and-center rule as adjustVideoLayout, applied to the cover view instead of the
        // surface.
        float screenWidth = binding.rootLayout.getWidth();
        float screenHeight = binding.rootLayout.getHeight();

        float scale = Math.max(videoPicWidth / screenWidth, videoPicHeight / screenHeight);
        int w = (int) Math.ceil(videoPicWidth / scale);
        int h = (int) Math.ceil(videoPicHeight / scale);

        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(w, h);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        binding.videoPic.setLayoutParams(para);
    }

    /**
     * 播放设置
     */
    private void prepare(String s) {
        // reset returns the player to idle, so setDataSource is allowed again after an earlier
        // playback, stop or error.
        mediaPlayer.reset();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(s);
            // Returns at once, and playback begins in onPrepared. If setDataSource throws, the
            // error is only printed and playState is unchanged.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only while playing. Each tap queues another hide message, and pause removes all of
     * them.
     */
    private void showControlsTemporarily() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                binding.pauseBtn.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(1200, 3000);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // The view is inflated in onCreateView instead.
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance; getArguments() returns null for a fragment
        // created without them.
        path = getArguments().getString("path");
        index = getArguments().getInt("index");
    }

    @Override
    public void initView() {
        // Created before any button can call pause, which uses it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1200) {
                    binding.pauseBtn.setVisibility(View.INVISIBLE);
                }
            }
        };
        playState = 0;

        binding.pauseBtn.setVisibility(View.INVISIBLE);
        binding.playBtn.setVisibility(View.VISIBLE);
        // The click does nothing until initMediaPlayer has created the player.
        binding.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (playState == 2) {
                        resume();
                    } else {
                        play();
                    }
                }
            }
        });
        binding.pauseRl.setOnClickListener(v -> onOverlayClick(v));
        binding.pauseBtn.setOnClickListener(v -> onPauseClick(v));

        // Needs binding from onCreateView, because it reaches the SurfaceView's holder.
        initMediaPlayer();

        // The cover is loaded here and again in onResume.
        loadCover();
        LogHelper.logError("FragmentVideoPreview initView(): index:" + index);
    }


    /**
     * Prepares from scratch each time, so a stopped or completed video starts over.
     */
    public void play() {
        prepare(path);

        binding.playBtn.setVisibility(View.INVISIBLE);
    }

    public void stop() {
        // The cover is shown first, so the page shows a still image again once playback ends.
        binding.videoPic.setVisibility(View.VISIBLE);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying() || playState == 2) {
                    mediaPlayer.stop();
                    // A playing or paused player is stopped (state 3), so the play button prepares
                    // it again and the cover is hidden when its frames show.
                    playState = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding is assigned here, and every other method reads views through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_preview_video, container, false);
        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.logError("FragmentVideoPreview onDestroyView(): index:" + index);
        //释放资源
        try {
            // Stops first, then releases and nulls the player with state 4, so later calls to
            // pause, resume or stop see null and skip the player.
            stop();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                playState = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logError("FragmentVideoPreview onResume(): index:" + index);

        // Reloads the cover each time the page resumes.
        loadCover();
    }

    @Override
    public void onStop() {
        super.onStop();

        LogHelper.logError("FragmentVideoPreview onStop(): index:" + index);
        // Stops playback whenever the fragment is no longer visible, while the player stays
        // allocated until onDestroyView.
        stop();
    }


    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The display is attached only here; surface changes and destruction are ignored.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }


}
