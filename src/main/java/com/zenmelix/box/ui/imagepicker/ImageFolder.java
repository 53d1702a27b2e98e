/*
 * Holds one album folder's id, name, items and selected count for the picker.
 */
package com.zenmelix.box.ui.imagepicker;

import java.util.ArrayList;

public class ImageFolder {

    public String folderId;
    public String folderName;
    public ArrayList<ImageItem> images;
    public int selectedCount;

    /**
     * 浅拷贝
     */
    public ImageFolder copy() {
        ImageFolder folder = new ImageFolder();
        folder.folderId = this.folderId;
        folder.folderName = this.folderName;
        // The copy gets its own list holding the same items, and selectedCount is not copied, so
        // it starts at 0.
        folder.images = new ArrayList<>();
        if (images != null && images.size() > 0) {
            folder.images.addAll(images);
        }
        return folder;
    }
}
