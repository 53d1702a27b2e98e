/*
 * Full-screen video preview with one fragment per video that lets the user add or remove each
 * video from the shared PickerManager selection. initData reads the album index and start position
 * from the Intent. initView binds the views, builds the item list and makes one
 * VideoPreviewFragment per item, reusing any the system restored. initEvents wires up the pager,
 * and on each page change the fragment of the page being left is told to stop, tracked through
 * lastPage. Confirm returns OK; back returns CANCELED with a dataChange flag.
 */
package com.zenmelix.box.ui.imagepicker.preview;

import net.calnovan.LogHelper;
import lib.common.core.toast.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.file.FileUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.imagepicker.ImageItem;
import com.zenmelix.box.ui.imagepicker.MediaAlbumLoader;
import com.zenmelix.box.ui.imagepicker.PickerManager;
import com.sy77.app.home.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频预览，每个视频一个页面
 */
public class VideoPreviewActivity2 extends BaseActivity {
    private ViewPager viewPager;
    /**
     * The page now shown, and the item the select button toggles.
     */
    private int currentIndex;
    /**
     * -1 previews the current selection; any other value is an index into MediaAlbumLoader's video
     * albums.
     */
    private int groupIndex;
    private TextView selectedCountView;//选中数量
    private TextView confirmButton;//确定按钮
    /**
     * When groupIndex is -1, this is a copy of PickerManager's selected list, so deselecting
     * while previewing does not shrink the pager.
     */
    private ArrayList<ImageItem> items;
    /**
     * Index i holds the fragment for item i, so page, item and fragment positions all match.
     * Filled in initView and then handed to the adapter.
     */
    private final List<VideoPreviewFragment> fragments = new ArrayList<>();
    /**
     * The page shown, set to the opening page once the pager is opened there, so the first swipe
     * stops its video.
     */
    private int lastPage = -1;
    //选择数据是否有变化
    private boolean dataChanged;

    //确定按钮状态
    private void updateConfirmButton() {
        // When anything is selected, the button is enabled and shows a count such as 确定 (1/3).
        // Otherwise it is set to half alpha and is not clickable.
        if (PickerManager.getInstance().getSelectedCount() > 0) {
            confirmButton.setAlpha(1);
            confirmButton.setClickable(true);
            confirmButton.setText(String.format(Locale.getDefault(), "确定 (%d/%d)", PickerManager.getInstance().getSelectedCount(), PickerManager.getInstance().getMaxCount()));
        } else {
            confirmButton.setClickable(false);
            confirmButton.setText("确定");
            confirmButton.setAlpha(0.5f);
        }
    }

