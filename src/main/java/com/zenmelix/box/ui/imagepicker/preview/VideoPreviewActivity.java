/*
 * Plays the picker's videos one at a time on a SurfaceView and lets the user mark the current one
 * as selected in the shared PickerManager, subject to a count limit and an optional length limit.
 * initView relies on currentIndex and groupIndex, which initData reads from the launching intent;
 * groupIndex -1 means the current selection list, while any other value picks a video album.
 * Playback goes through preparePlayer, which reports back through onMediaPrepared; from then on
 * ProgressUpdater polls the position every 500 ms and handler message 1 hides the controls after 3
 * s. Drags on the screen are classified by PlaybackGestureListener into gestureMode (seek, volume
 * or brightness), and onTouchEvent acts on that mode when the finger lifts. Leaving returns
 * RESULT_OK from the confirm button, or RESULT_CANCELED with a "dataChange" extra on back.
 */
package com.zenmelix.box.ui.imagepicker.preview;

import net.calnovan.LogHelper;
import corelib.common.base.app.UrlResolver;
import lib.common.core.toast.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.ui.imagepicker.ImageFolder;
import com.zenmelix.box.ui.imagepicker.ImageItem;
import com.zenmelix.box.ui.imagepicker.PickerManager;
import com.zenmelix.box.ui.imagepicker.MediaAlbumLoader;
import com.sy77.app.home.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频播放界面
 */
