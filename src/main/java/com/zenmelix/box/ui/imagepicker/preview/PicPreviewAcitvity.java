/*
 * Full-screen image preview that pages through pictures and lets the user add or remove each one
 * from the shared PickerManager selection. initData reads the album index and start position from
 * the Intent, initView binds the views and click handlers, and initEvents builds the item list,
 * attaches the pager adapter and draws the starting selection state. Every selection change is
 * made on the PickerManager singleton, not in the result Intent. Confirm returns OK; back returns
 * CANCELED with a dataChange flag. Pages are PhotoViewGif2 views built as needed: GIF paths are
 * loaded directly and other images are loaded resized to the screen width.
 */
package com.zenmelix.box.ui.imagepicker.preview;

import app.image.ImageLoader;
import app.image.listener.BitmapResultCallback;
import net.calnovan.LogHelper;
import lib.common.core.toast.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.file.FileUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.ui.imagepicker.ImageItem;
import com.zenmelix.box.ui.imagepicker.MediaAlbumLoader;
import com.zenmelix.box.ui.imagepicker.PickerManager;
import com.zenmelix.box.ui.imagepicker.preview.photoview.PhotoViewGif2;
import com.sy77.app.home.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * UI显示，先加载预览大图
 */
public class PicPreviewAcitvity extends BaseActivity {
    /**
     * The pictures being paged. A position in this list is the same as the pager page and
     * currentIndex.
     */
    private ArrayList<ImageItem> items;
    /**
     * The page now shown. It starts at the Intent's "index" extra and follows onPageSelected, and
     * toggleCurrentSelection acts on the item at this position.
     */
    private int currentIndex;
    /**
     * -1 means preview the current selection; any other value is an index into MediaAlbumLoader's
     * picture albums.
     */
    private int groupIndex;
    private TextView selectedCountView;//选中数量
    private TextView confirmButton;//确定按钮
    private GalleryViewPager viewPager;
    private RelativeLayout selectedLayout;
    private RelativeLayout backButton;
    //选择数据是否有变化
    private boolean dataChanged;


