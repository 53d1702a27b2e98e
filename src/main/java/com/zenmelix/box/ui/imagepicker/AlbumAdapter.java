/*
 * Binds one album folder per list row, showing its name, an item count, a rounded cover thumbnail
 * and a badge with how many of its items are selected. When PickerManager reports that the camera
 * entry is shown, index 0 of each folder's images is skipped, both in the count and as the cover.
 */
package com.zenmelix.box.ui.imagepicker;

import lib.core.common.adapter.BaseRecyclerAdapter;
import lib.core.common.adapter.RecyclerViewHolder;

import app.image.ImageLoader;
import app.image.listener.BitmapResultCallback;
import corelib.common.base.app.UrlResolver;
import app.common.core.util.BitmapUtil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sy77.app.home.R;

public class AlbumAdapter extends BaseRecyclerAdapter<ImageFolder, RecyclerViewHolder> {

    public AlbumAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ImageFolder item, int position) {
        holder.setText(R.id.name, item.folderName);
        // With the camera shown, a folder of 6 entries displays 5.
        holder.setText(R.id.count, String.valueOf(PickerManager.getInstance().isShowCamera() ? item.images.size() - 1 : item.images.size()));
        ImageView imageView = (ImageView) holder.getView(R.id.image);
        // True when the folder has no real item to use as a cover: size 0, or size 1 with the
        // camera shown.
        boolean showCamera = PickerManager.getInstance().isShowCamera() ? item.images.size() <= 1 : item.images.size() == 0;
        if (showCamera) {
            // A flat gray fill stands in for the cover.
            imageView.setImageDrawable(new ColorDrawable(Color.parseColor("#999999")));
        } else {
            String path = PickerManager.getInstance().isShowCamera() ? item.images.get(1).path : item.images.get(0).path;
            if (PickerManager.getInstance().isImageMode()) {
                // Picture mode loads a resized copy of the file; the else branch asks for a frame
                // of a video instead. Both round the loaded bitmap's corners with an 8dp radius
                // before showing it.
                ImageLoader.displayResized(path, imageView, 200, 0, new BitmapResultCallback() {
                    // A failed load leaves the view with whatever drawable it already had.
                    @Override
                    public void onLoadFailed(String imageUrl, View view, String loadedImagePath) {

                    }

                    @Override
                    public void onLoadComplete(String url, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, UrlResolver.dpToPx(8f), 15));
                        }
                    }
                });
            } else {
                ImageLoader.displayVideoFrame(path, imageView, 200, new BitmapResultCallback() {
                    @Override
                    public void onLoadFailed(String imageUrl, View view, String loadedImagePath) {

                    }

                    @Override
                    public void onLoadComplete(String url, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, UrlResolver.dpToPx(8f), 15));
                        }
                    }
                });
            }
        }

        if (item.selectedCount > 0) {
            holder.setVisibility(R.id.selectedCount, View.VISIBLE);
            holder.setText(R.id.selectedCount, String.valueOf(item.selectedCount));
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            holder.setVisibility(R.id.selectedCount, View.INVISIBLE);
        }
    }
}