public class VideoPreviewActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
    private GestureDetector gestureDetector;

    private LinearLayout titleLayout;
    private LinearLayout volumeLayout;
    private ProgressBar volumeProgress;
    private LinearLayout brightnessLayout;
    private ProgressBar brightnessProgress;
    private ImageView rotateButton;

    private LinearLayout bottomLayout;
    private ImageView playStateButton;
    private TextView playTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    private SurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;
    private ArrayList<ImageItem> mediaItems;
    /**
     * Position of the playing item in mediaItems; callers change it before calling playItemAt.
     */
    private int currentIndex = 0;
    /**
     * -1 selects PickerManager's selected list, otherwise an index into the loader's video albums.
     */
    private int groupIndex = 0;
    private String currentPath;

    private TextView confirmButton;
    private TextView selectedCountView;
    /**
     * Set once the user taps the selection badge; reported to the caller as "dataChange" when
     * backing out.
     */
    private boolean dataChanged = false;

    private MediaPlayer mediaPlayer;
    /**
     * Length of the prepared video in milliseconds; also the seek bar's maximum, so bar progress
     * is in milliseconds.
     */
    private int duration;

    private AudioManager audioManager;
    private int maxVolume;

    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    /**
     * Raised by onDown and cleared by the first onScroll, so a drag's mode is picked from its
     * first movement only.
     */
    private boolean gestureActive;
    /**
     * While true, ProgressUpdater leaves the seek bar and time text alone so it does not fight the
     * user's thumb or drag.
     */
    private boolean isSeeking;
    /**
     * Millisecond position applied by onMediaPrepared right after start, then reset to 0 so later
     * prepares start from the beginning.
     */
    private int pendingSeekPosition;

    private Handler handler;
    private ProgressUpdater progressUpdater;

    /**
     * 0 means no drag (a release may be a tap), 1 volume drag, 2 brightness drag, 3 seek drag;
     * reset to 0 on every finger lift.
     */
    private int gestureMode;
    private int maxBrightness;
    /**
     * Tracks the orientation last requested so the rotate button can flip between portrait and
     * landscape.
     */
    private int orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Toggle the selection for current video (max vs. duration limit check).
     */
    private void toggleSelection() {
        // Deselecting is always allowed; the count and length checks below apply only when adding.
        ImageItem selectedItem = mediaItems.get(currentIndex);
        boolean wasSelected = PickerManager.getInstance().isSelected(selectedItem);
        if (wasSelected) {
            PickerManager.getInstance().removeSelected(selectedItem);
        } else {
            if (PickerManager.getInstance().getSelectedCount() >= PickerManager.getInstance().getMaxCount()) {
                ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "个视频", Toast.LENGTH_SHORT);
                return;
            } else {
                // duration / 1000 truncates to whole seconds: with limitTime 15, a 16500 ms video
                // gives 16 and is refused, while 15999 ms gives 15 and is accepted.
                if (PickerManager.getInstance().getVideoBean().limitTime > 0 && duration / 1000 > PickerManager.getInstance().getVideoBean().limitTime) {
                    ToastUtils.getInstance().show("请选择" + PickerManager.getInstance().getVideoBean().limitTime + "秒内的视频", Toast.LENGTH_SHORT);
                    return;
                }
                PickerManager.getInstance().addSelected(selectedItem);
            }
        }
        // Early returns above skip this, so the UI is refreshed only when the selection really
        // changed.
        boolean isSelectedNow = !wasSelected;
        updateConfirmButton();
        updateSelectionUi(isSelectedNow, selectedItem);
    }

    private void updateConfirmButton() {
        // With items selected the button is fully opaque and shows e.g. "确定 (2/9)"; with none it
        // is dimmed to alpha 125 and not clickable.
        if (PickerManager.getInstance().getSelectedCount() > 0) {
            confirmButton.getBackground().setAlpha(255);
            confirmButton.setClickable(true);
            confirmButton.setText(String.format(Locale.getDefault(), "确定 (%d/%d)", PickerManager.getInstance().getSelectedCount(), PickerManager.getInstance().getMaxCount()));
        } else {
            confirmButton.setClickable(false);
            confirmButton.setText("确定");
            confirmButton.getBackground().setAlpha(125);
        }
    }

    private void toggleControls() {
        if (titleLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            rotateButton.setVisibility(View.INVISIBLE);
        } else {
            // Drops any pending hide before showing, then schedules a fresh 3 s one, so an older
            // message cannot hide the panel early.
            handler.removeMessages(1);
            titleLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    private void confirmAndExit() {
        setResult(Activity.RESULT_OK);
        finishPage();
    }

    private void initBrightness() {
        maxBrightness = 255;
        // Scales the midpoint 127 of 0..255 onto the volume bar's maximum: with a maximum of 100
        // this is 100 * 127 / 255 = 49 after integer division.
        int brightnessRange = volumeProgress.getMax() * 127 / maxBrightness;
        brightnessProgress.setProgress(brightnessRange);
        // Starts the window at about half brightness (127 / 255 ≈ 0.5) regardless of the system
        // setting.
        setBrightness(127);
    }

    private void initVolume() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps the system music volume onto the bar's scale, e.g. volume 6 of 15 with a bar
        // maximum of 100 gives 600 / 15 = 40.
        int volumeProgressValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * volumeProgress.getMax() / maxVolume;
        volumeProgress.setProgress(volumeProgressValue);
    }

    /**
     * Runs when prepareAsync finishes; uses the mediaPlayer field rather than the parameter, which
     * is the same player instance.
     */
    private void onMediaPrepared(MediaPlayer mediaPlayer) {
        adjustVideoLayout();
        LogHelper.logErrorTagged("tag", "media onPrepared");
        duration = this.mediaPlayer.getDuration();
        totalTimeText.setText(UrlResolver.formatTime(duration));
        seekBar.setMax(duration);
        this.mediaPlayer.start();
        // The seek happens after start so that a re-prepare triggered by seekToProgress resumes at
        // the dragged position.
        if (pendingSeekPosition > 0) {
            this.mediaPlayer.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
        playStateButton.setImageResource(R.drawable.state_play);
        // Starts the polling loop; ProgressUpdater re-posts itself only while the player is
        // playing.
        handler.postDelayed(progressUpdater, 500);
    }

    private void onConfirmClick(View view) {
        confirmAndExit();
    }

    private void onSelectedCountClick(View view) {
        dataChanged = true;
        toggleSelection();
    }

    /**
     * 设置亮度
     */
    private void setBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // WindowManager screenBrightness is a 0..1 fraction, so 255 maps to 1.0 and 127 to about
        // 0.5.
        float targetBrightness = brightness / 255f;
        LogHelper.logErrorTagged("tag", "setBrightness f==" + targetBrightness);
        layoutParams.screenBrightness = targetBrightness;
        window.setAttributes(layoutParams);
    }

    private void init() {
        titleLayout = findViewById(R.id.title);
        ImageView backButton = findViewById(R.id.backBtn);
        TextView titleTextView = findViewById(R.id.name);

        volumeLayout = findViewById(R.id.volumeLL);
        volumeProgress = findViewById(R.id.volumePro);
        brightnessLayout = findViewById(R.id.brightnessLL);
        brightnessProgress = findViewById(R.id.brightnessPro);
        rotateButton = findViewById(R.id.rotate);

        bottomLayout = findViewById(R.id.bottom);
        ImageView previousButton = findViewById(R.id.play_pre);
        ImageView nextButton = findViewById(R.id.play_next);
        playStateButton = findViewById(R.id.play_state);
        playTimeText = findViewById(R.id.playTimes);
        totalTimeText = findViewById(R.id.videoTimes);
        seekBar = findViewById(R.id.seekBar);

        surfaceView = findViewById(R.id.surfaceView);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playStateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // The volume and brightness overlays stay hidden until a vertical drag on the matching
        // screen half shows them.
        volumeLayout.setVisibility(View.INVISIBLE);
        brightnessLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs the views bound by init, since initVolume and initBrightness write to their progress
     * bars.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> VideoPreviewActivity.this.onMediaPrepared(mp));
        mediaPlayer.setOnCompletionListener(mp -> LogHelper.logErrorTagged("tag", "media onCompletion"));

        mediaPlayer.setOnSeekCompleteListener(mp -> LogHelper.logErrorTagged("tag", "media onSeekComplete"));

        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> LogHelper.logErrorTagged("tag", "media onVideoSizeChanged"));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> LogHelper.logErrorTagged("tag", "media onBufferingUpdate"));
        // Returning false here makes MediaPlayer call its completion listener after an error,
        // which only logs.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogHelper.logErrorTagged("tag", "media onError");
            return false;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            LogHelper.logErrorTagged("tag", "media onInfo");
            return false;
        });

        // The player gets its display only in surfaceCreated, once the surface exists.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.addCallback(this);

        initVolume();
        initBrightness();
    }

    /**
     * Fits the video inside the screen minus the status bar, keeping aspect ratio: a 1920x1080
     * video on a 1080x1920 area gives scale max(1.78, 0.56) = 1.78 and a surface of about
     * 1080x608, centred.
     */
    private void adjustVideoLayout() {
        float screenWidth = getScreenWidth();
        float screenHeight = getScreenHeight() - UrlResolver.getStatusBarHeight(getApplicationContext());
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        float scale = Math.max(videoWidth / screenWidth, videoHeight / screenHeight);
        videoWidth = (int) Math.ceil(videoWidth / scale);
        videoHeight = (int) Math.ceil(videoHeight / scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);
    }

    private void playItemAt(int index) {
        // Callers set currentIndex to index before this call, so the badge refreshed here is the
        // one for the item about to play.
        ImageItem previousItem = mediaItems.get(currentIndex);
        updateSelectionUi(PickerManager.getInstance().isSelected(previousItem), previousItem);
        currentPath = mediaItems.get(index).path;
        preparePlayer(currentPath);
    }

    /**
     * 视频播放点
     */
    private void seekToProgress() {
        int progress = seekBar.getProgress();
        LogHelper.logErrorTagged("tag", "videoSeekTo pro==" + progress);
        if (mediaPlayer != null) {
            // A playing player can seek in place; otherwise the current item is prepared again and
            // the position is handed to onMediaPrepared through pendingSeekPosition.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
            } else {
                playItemAt(currentIndex);
                pendingSeekPosition = progress;
                preparePlayer(currentPath);
            }
        }
        // Re-arms the 3 s hide cancelled when the seek began, and clears isSeeking so
        // ProgressUpdater resumes moving the bar.
        handler.sendEmptyMessageDelayed(1, 3000);
        isSeeking = false;
    }

    private void preparePlayer(String path) {
        // reset returns the player to its idle state, the only state from which setDataSource is
        // allowed, whatever was playing before.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);
            // Returns at once; playback starts later in onMediaPrepared. If setDataSource throws,
            // prepareAsync is skipped and nothing plays.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSelectionUi(boolean isSelected, ImageItem item) {
        if (isSelected) {
            selectedCountView.setBackgroundResource(R.drawable.icon_picker_seleted_more);
            selectedCountView.setText(PickerManager.getInstance().getSelectedNumber(item));
        } else {
            selectedCountView.setBackgroundResource(R.drawable.icon_picker_unselected);
            selectedCountView.setText("");
        }
    }

    @Override
    public void initView() {
        // The confirm and badge views live outside init, so they are bound here before mediaItems
        // is chosen.
        WindowHelper.setStatusBarColor(this, -1);

        confirmButton = findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(v -> VideoPreviewActivity.this.onConfirmClick(v));
        selectedCountView = findViewById(R.id.selectedCount);
        selectedCountView.setOnClickListener(v -> VideoPreviewActivity.this.onSelectedCountClick(v));

        if (groupIndex == -1) {
            mediaItems = PickerManager.getInstance().getSelectedList();
        } else {
            mediaItems = ((ImageFolder) MediaAlbumLoader.getInstance().getVideoAlbums().get(groupIndex)).images;
        }

        // Order matters: views first, then the player that uses them, then the first prepare.
        init();
        initPlayer();

        playItemAt(currentIndex);

        handler = new Handler(this);
        progressUpdater = new ProgressUpdater();

        gestureDetector = new GestureDetector(getApplicationContext(), new PlaybackGestureListener());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Defaults: first item, and the selected-list source when no group is given.
        currentIndex = getIntent().getIntExtra("index", 0);
        groupIndex = getIntent().getIntExtra("groupIndex", -1);
    }

    @Override
    public void handleBack() {
        Intent intent = new Intent();
        // Lets the caller know whether selections were toggled here even though the result is a
        // cancel.
        intent.putExtra("dataChange", dataChanged);
        setResult(Activity.RESULT_CANCELED, intent);
        finishPage();
    }

    @Override
    public void finishPage() {
        LogHelper.logErrorTagged("tag", "player exit");
        // Stops the progress loop and the pending hide before the player is released, so neither
        // runs against it afterwards.
        handler.removeCallbacks(progressUpdater);
        handler.removeMessages(1);
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception e) {
            // Errors while stopping or releasing are only printed so the finishing animation still
            // runs.
            e.printStackTrace();
        }
        ActivityTransitions.finishWithAnim(this, 1);
    }

    @Override
    public void releaseResources() {
        // no-op
    }

    @Override
    public void initEvents() {
        updateConfirmButton();
    }

    public int getScreenWidth() {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight() {
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the delayed auto-hide scheduled by toggleControls, surfaceCreated and
        // seekToProgress.
        if (msg.what == 1) {
            //控制面板隐藏
            titleLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            rotateButton.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        int orientation = getResources().getConfiguration().orientation;
        // In landscape the first back press only returns to portrait; a second one leaves the
        // screen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.backBtn) {
            if (id != R.id.rotate) {
                switch (id) {
                    case R.id.play_next:
                        // Stepping past either end of the list is refused with a toast instead of
                        // wrapping around.
                        if (currentIndex == mediaItems.size() - 1) {
                            ToastUtils.getInstance().show("当前是最后一个视频", Toast.LENGTH_SHORT);
                        } else {
                            currentIndex++;
                            // Stops playback before preparePlayer resets the player for the new
                            // item.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            playItemAt(currentIndex);
                        }
                        break;
                    case R.id.play_pre:
                        if (currentIndex == 0) {
                            ToastUtils.getInstance().show("当前是第一个视频", Toast.LENGTH_SHORT);
                        } else {
                            currentIndex--;
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            playItemAt(currentIndex);
                        }
                        break;
                    case R.id.play_state:
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playStateButton.setImageResource(R.drawable.state_pause);
                            // Pausing stops the progress loop; resuming below restarts it at 500
                            // ms.
                            handler.removeCallbacks(progressUpdater);
                        } else {
                            playStateButton.setImageResource(R.drawable.state_play);
                            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                                mediaPlayer.start();
                                handler.postDelayed(progressUpdater, 500);
                            } else {
                                mediaPlayer.start();
                                handler.postDelayed(progressUpdater, 500);
                            }
                        }
                        break;
                }
            } else {
                // Each rotate tap requests the other orientation; onConfigurationChanged then
                // refits the surface.
                if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    orientationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } else {
            handleBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.logErrorTagged("tag", "onConfigurationChanged newConfig.orientation===" + newConfig.orientation);
        // Screen dimensions change with orientation, so the surface is fitted again.
        adjustVideoLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys change the system volume, so the volume bar and audioManager are re-read
            // from the system before the key is passed on.
            initVolume();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from ProgressUpdater set the time text themselves, so only user
        // drags are handled here.
        if (fromUser) {
            playTimeText.setText(UrlResolver.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogHelper.logErrorTagged("tag", "onStartTrackingTouch");
        // Freezes ProgressUpdater's bar updates and cancels the auto-hide while the thumb is held.
        isSeeking = true;
        handler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogHelper.logErrorTagged("tag", "onStopTrackingTouch");
        if (isSeeking) {
            seekToProgress();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector drives PlaybackGestureListener, which sets gestureMode while the finger
        // moves; the raw action codes below are then checked.
        if (gestureDetector.onTouchEvent(event)) {
            LogHelper.logErrorTagged("tag", "mGestureDetector.onTouchEvent");
            return true;
        }
        int action = event.getAction();
        // Action 0 is ACTION_DOWN; the start point and time are kept to recognise a tap on
        // release.
        if (action == 0) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchDownTime = System.currentTimeMillis();
        } else if (action == 1) {
            if (gestureMode == 1) {
                volumeLayout.setVisibility(View.INVISIBLE);
            } else if (gestureMode == 2) {
                brightnessLayout.setVisibility(View.INVISIBLE);
            } else if (gestureMode == 0) {
                float currentX = event.getX();
                float currentY = event.getY();
                float density = UrlResolver.getDensity(getApplicationContext());
                //横向位移
                float disX = Math.abs(currentX - touchDownX);
                //纵向位移
                float disY = Math.abs(currentY - touchDownY);
                long time = System.currentTimeMillis() - touchDownTime;
                LogHelper.logErrorTagged("tag", "disX==" + disX + ",disY==" + disY + ",time==" + time);
                // A tap is under 2 dp of movement on each axis and under one second, e.g. with
                // density 3 less than 6 px each way.
                if (disX < density * 2 && disY < density * 2 && time < 1000) {
                    toggleControls();
                }
            } else if (gestureMode == 3) {
                // A horizontal drag only moved the seek bar; the player jumps to that position
                // when the finger lifts.
                seekToProgress();
            }
            gestureMode = 0;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogHelper.logErrorTagged("tag", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogHelper.logErrorTagged("tag", "surfaceCreated");
        mediaPlayer.setDisplay(holder);
        // Controls shown at start hide themselves 3 s after the surface is ready.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogHelper.logErrorTagged("tag", "surfaceDestroyed");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_video;
    }

    /**
     * Reschedules itself every 500 ms while playing; once playback stops (pause or end) it shows
     * the pause icon and stops posting.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Lets a run that is still queued return without touching a missing player.
            if (mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            LogHelper.logErrorTagged("tag", "ProRunnable position==" + position);
            if (!isSeeking) {
                playTimeText.setText(UrlResolver.formatTime(position));
                seekBar.setProgress(position);
            }
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(progressUpdater, 500);
            } else {
                playStateButton.setImageResource(R.drawable.state_pause);
            }
        }
    }

    private class PlaybackGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            LogHelper.logErrorTagged("tag", "MyGestureListener onDown");
            gestureActive = true;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The drag's start point decides the side: left half of GlobalSettings.screenWidth is
            // volume, right half brightness.
            float x = e1.getX();
            if (gestureActive) {
                // Horizontal-dominant first movement means seeking; the bottom bar is forced
                // visible and auto-hide cancelled so the user sees the thumb.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    gestureMode = 3;
                    bottomLayout.setVisibility(View.VISIBLE);
                    rotateButton.setVisibility(View.VISIBLE);
                    handler.removeMessages(1);
                    isSeeking = true;
                } else if (x < GlobalSettings.screenWidth / 2f) {
                    gestureMode = 1;
                    volumeLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    rotateButton.setVisibility(View.INVISIBLE);
                } else {
                    gestureMode = 2;
                    brightnessLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.INVISIBLE);
                    rotateButton.setVisibility(View.INVISIBLE);
                }
            }
            if (gestureMode == 3) {
                if (Math.abs(distanceX) > 0) {
                    // GestureDetector's distanceX is previous minus current X, so a drag right is
                    // negative and pro -= distanceX moves forward; each pixel is worth 50 ms, e.g.
                    // 10 px right adds 500 ms.
                    distanceX = 50 * distanceX;
                    int pro = seekBar.getProgress();
                    LogHelper.logErrorTagged("tag", "playSeekBar pre==" + seekBar.getProgress() + ",distanceX==" + distanceX);
                    // Skips the update when the bar is already at its end and the drag pushes
                    // further past it.
                    if (!((pro == seekBar.getMax() && distanceX < 0) || (pro == 0 && distanceX > 0))) {
                        pro -= distanceX;
                        if (pro > seekBar.getMax()) pro = seekBar.getMax();
                        if (pro < 0) pro = 0;
                        playTimeText.setText(UrlResolver.formatTime(pro));
                        seekBar.setProgress(pro);
                        LogHelper.logErrorTagged("tag", "playSeekBar now==" + seekBar.getProgress());
                    }
                }
            } else if (gestureMode == 1) {
                if (Math.abs(distanceY) > 0) {
                    int pro = volumeProgress.getProgress();
                    if (!((pro == volumeProgress.getMax() && distanceY > 0) || (pro == 0 && distanceY < 0))) {
                        // distanceY is previous minus current Y, so dragging up is positive and
                        // raises the bar.
                        pro += distanceY;
                        if (pro > volumeProgress.getMax()) pro = volumeProgress.getMax();
                        if (pro < 0) pro = 0;
                        volumeProgress.setProgress(pro);
                        // Converts bar progress back to a stream volume, e.g. 40 of 100 with a
                        // maximum of 15 gives 40 * 15 / 100 = 6.
                        int v = pro * maxVolume / volumeProgress.getMax();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
                    }
                }
            } else if (gestureMode == 2 && Math.abs(distanceY) > 0) {
                int currentProgress = brightnessProgress.getProgress();
                if (!((currentProgress == brightnessProgress.getMax() && distanceY > 0) || (currentProgress == 0 && distanceY < 0))) {
                    currentProgress = (int) (currentProgress + distanceY);
                    if (currentProgress > brightnessProgress.getMax()) {
                        currentProgress = brightnessProgress.getMax();
                    }
                    if (currentProgress < 0) {
                        currentProgress = 0;
                    }
                    brightnessProgress.setProgress(currentProgress);
                    // Maps the bar onto 0..255 for setBrightness, e.g. 60 of 100 gives 153, a
                    // window brightness of 0.6.
                    int targetBrightness = currentProgress * maxBrightness / brightnessProgress.getMax();
                    setBrightness(targetBrightness);
                }
            }
            // Clearing the flag keeps the mode picked by the first scroll for the rest of the
            // drag.
            gestureActive = false;
            return false;
        }
    }
}