    //切换当前图片的选中状态
    private void toggleCurrentSelection() {
        ImageItem image = items.get(currentIndex);
        // Removing an item needs no checks. Only adding an item goes through the limits below.
        boolean selected = PickerManager.getInstance().isSelected(image);
        if (selected) {
            PickerManager.getInstance().removeSelected(image);
        } else {
            // Adding is refused once the selection is at the maximum, for example 9 of 9. The
            // early return leaves the button and badge unchanged.
            if (PickerManager.getInstance().getSelectedCount() >= PickerManager.getInstance().getMaxCount()) {
                ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "张图片", 0);
                return;
            }
            int limitLength = PickerManager.getInstance().getImageBean().limitLength;
            // Either side over the limit rejects the picture. With limitLength 4096, a 3000 x 5000
            // picture fails on its height. A limit of 0 or less turns the check off.
            if (limitLength > 0 && (limitLength < image.width || limitLength < image.height)) {//大于限定宽高
                ToastUtils.getInstance().show("图片尺寸过大，不支持上传", 0);
                return;
            }
            int limitKb = PickerManager.getInstance().getImageBean().limitKb;
            // The limit becomes limitKb * 1024 and is compared with FileUtils.getFileSize. For
            // example, limitKb 2048 gives 2097152, and the toast shows 2048 / 1024.0 with one
            // decimal as 2.0.
            if (limitKb > 0 && FileUtils.getFileSize(image.path) > limitKb * 1024) {//大于限定大小
                String str = String.format("图片超过%.1fM，不支持上传", limitKb / 1024.0);
                ToastUtils.getInstance().show(str, 0);
                return;
            }
            PickerManager.getInstance().addSelected(image);
        }
        // Reached only after an actual add or remove. The badge gets the new state, which is the
        // opposite of selected.
        updateConfirmButton();
        updateSelectedView(!selected, image);
    }

    //确定按钮状态
    private void updateConfirmButton() {
        // When anything is selected, the button is enabled and shows a count such as 确定 (2/9).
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

    //返回
    private void onBackClick(View view) {
        handleBack();
    }

    //确认按钮
    private void finishWithResult() {
        // The result carries no extras, because the chosen items are already held in
        // PickerManager.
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

    /**
     * selected is the state to show. A selected item's badge shows the value
     * PickerManager.getSelectedNumber gives for it.
     */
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
        // Hides the status and navigation bars through the compat controller when one is
        // available, then also applies the window flags in setFullScreen.
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        setFullScreen(this, true);
        viewPager = findViewById(R.id.viewPager);
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this::onBackClick);
        confirmButton = findViewById(R.id.confirmBtn);
        confirmButton.setOnClickListener(this::onConfirmClick);
        selectedCountView = findViewById(R.id.selectedCount);
        selectedLayout = findViewById(R.id.selectedRL);
        selectedLayout.setOnClickListener(this::onSelectedClick);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Missing extras give groupIndex -1, which previews the selection, and start page 0.
        groupIndex = getIntent().getIntExtra("groupIndex", -1);
        currentIndex = getIntent().getIntExtra("index", 0);
    }

    @Override
    public void handleBack() {
        // Back reports CANCELED, but dataChange tells the caller whether the select toggle was
        // tapped on this screen.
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
        return R.layout.actvitity_preview_pic;
    }

    @Override
    public void finishPage() {
        ActivityTransitions.finishWithAnim(PicPreviewAcitvity.this, 1);
    }

    @Override
    public void setFullScreen(Activity activity, boolean enable) {
        // Cutout mode exists only from API 28, so it is set only there. The fullscreen and
        // no-limits flags are applied on every version.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (activity == null)
            return;
        final Window window = activity.getWindow();
        // params is edited and then written back with setAttributes, which applies the cutout mode
        // and FLAG_FULLSCREEN. The disable branch undoes each setting of the enable branch.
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
        items = new ArrayList<>();
        // With -1 the list is a new copy of the current selection. Otherwise it is the album's
        // images list itself.
        if (groupIndex == -1) {
            items.addAll(PickerManager.getInstance().getSelectedList());
        } else {
            items = MediaAlbumLoader.getInstance().getPictureAlbums().get(groupIndex).images;
        }
        LogHelper.logError("pre size:" + items.size());
        viewPager.setAdapter(new ImagePagerAdapter());
        //预加载左右各1页
        viewPager.setOffscreenPageLimit(1);
        // setCurrentItem runs before the listener is added, so this jump is not reported and the
        // starting badge is drawn by the code below.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Skips the refresh when the selected page is already the current one.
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
        // This call and the badge code below need items to be non-empty with currentIndex in
        // range, because items.get throws otherwise.
        updateConfirmButton();
        //显示当前项的选中状态
        ImageItem image = items.get(currentIndex);
        if (PickerManager.getInstance().isSelected(image)) {
            selectedCountView.setBackgroundResource(R.drawable.icon_picker_seleted_more);
            selectedCountView.setText(PickerManager.getInstance().getSelectedNumber(image));
        } else {
            selectedCountView.setBackgroundResource(R.drawable.icon_picker_unselected);
            selectedCountView.setText("");
        }

    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key, so a plain identity
            // comparison matches a view to its page.
            return view == o;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull final ViewGroup container, int position) {
            // A new PhotoViewGif2 is made for each page. With an offscreen limit of 1, the pager
            // keeps the current page and one page on each side, and destroys the others.
            String url = items.get(position).path;
            PhotoViewGif2 photoView = new PhotoViewGif2(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //gif
            if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith("gif")) {
                // Any path ending in gif, in any letter case such as a.GIF, goes to loadGif. Empty
                // paths and all other images go to ImageLoader.
                photoView.loadGif(url);
            } else {
                // Decodes the image resized to GlobalSettings.screenWidth using the item's
                // orientation. The bitmap is set only if it is non-null, so a failed load leaves
                // the page blank.
                ImageLoader.displayResized(url, photoView, GlobalSettings.screenWidth, items.get(position).orientation, new BitmapResultCallback() {
                    @Override
                    public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            photoView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, String failReason) {
                    }
                });
            }
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view from the pager; the view is not reused.
            container.removeView((View) (object));
        }

    }
}
