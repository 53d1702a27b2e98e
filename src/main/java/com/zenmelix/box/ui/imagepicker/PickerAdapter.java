package com.zenmelix.box.ui.imagepicker;

import corelib.common.base.app.UrlResolver;
import lib.core.common.adapter.BaseRecyclerAdapter;
import lib.core.common.adapter.ItemTypeDelegate;
import lib.core.common.adapter.RecyclerViewHolder;
import app.image.ImageLoader;
import app.image.listener.BitmapResultCallback;
import lib.common.core.toast.ToastUtils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.util.file.FileUtils;
import com.sy77.app.home.R;

import java.util.List;
import java.util.Locale;

/**
 * Grid of picker cells. The item id is the view type: 1 is an image, 2 is a video, 4 is the
 * capture cell.
 */
public class PickerAdapter extends BaseRecyclerAdapter<ImageItem, RecyclerViewHolder> {

    private PickerActivity activity;
    private int itemHeight;

    public PickerAdapter(PickerActivity activity, @Nullable List<ImageItem> data) {
        super(data);
        this.activity = activity;
        setMultiTypeDelegate(new ItemTypeDelegate<ImageItem>() {
            @Override
            protected int getItemType(ImageItem item) {
                return item.id;
            }
        });
        // 1 = image, 2 = video, 4 = take photo/video cell
        getMultiTypeDelegate().registerItemType(1, R.layout.view_pic_item);
        getMultiTypeDelegate().registerItemType(2, R.layout.view_video_item);
        getMultiTypeDelegate().registerItemType(4, R.layout.view_takephoto_item);
        // cell size: screen dimension minus the 2dp gaps between columns, split across columns
        itemHeight = (GlobalSettings.screenWidth - (PickerManager.getInstance().getColumnCount() + 1) * UrlResolver.dpToPx(2.0F)) / PickerManager.getInstance().getColumnCount() ;
    }