    //切换当前视频的选中状态
    private void toggleCurrentSelection() {
        ImageItem image = items.get(currentIndex);
        boolean selected = PickerManager.getInstance().isSelected(image);
        if (selected) {
            PickerManager.getInstance().removeSelected(image);
        } else {
            // Checks run in this order: count, duration, dimensions, file size. The first failure
            // shows a toast and returns without updating the button or badge.
            if (PickerManager.getInstance().getSelectedCount() >= PickerManager.getInstance().getMaxCount()) {
                ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "个视频", 0);
                return;
            }
            // Duration is divided by 1000 with integer division, so 60999 ms counts as 60 s and
            // passes a limitTime of 60, while 61000 ms fails.
            if (PickerManager.getInstance().getVideoBean().limitTime > 0 && (image.duration / 1000L) > PickerManager.getInstance().getVideoBean().limitTime) {//大于限时大小
                ToastUtils.getInstance().show("视频超过" + PickerManager.getInstance().getVideoBean().limitTime + "秒，不支持上传", 0);
                return;
            }
            int limitLength = PickerManager.getInstance().getVideoBean().limitLength;
            // Either side over limitLength rejects the video. A limit of 0 or less turns the check
            // off.
            if (limitLength > 0 && (limitLength < image.width || limitLength < image.height)) {//大于限定宽高
                ToastUtils.getInstance().show("视频尺寸过大，不支持上传\n", 0);
                return;
            }

            int limitKb = PickerManager.getInstance().getVideoBean().limitKb;
            // The limit becomes limitKb * 1024; for example 51200 gives 52428800. The toast shows
            // limitKb / 1024.0 with one decimal, here 50.0.
            if (limitKb > 0 && FileUtils.getFileSize(image.path) > limitKb * 1024) {//大于限定大小
                String str = String.format("视频超过%.1fM，不支持上传", limitKb / 1024.0);
                ToastUtils.getInstance().show(str, 0);
                return;
            }

            PickerManager.getInstance().addSelected(image);
        }
        updateConfirmButton();
        // The badge shows the new state, which is the opposite of selected.
        updateSelectedView(!selected, image);
    }

    //返回
    private void onBackClick(View view) {
        handleBack();
    }

    //确认按钮
    private void finishWithResult() {
        // Selection changes are already held in PickerManager, so OK carries no extras.
        setResult(Activity.RESULT_OK);
        finishPage();
    }

    private void onConfirmClick(View view) {
        finishWithResult();
    }

    //切换选中
    private void onSelectedClick(View view) {
        // Set before the toggle, so it stays true even when a limit check rejects the tap.
        dataChanged = true;
        toggleCurrentSelection();
    }

    private void updateSelectedView(boolean selected, ImageItem image) {
        if (selected) {
            selectedCountView.setBackgroundResource(R.drawable.icon_picker_seleted_more);
            selectedCountView.setText(PickerManager.getInstance().getSelectedNumber(image));
        } else {
            selectedCountView.setBackgroundResource(R.drawable.icon_picker_unselected);
            selectedCountView.setText("");
        }
    }

    @Override
    public void initView() {
        // Hides the system bars through the compat controller when one is available, then adds the
        // fullscreen window flags.
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        setFullScreen(this, true);
        viewPager = findViewById(R.id.viewPager);
        RelativeLayout backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this::onBackClick);
        confirmButton = findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(this::onConfirmClick);
        selectedCountView = findViewById(R.id.selectedCount);
        RelativeLayout selectedLayout = findViewById(R.id.selectedRL);
        selectedLayout.setOnClickListener(this::onSelectedClick);
        // groupIndex is read here, so this relies on initData having set it before initView runs.
        if (groupIndex == -1) {
            items = new ArrayList<>(PickerManager.getInstance().getSelectedList());
        } else {
            items = MediaAlbumLoader.getInstance().getVideoAlbums().get(groupIndex).images;
        }
        // The page position is passed with each path to its fragment. A screen made again (turned)
        // shows the fragments the system restored, under the pager's tag for their position.
        for (int i = 0; i < items.size(); i++) {
            ImageItem image = items.get(i);
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            // The cast assumes that any fragment found under the pager's tag is a
            // VideoPreviewFragment.
            fragments.add(restored != null ? (VideoPreviewFragment) restored : VideoPreviewFragment.newInstance(image.path, i));
        }
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Missing extras give groupIndex -1 and start page 0.
        groupIndex = getIntent().getIntExtra("groupIndex", -1);
        currentIndex = getIntent().getIntExtra("index", 0);
    }

    @Override
    public void handleBack() {
        // dataChange tells the caller whether the select toggle was tapped on this screen.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("dataChange", dataChanged));
        finishPage();
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public boolean useDefaultStyle() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.actvitity_preview_video2;
    }

    @Override
    public void finishPage() {
        ActivityTransitions.finishWithAnim(VideoPreviewActivity2.this, 1);
    }

    @Override
    public void setFullScreen(Activity activity, boolean enable) {
        // Cutout mode is set only on API 28 and up, where it exists. The window attributes are
        // edited and written back with setAttributes, and disabling reverses each change.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (activity == null)
            return;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        if (enable) {
            if (currentApiVersion >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//全面屏的处理
        } else {
            if (currentApiVersion >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        window.setAttributes(params);
    }

    @Override
    public void initEvents() {
        LogHelper.logError("pre size:" + items.size());
        // The adapter is given the fragments list built in initView, one fragment per item.
        viewPager.setAdapter(new PreviewPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is registered before setCurrentItem. The pager reports this first selection
        // only when it is not already its current page (0 at first), so lastPage is set below too.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                LogHelper.logError("onPageSelected:" + i);
                //停止上一页的播放
                if (lastPage != -1) {
                    // Stops the fragment of the page being left. A value of -1 means no page has
                    // been recorded yet, so nothing is stopped.
                    fragments.get(lastPage).stop();
                }
                lastPage = i;
                // Example: opened at index 3, setCurrentItem reports 3 while lastPage is -1, so
                // nothing stops and no refresh runs because currentIndex is already 3. Swiping to
                // 4 then stops fragment 3 and refreshes the badge for item 4.
                if (currentIndex != i) {//翻页后刷新选中状态
                    currentIndex = i;
                    ImageItem image = items.get(i);
                    boolean selected = PickerManager.getInstance().isSelected(image);
                    updateSelectedView(selected, image);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //预加载左右各1页
        viewPager.setOffscreenPageLimit(1);
        // Throws if the start index is outside items, as does items.get below.
        viewPager.setCurrentItem(currentIndex);
        // Needed when the start page is 0: the pager reports nothing then, and without this the
        // first swipe would find lastPage at -1 and never stop fragment 0.
        lastPage = currentIndex;
        ImageItem image = items.get(currentIndex);
        boolean selected = PickerManager.getInstance().isSelected(image);
        updateConfirmButton();
        // Draws the button and badge for the opening item, because the listener skips the refresh
        // for a page equal to currentIndex.
        updateSelectedView(selected, image);
    }
}
