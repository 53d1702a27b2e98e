/*
 * Runs a screen for picking images or videos from device albums, in the mode that PickerManager
 * reports. After storage permission is granted, MediaAlbumLoader folders fill a folder list and a
 * grid, and the shared selection lives in PickerManager rather than in this activity. Grid taps
 * open a camera slot, confirm directly in single-image mode, or open a preview activity whose
 * result comes back through onActivityResult. MessageDispatcher events reload folders, show
 * loading text or replace the selection. onConfirm ends every successful path, either by opening
 * CropActivity or by returning RESULT_OK.
 */
package com.zenmelix.box.ui.imagepicker;

import lib.core.common.adapter.BaseRecyclerAdapter;
import app.message.MessageDispatcher;
import app.message.MessageListener;
import net.calnovan.LogHelper;
import lib.common.core.toast.ToastUtils;
import corelib.common.base.app.UrlResolver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.util.file.FileUtils;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.imagepicker.crop.CropActivity;
import com.zenmelix.box.ui.imagepicker.preview.PicPreviewAcitvity;
import com.zenmelix.box.ui.imagepicker.preview.VideoPreviewActivity2;
import com.sy77.app.home.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as a MessageListener in initData and unregisters in releaseResources, so
 * onMessage is only active between those calls.
 */
public class PickerActivity extends BaseActivity implements MessageListener {
    private ImageView backBtn;
    private TextView folderNameTv;
    private TextView confirmBtn;
    private RecyclerView dirRecycler;
    private RecyclerView picRecycler;
    private AlbumAdapter dirAdapter;
    private PickerAdapter picAdapter;
    /**
     * Folders shown in the folder list. groupIndex indexes into this list and must stay within its
     * bounds whenever groups is read.
     */
    private List<ImageFolder> groups;
    private int groupIndex;
    private View dirBgView;
    private RelativeLayout bottomLayout;
    /**
     * Set to true by updateConfirmState. The folder-title click reads it to decide whether to
     * recount selections per folder.
     */
    private boolean multiSelect;
    private TextView refreshBtn;
    private LinearLayout cropLayout;
    private ImageView cropIcon;
    private TextView perTitle;
    private TextView perContent;
    private LinearLayout perLayout;
    private CameraCapture takePhotoHelper;
    /**
     * Set after a capture succeeds. Message types 21 and 23 read it to drop the selection that the
     * capture added, then reset it.
     */
    private boolean hasNewTake;
    private LoadingOverlay loadingDialog;
    private ImagePermissionHelper permissionHelper;
    /**
     * The selected state of cropLayout is the crop switch that onConfirm reads for pick types 3
     * and 4; the icon is swapped to match it.
     */
    private void toggleCrop(View v){
        if(cropLayout.isSelected()) {
            cropLayout.setSelected(false);
            cropIcon.setBackgroundResource(R.drawable.icon_crop_off);
        } else {
            cropLayout.setSelected(true);
            cropIcon.setBackgroundResource(R.drawable.icon_crop_on);
        }
    }

