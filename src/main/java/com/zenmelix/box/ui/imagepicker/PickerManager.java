package com.zenmelix.box.ui.imagepicker;

import com.zenmelix.box.data.bean.PermissionInfo;
import com.zenmelix.box.data.bean.PickerImageBean;
import com.zenmelix.box.data.bean.PickerVideoBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide state for one picker session: the request bean, permissions and the ordered
 * selection. A session ends when reset() drops the instance, so the next getInstance() starts with
 * an empty selection.
 */
public class PickerManager {
    private PickerImageBean imageBean;
    private PickerVideoBean videoBean;

    private boolean launched;
    private int pickType;
    private int columnCount = 3;

    private ArrayList<ImageItem> selectedList = new ArrayList<>();

    private PermissionInfo sdPermission;

    private PermissionInfo cameraPermission;

    private static PickerManager instance;

    private PickerManager() {
    }

    /**
     * Lazy creation with a re-check inside the lock, so two racing callers still get one instance.
     */
    public static PickerManager getInstance() {
        if (instance == null) {
            synchronized (PickerManager.class) {
                if (instance == null) {
                    instance = new PickerManager();
                }
            }
        }
        return instance;
    }

    public void addSelected(ImageItem item) {
        if (selectedList.contains(item)) {
            return;
        }
        selectedList.add(item);
    }

    public void removeMissingFiles() {
        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        for (int i = selectedList.size() - 1; i > -1; i--) {
            if (!new File(selectedList.get(i).path).exists()) {
                selectedList.remove(i);
            }
        }
    }

    public PermissionInfo getCameraPermission() {
        if (cameraPermission == null) {
            cameraPermission = new PermissionInfo();
            cameraPermission.cameraDefaultData();
        }
        return cameraPermission;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getPickType() {
        return pickType;
    }

    /**
     * Image settings take precedence over video; with neither set the result is 0.
     */
    public int getCompressKb() {
        if (imageBean != null) {
            return imageBean.compressKb;
        }
        if (videoBean != null) {
            return videoBean.compressKb;
        }
        return 0;
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public PickerImageBean getImageBean() {
        return imageBean;
    }

    /**
     * With neither bean set this falls back to 1, so the adapter treats the picker as
     * single-select.
     */
    public int getMaxCount() {
        if (imageBean != null) {
            return imageBean.picNumber;
        }
        if (videoBean != null) {
            return videoBean.videoNumber;
        }
        return 1;
    }

    public PermissionInfo getSdPermission() {
        if (sdPermission == null) {
            sdPermission = new PermissionInfo();
            sdPermission.sdDefaultData();
        }
        return sdPermission;
    }

    /**
     * The number is 1-based and follows selection order; an item not in the list gives "0".
     */
    public String getSelectedNumber(ImageItem item) {
        int index = selectedList.indexOf(item);
        return String.valueOf(index + 1);
    }

    public PickerVideoBean getVideoBean() {
        return videoBean;
    }

    public ArrayList<ImageItem> getSelectedList() {
        return selectedList;
    }

    public boolean isImageMode() {
        return imageBean != null;
    }

    public boolean isLaunched() {
        return launched;
    }

    public boolean isShowCamera() {
        if (imageBean != null) {
            return imageBean.showCamera == 1;
        }
        return videoBean != null && videoBean.showCamera == 1;
    }

    public boolean isSelected(ImageItem item) {
        return selectedList.contains(item);
    }

    /**
     * Positions at or past the end are ignored; a negative position is not checked.
     */
    public void removeSelectedAt(int position) {
        if (selectedList.size() > position) {
            selectedList.remove(position);
        }
    }

    /**
     * Only the static reference is cleared; callers still holding the old instance keep its state.
     */
    public void reset() {
        instance = null;
    }

    /**
     * Clears only the selection; the session (beans, permissions, launched) stays.
     */
    public void clearSelection() {
        selectedList.clear();
    }

    public void removeSelected(ImageItem item) {
        selectedList.remove(item);
    }

    /**
     * Setting image mode clears the video bean, so isImageMode() and the limit getters read one
     * mode at a time.
     */
    public PickerManager setImage(PickerImageBean bean) {
        launched = true;
        imageBean = bean;
        pickType = bean.pickType;
        sdPermission = bean.sdInfo;
        cameraPermission = bean.cameraInfo;
        videoBean = null;
        return this;
    }

    public PickerManager setVideo(PickerVideoBean bean) {
        launched = true;
        videoBean = bean;
        pickType = 0;
        sdPermission = bean.sdInfo;
        cameraPermission = bean.cameraInfo;
        imageBean = null;
        return this;
    }

}