    /**
     * The cell height is set on every bind because recycled holders may carry a layout from
     * another size.
     */
    @Override
    protected void convert(RecyclerViewHolder holder, ImageItem item, int position) {
        switch (item.id) {
            case 1:
                RelativeLayout picRl = (RelativeLayout) holder.getView(R.id.picRL);
                picRl.getLayoutParams().height = itemHeight;
                // The check is on the path suffix only, so a name ending in "gif" gets the flag
                // whatever its real content.
                holder.setVisibility(R.id.gifFlag, item.path.endsWith("gif") ? View.VISIBLE : View.INVISIBLE);
                ImageView imageView = (ImageView) holder.getView(R.id.image);
                ImageLoader.displayResized(item.path, imageView, itemHeight, item.orientation, new BitmapResultCallback() {
                    @Override
                    public void onLoadFailed(String targetUrl, View referView, String errMsg) {

                    }

                    @Override
                    public void onLoadComplete(String targetUrl, View referView, Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

                holder.getView(R.id.selecteRL).setOnClickListener(view -> onImageClick(item, holder, view));

                if (item.selected) {
                    if (PickerManager.getInstance().getMaxCount() > 1) {
                        holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_more);
                        holder.setText(R.id.selectedCount, PickerManager.getInstance().getSelectedNumber(item));
                    } else {
                        holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_single);
                        holder.setText(R.id.selectedCount, "");
                    }
                } else {
                    holder.setText(R.id.selectedCount, "");
                    holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_unselected);
                }

                // Single-pick image mode hides the select control, so there is no checkbox for one
                // image.
                if (PickerManager.getInstance().isImageMode() && PickerManager.getInstance().getMaxCount() == 1) {
                    holder.setVisibility(R.id.selecteRL, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.selecteRL, View.VISIBLE);
                }
                break;
            case 2:
                RelativeLayout videoRl = (RelativeLayout) holder.getView(R.id.videoRL);
                videoRl.getLayoutParams().height = itemHeight;
                ImageView thumbView = (ImageView) holder.getView(R.id.image);
                ImageLoader.displayVideoFrame(item.path, thumbView, itemHeight, new BitmapResultCallback() {
                    @Override
                    public void onLoadComplete(String targetUrl, View referView, Bitmap bitmap) {
                        if (bitmap != null) {
                            thumbView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(String targetUrl, View referView, String errMsg) {

                    }
                });

                // duration is divided by 1000 and shown as the clip length; the same value is
                // checked against limitTime below, so both treat it as milliseconds.
                holder.setText(R.id.duration, formatDuration(item.duration / 1000));

                holder.getView(R.id.selecteRL).setOnClickListener(view -> onVideoClick(item, holder, view));
                if (item.selected) {
                    if (PickerManager.getInstance().getMaxCount() > 1) {
                        holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_more);
                        holder.setText(R.id.selectedCount, PickerManager.getInstance().getSelectedNumber(item));
                    } else {
                        holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_single);
                        holder.setText(R.id.selectedCount, "");
                    }
                } else {
                    holder.setText(R.id.selectedCount, "");
                    holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_unselected);
                }
                break;
            case 4:
                RelativeLayout takeRl = (RelativeLayout) holder.getView(R.id.takePhotoRL);
                takeRl.getLayoutParams().height = itemHeight;
                if (PickerManager.getInstance().isImageMode()) {
                    holder.setText(R.id.takePhoto, "拍摄照片");
                } else {
                    holder.setText(R.id.takePhoto, "拍摄视频");
                }
                break;
        }
    }

    /**
     * Deselecting refreshes the whole list, because removing one entry renumbers every later
     * selected cell.
     */
    private void onVideoClick(ImageItem item, RecyclerViewHolder holder, View view) {
        if (item.selected) {
            item.selected = false;
            PickerManager.getInstance().removeSelected(item);
            activity.updateConfirmState();
            notifyDataSetChanged();
        } else {
            // The count check comes first, so a full selection reports the limit even for a file
            // that would fail the size checks too.
            if (PickerManager.getInstance().getSelectedCount() >= PickerManager.getInstance().getMaxCount()) {
                ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "个视频", 0);
                return;
            }
            if (PickerManager.getInstance().getVideoBean().limitTime > 0 && item.duration / 1000 > PickerManager.getInstance().getVideoBean().limitTime) {
                ToastUtils.getInstance().show("视频超过" + PickerManager.getInstance().getVideoBean().limitTime + "秒，不支持上传", 0);
                return;
            }
            // A limit of 0 or less turns the check off. A file is rejected when width or height
            // is above the limit.
            if (PickerManager.getInstance().getVideoBean().limitLength > 0 &&
                    (PickerManager.getInstance().getVideoBean().limitLength < item.width
                            || PickerManager.getInstance().getVideoBean().limitLength < item.height)) {
                ToastUtils.getInstance().show("视频尺寸过大，不支持上传\n", 0);
                return;
            }
            // limitKb is compared in bytes: a limit of 2048 means 2,097,152 bytes and is shown as
            // "2.0M".
            if (PickerManager.getInstance().getVideoBean().limitKb > 0 && FileUtils.getFileSize(item.path) > PickerManager.getInstance().getVideoBean().limitKb * 1024) {
                ToastUtils.getInstance().show(String.format("视频超过%.1fM，不支持上传", PickerManager.getInstance().getVideoBean().limitKb / 1024.0), 0);
                return;
            }
            item.selected = true;
            PickerManager.getInstance().addSelected(item);
            if (PickerManager.getInstance().getMaxCount() > 1) {
                holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_more);
                holder.setText(R.id.selectedCount, PickerManager.getInstance().getSelectedNumber(item));
            } else {
                holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_single);
                holder.setText(R.id.selectedCount, "");
            }
            activity.updateConfirmState();
        }
    }

    private void onImageClick(ImageItem item, RecyclerViewHolder holder, View view) {
        if (item.selected) {
            item.selected = false;
            PickerManager.getInstance().removeSelected(item);
            activity.updateConfirmState();
            notifyDataSetChanged();
        } else {
            if (PickerManager.getInstance().getSelectedCount() >= PickerManager.getInstance().getMaxCount()) {
                ToastUtils.getInstance().show("最多只能选择" + PickerManager.getInstance().getMaxCount() + "张图片", 0);
                return;
            }
            int limitLength = PickerManager.getInstance().getImageBean().limitLength;
            if (limitLength > 0 && (limitLength < item.width || limitLength < item.height)) {
                ToastUtils.getInstance().show("图片尺寸过大，不支持上传", 0);
                return;
            }
            int limitKb = PickerManager.getInstance().getImageBean().limitKb;
            // Same byte test as for video. limitKb * 1024 is int arithmetic and overflows above
            // about 2,097,151 KB.
            if (limitKb > 0 && FileUtils.getFileSize(item.path) > limitKb * 1024) {
                ToastUtils.getInstance().show(String.format("图片超过%.1fM，不支持上传", limitKb / 1024.0), 0);
                return;
            }
            item.selected = true;
            PickerManager.getInstance().addSelected(item);
            if (PickerManager.getInstance().getMaxCount() > 1) {
                holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_more);
                holder.setText(R.id.selectedCount, PickerManager.getInstance().getSelectedNumber(item));
            } else {
                holder.setImageResource(R.id.selectedCount, R.drawable.icon_picker_seleted_single);
                holder.setText(R.id.selectedCount, "");
            }
            activity.updateConfirmState();
        }
    }

    /**
     * Always zero-padded H:M:S, e.g. 3725 seconds gives "01:02:05"; hours are not capped at 24.
     */
    private String formatDuration(long durationSeconds) {
        long hours = durationSeconds / 3600;
        long minutes = (durationSeconds % 3600) / 60;
        long seconds = durationSeconds % 60;

        String hoursStr = hours > 9 ? String.valueOf(hours) : String.format(Locale.getDefault(), "0%d", hours);
        String minutesStr = minutes > 9 ? String.valueOf(minutes) : String.format(Locale.getDefault(), "0%d", minutes);
        String secondsStr = seconds > 9 ? String.valueOf(seconds) : String.format(Locale.getDefault(), "0%d", seconds);

        return String.format(Locale.getDefault(), "%s:%s:%s", hoursStr, minutesStr, secondsStr);
    }
}