    private void takePhotoWithPermission(){
        // Uses request kind 2 with the camera permission tip, whereas initEvents uses kind 1. Only
        // onGranted starts capture; a denial or close just hides and clears the tip panel and
        // leaves the page open.
        permissionHelper.start(2, new ImagePermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                perLayout.setVisibility(View.GONE);
                perTitle.setText("");
                perContent.setText("");
                takeMedia();
            }
            @Override
            public void onDenied(boolean b) {
                perLayout.setVisibility(View.GONE);
                perTitle.setText("");
                perContent.setText("");
            }

            @Override
            public void onRequesting() {
                perLayout.setVisibility(View.VISIBLE);
                perTitle.setText(PickerManager.getInstance().getCameraPermission().pageTip.title);
                perContent.setText(PickerManager.getInstance().getCameraPermission().pageTip.content);
            }
            @Override
            public void onClose() {
                perLayout.setVisibility(View.GONE);
                perTitle.setText("");
                perContent.setText("");
            }
        });
    }

    private boolean checkItemLimit(ImageItem item){
        // Rejects an item before it is selected, showing a toast and returning false; single-image
        // mode calls it before confirming.
        int maxSize = PickerManager.getInstance().getImageBean().limitLength;
        // limitLength is compared with width and also with height. A limit of 0 or below turns
        // the check off.
        if(maxSize > 0 && (maxSize < item.width || maxSize < item.height)) {
            ToastUtils.getInstance().show("图片尺寸过大，不支持上传", 0);
            return false;
        }
        // limitKb is in kilobytes, and the file size is compared in bytes. For example, limitKb
        // 2048 rejects files over 2,097,152 bytes, and the tip shows 2048 / 1024.0 as 2.0M.
        maxSize = PickerManager.getInstance().getImageBean().limitKb;
        if(maxSize > 0 && FileUtils.getFileSize(item.path) > maxSize * 1024){
            String tip = String.format("图片超过%.1fM，不支持上传", maxSize / 1024.0);
            ToastUtils.getInstance().show(tip, 0);
            return false;
        }
        return true;
    }

    /**
     * Creates the capture helper lazily and keeps it, because onActivityResult forwards every
     * result to the same instance.
     */
    private CameraCapture getTakeHelper(){
        if(takePhotoHelper == null) {
            takePhotoHelper = new CameraCapture(this, new CameraCapture.Callback() {
                @Override
                public void onCancel() {
                    LogHelper.logError("takeCancel");
                }

                @Override
                public void onSuccess(String s) {
                    // A successful capture adds one item to the shared selection, with id 1 in
                    // image mode or id 2 otherwise. It then confirms at once, so the captured file
                    // goes straight to crop or to the caller.
                    LogHelper.logError("takeSuccess:"+s);
                    if(PickerManager.getInstance().isImageMode()){
                        long pictureTime = System.currentTimeMillis() / 1000L;
                        ImageItem item = new ImageItem();
                        item.path = s;
                        item.id = 1;
                        PickerManager.getInstance().addSelected(item);
                    } else {
                        ImageItem item = new ImageItem();
                        item.path = s;
                        item.id = 2;
                        PickerManager.getInstance().addSelected(item);
                    }
                    hasNewTake = true;
                    onConfirm();
                }

                @Override
                public void onError(String s) {
                    LogHelper.logError("takeFail:"+s);
                }
            });
        }
        return takePhotoHelper;
    }

    private void onRefreshClick(View view){
        openPreviewAll();
    }

    /**
     * Releases the loader before fetching albums for the current mode. If the loader returns null,
     * the overlay stays up and groups is left unchanged; the type 20 message handler also hides
     * the overlay and fills groups.
     */
    private void loadMediaGroups(){
        showLoading("");
        MediaAlbumLoader.getInstance().release();
        List<ImageFolder> albums = null;
        if(PickerManager.getInstance().isImageMode()){
            albums = MediaAlbumLoader.getInstance().getPictureAlbums();
        } else {
            albums = MediaAlbumLoader.getInstance().getVideoAlbums();
        }
        if(albums != null) {
            hideLoading();
            groups = new ArrayList<>();
            groups.addAll(albums);
            groupIndex = 0;
            // groupIndex is reset to 0 first, because refreshGroupView reads
            // groups.get(groupIndex).
            refreshGroupView();
        }
    }

    private void onConfirmClick(View view){
        onConfirm();
    }

    /**
     * Needs groups to be non-empty and groupIndex in range. With fewer than 6 folders the list
     * wraps its content; with 6 or more it is capped at 360dp and scrolls.
     */
    private void refreshGroupView(){
        if(groups != null && groups.size() < 6){
            dirRecycler.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            dirRecycler.getLayoutParams().height = UrlResolver.dpToPx(360.0F);
        }
        dirAdapter.setItems(groups);
        folderNameTv.setVisibility(View.VISIBLE);
        folderNameTv.setText(groups.get(groupIndex).folderName);
        folderNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.icon_picker_down), null);
        // When the camera is shown, an item with id 4 is put at index 0 of each folder. The grid
        // click handler treats position 0 as the camera slot.
        if(PickerManager.getInstance().isShowCamera()){
            for(ImageFolder f : groups){
                ImageItem im = new ImageItem();
                im.id = 4;
                f.images.add(0, im);
            }
        }
        LogHelper.logError("size:"+groups.get(groupIndex).images.size());
        picAdapter.setItems(groups.get(groupIndex).images);
    }

    /**
     * Video mode passes limitTime through. A takeVideoQuality of 3 is sent as 0, while any other
     * value is passed unchanged.
     */
    private void takeMedia(){
        if(PickerManager.getInstance().isImageMode()){
            getTakeHelper().startImageCapture();
        } else {
            int takeQuality = PickerManager.getInstance().getVideoBean().takeVideoQuality;
            if(takeQuality == 3){
                takeQuality = 0;
            }
            getTakeHelper().startVideoCapture(PickerManager.getInstance().getVideoBean().limitTime, takeQuality);
        }
    }

    /**
     * Request codes 556 (images) and 557 (videos) are the ones onActivityResult waits for. With
     * the camera slot shown, adapter position 3 is sent as index 2, which offsets the slot at
     * position 0.
     */
    private void openPreview(int position){
        Bundle bb = new Bundle();
        if(PickerManager.getInstance().isShowCamera()){
            bb.putInt("index", position - 1);
        }else {
            bb.putInt("index", position);
        }
        bb.putInt("groupIndex", groupIndex);
        if(PickerManager.getInstance().isImageMode()){
            ActivityTransitions.startActivityForResultWithAnim(this, PicPreviewAcitvity.class,
                    556, 1, bb);
        } else {
            ActivityTransitions.startActivityForResultWithAnim(this, VideoPreviewActivity2.class,
                    557, 1, bb);
        }
    }

    /**
     * Sends groupIndex -1 with index 0 instead of a folder position, using the same request codes
     * as openPreview.
     */
    private void openPreviewAll(){
        Bundle bb = new Bundle();
        bb.putInt("index", 0);
        bb.putInt("groupIndex", -1);
        if(PickerManager.getInstance().isImageMode()){
            ActivityTransitions.startActivityForResultWithAnim(this, PicPreviewAcitvity.class,
                    556, 1, bb);
        } else {
            ActivityTransitions.startActivityForResultWithAnim(this, VideoPreviewActivity2.class,
                    557, 1, bb);
        }
    }

    /**
     * Tapping the folder that is already open does nothing. Otherwise the dropdown is hidden, the
     * title and arrow are reset, and the grid is pointed at the new folder's images.
     */
    private void selectGroup(int position){
        if(position != groupIndex) {
            dirBgView.setVisibility(View.INVISIBLE);
            String name = groups.get(position).folderName;
            folderNameTv.setText(name);
            folderNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.icon_picker_down), null);
            groupIndex = position;
            picAdapter.setItems(groups.get(groupIndex).images);
        }
    }

    @Override
    public void onMessage(int type, int arg, int msgId, Object obj) {
        // Types 20 and 201 carry in arg which media kind they concern: 1 is acted on only in image
        // mode and 2 only in video mode.
        switch (type){
            case 21:
            case 23:
                if(hasNewTake){
                    hasNewTake = false;
                    PickerManager.getInstance().clearSelection();
                }
                break;
            case 22:
                // Replaces the whole selection with one item built from obj's string, then
                // finishes with RESULT_OK without going through onConfirm.
                String path = obj.toString();
                PickerManager.getInstance().clearSelection();
                ImageItem item = new ImageItem();
                item.id = 1;
                item.path = path;
                PickerManager.getInstance().addSelected(item);
                setResult(RESULT_OK);
                finishPage();
                break;
            case 20:
                // Rebuilds the folders from copies of the loader's lists. Selection flags and
                // per-folder counts are then set on these copies from PickerManager, after files
                // that no longer exist are dropped from the selection.
                List<ImageFolder> tmp = null;
                if(PickerManager.getInstance().isImageMode()){
                    if(arg == 1){
                        tmp = MediaAlbumLoader.getInstance().getPictureAlbums();
                    }
                } else {
                    if(arg == 2){
                        tmp = MediaAlbumLoader.getInstance().getVideoAlbums();
                    }
                }
                List<ImageFolder> ff = new ArrayList<>();
                // A message for the other media kind leaves tmp null, and the handler returns
                // without touching the view.
                if(tmp == null){
                    return;
                }
                for(ImageFolder f : tmp){
                    ff.add(f.copy());
                }
                PickerManager.getInstance().removeMissingFiles();
                if(PickerManager.getInstance().getSelectedCount() > 0){
                    for(ImageFolder f : ff){
                        int count = 0;
                        for(ImageItem tii : f.images){
                            if(PickerManager.getInstance().isSelected(tii)){
                                tii.selected = true;
                                count++;
                            }
                        }
                        f.selectedCount = count;
                    }
                }
                int index = 0;
                // Keeps the user on the same folder across a reload by matching names without
                // regard to case. For example, if "Camera" was open and the new list has "camera"
                // at position 2, groupIndex becomes 2; if there is no match, it falls back to 0.
                String curName = "";
                if(groups != null && groups.size() > 0){
                    curName = groups.get(groupIndex).folderName.toLowerCase(Locale.getDefault());
                }
                if(!TextUtils.isEmpty(curName)) {
                    for(int i = 0; i < ff.size(); i++){
                        ImageFolder f = ff.get(i);
                        if(curName.equals(f.folderName.toLowerCase(Locale.getDefault()))){
                            index = i;
                            break;
                        }
                    }
                }
                // groupIndex is set before groups is replaced, and refreshGroupView runs last
                // because it reads both.
                groupIndex = index;
                updateConfirmState();
                groups = ff;
                hideLoading();
                refreshGroupView();
                break;
            case 201:
                if(PickerManager.getInstance().isImageMode()){
                    if(arg == 1){
                        showLoading("图片数据刷新中...");
                    }
                } else {
                    if(arg == 2){
                        showLoading("视频数据刷新中...");
                    }
                }
                break;
        }
    }

    @Override
    public void initView() {
        WindowHelper.setStatusBarColor(this, -1);
        perLayout = findViewById(R.id.perLL);
        perTitle = findViewById(R.id.perTitle);
        perContent = findViewById(R.id.perContent);

        perLayout.setVisibility(View.GONE);

        backBtn = findViewById(R.id.backBtn);
        folderNameTv = findViewById(R.id.folderNameTv);
        confirmBtn = findViewById(R.id.confirmBtn);
        dirBgView = findViewById(R.id.dirBgRL);
        bottomLayout = findViewById(R.id.bottomRL);
        // In single-image mode a grid tap confirms directly, so the bottom bar with its confirm
        // and preview-all buttons is hidden.
        if(PickerManager.getInstance().isImageMode() && PickerManager.getInstance().getMaxCount() == 1) {
            bottomLayout.setVisibility(View.GONE);
        }
        dirRecycler = findViewById(R.id.dirRecyclerView);
        dirRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        dirAdapter = new AlbumAdapter(R.layout.view_dir_item);
        dirRecycler.setAdapter(dirAdapter);
        picRecycler = findViewById(R.id.picRecyclerView);
        picRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(),
                PickerManager.getInstance().getColumnCount()));
        picAdapter = new PickerAdapter(this, null);
        picRecycler.setAdapter(picAdapter);
        dirBgView.setVisibility(View.INVISIBLE);
        folderNameTv.setVisibility(View.INVISIBLE);
        new Handler(getMainLooper());
                cropLayout = findViewById(R.id.cropLL);
                cropIcon = findViewById(R.id.cropImage);
                refreshBtn = findViewById(R.id.refreshMedia);
                refreshBtn.setOnClickListener(v -> onRefreshClick(v));
            cropLayout.setOnClickListener(v -> toggleCrop(v));
            // The crop switch appears only for pick types 3 and 4 and starts off. Types 1 and 2
            // always crop in onConfirm, so they show no switch.
            int pickType = PickerManager.getInstance().getPickType();
            if (pickType == 3 || pickType == 4) {
                cropLayout.setSelected(false);
                cropIcon.setBackgroundResource(R.drawable.icon_crop_off);
                cropLayout.setVisibility(View.VISIBLE);
            } else {
                cropLayout.setVisibility(View.INVISIBLE);
            }
            confirmBtn.setOnClickListener(v -> onConfirmClick(v));

        folderNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groups != null) {
                    if (dirBgView.getVisibility() != View.VISIBLE) {
                        // Before the folder list opens, each folder's selectedCount is recomputed
                        // from its items' selected flags, so that the list shows current counts.
                        if (multiSelect) {
                            for (ImageFolder f : groups) {
                                int count = 0;
                                for (ImageItem tii : f.images) {
                                    if (tii.selected) {
                                        count++;
                                    }
                                }
                                f.selectedCount = count;
                            }
                        }
                        dirAdapter.notifyDataSetChanged();
                        dirBgView.setVisibility(View.VISIBLE);
                        folderNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.icon_picker_up), null);
                    } else {
                        dirBgView.setVisibility(View.GONE);
                        folderNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.icon_picker_down), null);
                    }
                }
            }
        });
        dirAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                selectGroup(position);
            }
        });
        dirBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dirBgView.getVisibility() == View.VISIBLE) {
                    dirBgView.setVisibility(View.GONE);
                    folderNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.drawable.icon_picker_down), null);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPage();
            }
        });
        // Sets the confirm button and bar to match any selection that already exists before the
        // grid is filled.
        updateConfirmState();
        picAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                // Position 0 is the camera slot when the camera is shown. Capture is refused with
                // a toast once the selection count has reached getMaxCount, and the message names
                // pictures or videos by mode.
                if(position == 0 && PickerManager.getInstance().isShowCamera()){
                    if(PickerManager.getInstance().getSelectedCount() >= PickerManager.getInstance().getMaxCount()){
                        if(PickerManager.getInstance().isImageMode()) {
                            ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "张图片", 0);
                        } else {
                            ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "个视频", 0);
                        }
                    } else {
                        takePhotoWithPermission();
                    }
                    return;
                }
                // Single-image mode skips the preview: the tapped item is size-checked, marked,
                // added to the selection and confirmed. If it fails checkItemLimit, nothing is
                // selected.
                if(PickerManager.getInstance().isImageMode() && PickerManager.getInstance().getMaxCount() == 1){
                    ImageItem item = groups.get(groupIndex).images.get(position);
                    if(checkItemLimit(item)) {
                        item.selected = true;
                        PickerManager.getInstance().addSelected(item);
                        onConfirm();
                    }
                    return;
                }
                openPreview(position);
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {
        // Creates the overlay and permission helper here and registers for dispatcher messages;
        // initEvents relies on permissionHelper being set by this point.
        loadingDialog = new LoadingOverlay(this);
        MessageDispatcher.getInstance().addListener(this);
        permissionHelper = new ImagePermissionHelper(this);
        // screenWidth is set from the display width.
        GlobalSettings.screenWidth = getResources().getDisplayMetrics().widthPixels;
        LogHelper.logError(GlobalSettings.screenWidth);
    }

    @Override
    public void handleBack() {
        setResult(RESULT_CANCELED);
        finishPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the capture helper first, whatever the request code, so
        // that capture callbacks can fire.
        getTakeHelper().onActivityResult(requestCode, resultCode, data);
        if(requestCode == 556 || requestCode == 557) {
            // When the preview returns RESULT_OK, the preview confirmed the pick. Otherwise a
            // dataChange extra of true means the selection changed there.
            if(resultCode == RESULT_OK){
                onConfirm();
            } else if(data != null) {
                boolean refresh = data.getBooleanExtra("dataChange", false);
                if(refresh) {
                    // Resyncs the selected flag of every item in the visible grid against
                    // PickerManager. It then stores the count on the current folder and refreshes
                    // the grid and confirm button.
                    List<ImageItem> curList = picAdapter.getItems();
                    int count = 0;
                    if(curList != null){
                        for(ImageItem item : curList){
                            if(PickerManager.getInstance().isSelected(item)){
                                count++;
                                item.selected = true;
                            } else {
                                item.selected = false;
                            }
                        }
                    }
                    groups.get(groupIndex).selectedCount = count;
                    picAdapter.notifyDataSetChanged();
                    updateConfirmState();
                }
            }
        }
    }

    @Override
    public void releaseResources() {
        // Hides the overlay, empties the folder list, stops receiving dispatcher messages and
        // clears the loader's album data.
        if(loadingDialog != null){
            loadingDialog.hide();
        }
        if(groups != null){
            groups.clear();
        }
        MessageDispatcher.getInstance().removeListener(this);
        MediaAlbumLoader.getInstance().clearAlbums();
    }

    @Override
    public void finishPage() {
        ActivityTransitions.finishWithAnim(this, 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_imagepicker;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void initEvents() {
        // Closes the page straight away unless PickerManager reports it was launched, and does so
        // before any permission request.
        if(!PickerManager.getInstance().isLaunched()){
            finishPage();
            return;
        }
        // Uses the storage permission tip. Folders load only in onGranted, and closing the prompt
        // closes the whole picker, unlike the camera request.
        permissionHelper.start(1, new ImagePermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                perLayout.setVisibility(View.GONE);
                perTitle.setText("");
                perContent.setText("");
                loadMediaGroups();
            }
            @Override
            public void onDenied(boolean b) {
                perLayout.setVisibility(View.GONE);
                perTitle.setText("");
                perContent.setText("");
            }

            @Override
            public void onRequesting() {
                perLayout.setVisibility(View.VISIBLE);
                perTitle.setText(PickerManager.getInstance().getSdPermission().pageTip.title);
                perContent.setText(PickerManager.getInstance().getSdPermission().pageTip.content);
            }
            @Override
            public void onClose() {
                finishPage();
            }
        });
    }

    @Override
    public void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.hide();
        }
    }

    @Override
    public void showLoading(String tip) {
        // Creates the overlay if it is missing, so showLoading works even when initData has not
        // created it yet.
        if(loadingDialog == null){
            loadingDialog = new LoadingOverlay(this);
        }
        loadingDialog.show(tip, true, true);
    }

    public void updateConfirmState(){
        // With a selection, the bar is opaque and both buttons respond; for example, 2 selected
        // with a maximum of 9 shows "(2/9)". With none, the bar drops to 0.3 alpha and the buttons
        // stop responding to clicks.
        multiSelect = true;
        if(PickerManager.getInstance().getSelectedCount() > 0){
            bottomLayout.setAlpha(1.0f);
            confirmBtn.setClickable(true);
            refreshBtn.setClickable(true);
            confirmBtn.setText(String.format(Locale.getDefault(), "确定 (%d/%d)", PickerManager.getInstance().getSelectedCount(), PickerManager.getInstance().getMaxCount()));
        } else {
            confirmBtn.setClickable(false);
            refreshBtn.setClickable(false);
            confirmBtn.setText("确定");
            bottomLayout.setAlpha(0.3f);
        }
    }

    public void onConfirm(){
        LogHelper.logError("clickConfirm");
        // Pick types 1 and 2 always crop, while 3 and 4 crop only when the crop switch is on.
        // keepRate is true for 1 and 3. For example, type 4 with the switch on crops with keepRate
        // false, and type 3 with the switch off returns RESULT_OK.
        int pickType = PickerManager.getInstance().getPickType();
        if(pickType == 1 || pickType == 2 || ((pickType == 3 || pickType == 4) && cropLayout.isSelected())){
            Bundle bb = new Bundle();
            // Needs at least one selected item, and only the first selected path is sent to
            // cropping.
            bb.putString("picPath", PickerManager.getInstance().getSelectedList().get(0).path);
            bb.putBoolean("keepRate", pickType == 1 || pickType == 3);
            ActivityTransitions.startActivityWithAnim(this, CropActivity.class, 1, bb);
        } else {
            setResult(RESULT_OK);
            finishPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the permission helper, guarded because that helper is created in
        // initData.
        if(permissionHelper != null) {
            permissionHelper.onResume();
        }
    }
}
