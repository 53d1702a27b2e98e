/*
 * Lets the user select a region of an image and returns that region as a saved file. The first
 * time the window gains focus, the image at the intent's path is loaded, fitted inside the
 * container, and passed to the crop view with a starting selection. resizeBitmap stores the scale
 * and offsets of that fit, and getCroppedImage later uses them to map the crop view's rectangle
 * back to bitmap pixels. Confirming saves the region as a JPEG in a temp folder and posts its path
 * through MessageDispatcher. Both buttons end in finishPage, which recycles the bitmap.
 */
package com.zenmelix.box.ui.imagepicker.crop;

import app.message.MessageDispatcher;
import app.util.ImageUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.base.BaseActivity;
import com.sy77.app.home.R;

import java.io.File;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeButton;
    private ImageView okButton;
    private ViewCrop cropView;
    private Bitmap bitmap;
    private RelativeLayout imageContainer;
    private String picPath;
    /**
     * The scaled size is the bitmap's size as drawn in the container, in view pixels.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * The offsets are the image's margin inside the container; resizeBitmap always sets one of
     * them to zero.
     */
    private int offsetX;
    private int offsetY;
    //缩放后的图片相对于原图大小缩放得比例
    private float scaleRate;
    /**
     * Read from the intent; when true the starting selection is a square.
     */
    private boolean keepRate;
    /**
     * Builds a new name from the current millisecond time under XSWFile/temp and creates the
     * directories if needed; the file itself is not created here.
     */
    private File createTempFile(Context context) {
        String appContentPath = context.getExternalFilesDir("XSWFile").getAbsolutePath();
        String tempPath = appContentPath + File.separator + "temp";
        File fileTemp = new File(tempPath);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        return new File(fileTemp, "pic_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 初始化裁剪区域
     */
    private void cropPicture() {
        if (bitmap != null) {
            // Must run first because the rectangles below depend on the offsets and scaled size.
            // It reads the container's measured size, so it only works after layout.
            resizeBitmap();
            int viewLeft = offsetX;
            int viewRight = viewLeft + scaledWidth;
            int viewTop = offsetY;
            int viewBottom = viewTop + scaledHeight;
            final Rect displayRect = new Rect(viewLeft, viewTop, viewRight, viewBottom);
            Rect cropRect;
            if (keepRate) {
                // The square's side is the shorter scaled side, centred along the longer one. For
                // a 1000x500 display at offset (0,500), this gives (250,500)-(750,1000).
                if (scaledWidth > scaledHeight) {
                    int left = offsetX + (scaledWidth - scaledHeight) / 2;
                    int top = offsetY;
                    int right = offsetX + (scaledWidth + scaledHeight) / 2;
                    int bottom = offsetY + scaledHeight;
                    cropRect = new Rect(left, top, right, bottom);
                } else {
                    int left = offsetX;
                    int top = offsetY + (scaledHeight - scaledWidth) / 2;
                    int right = offsetX + scaledWidth;
                    int bottom = offsetY + (scaledHeight + scaledWidth) / 2;
                    cropRect = new Rect(left, top, right, bottom);
                }
            } else {
                // Without keepRate, the whole displayed image starts selected.
                cropRect = new Rect(displayRect);
            }

            cropView.setup(false, keepRate, this, bitmap, displayRect, cropRect);
        } else {
            Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap getCroppedImage(Rect rect) {
        float left = rect.left;
        float top = rect.top;
        float width = rect.width();
        float height = rect.height();
        // Maps view coordinates back to the bitmap by subtracting the offset and dividing by
        // scaleRate. With scaleRate 0.5, offsetY 500 and a crop of (250,500,750,1000), this gives
        // x=500, y=0, w=h=1000.
        int x = (int) ((left - offsetX) / scaleRate);
        int y = (int) ((top - offsetY) / scaleRate);
        int w = (int) ((width) / scaleRate);
        int h = (int) (height / scaleRate);
        // RGB_565 has no alpha channel, so the saved crop is opaque.
        Bitmap cropped = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cropped);
        Rect srcRect = new Rect(x, y, x + w, y + h);
        RectF dstRect = new RectF(0, 0, w, h);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return cropped;
    }

    private void resizeBitmap() {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        int viewWidth = imageContainer.getWidth();
        int viewHeight = imageContainer.getHeight();
        double viewRate = viewHeight * 1.0 / viewWidth;
        double bRate = bHeight * 1.0 / bWidth;
        // A container proportionally taller than the image fits by width. For example, a 2000x1000
        // bitmap in a 1000x1500 container gives scaleRate 0.5, size 1000x500 and offsetY 500.
        if (viewRate > bRate) {
            scaleRate = viewWidth * 1.0f / bWidth;
            scaledHeight = (int) (bHeight * scaleRate);
            scaledWidth = viewWidth;
            offsetX = 0;
            offsetY = (viewHeight - scaledHeight) / 2;
        } else {
            scaleRate = viewHeight * 1.0f / bHeight;
            scaledWidth = (int) (bWidth * scaleRate);
            scaledHeight = viewHeight;
            offsetX = (viewWidth - scaledWidth) / 2;
            offsetY = 0;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    public void initView() {
        //设置状态栏颜色
        WindowHelper.setStatusBarColor(this, Color.WHITE);
        imageContainer = findViewById(R.id.imageRL);
        cropView = findViewById(R.id.viewCrop);
        closeButton = findViewById(R.id.fork);
        okButton = findViewById(R.id.ok);

        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle arguments) {
        picPath = getIntent().getStringExtra("picPath");
        keepRate = getIntent().getBooleanExtra("keepRate", false);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void handleBack() {
        // Posts code 21 with an empty payload before closing.
        MessageDispatcher.getInstance().post(21, 0, 0, "");
        finishPage();
    }

    @Override
    public void finishPage() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        ActivityTransitions.finishWithAnim(this, 1);
    }

    @Override
    public void releaseResources() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fork) {
            handleBack();
        } else if (id == R.id.ok) {
            // With no bitmap loaded, code 23 is posted and nothing is saved.
            if (bitmap == null) {
                MessageDispatcher.getInstance().post(23, 0, 0, "");
            } else {
                Rect cropRect = cropView.getCropRect();
                Bitmap croppedImage = getCroppedImage(cropRect);
                String absolutePath = createTempFile(getApplicationContext()).getAbsolutePath();
                String path = ImageUtils.saveBitmap(absolutePath, croppedImage, Bitmap.CompressFormat.JPEG);
                MessageDispatcher.getInstance().post(22, 0, 0, path);
            }
            finishPage();
        }
    }

    //获得焦点且尚未加载图片时，加载图片并初始化裁剪
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loads only while bitmap is null, so later focus changes don't reload. If loading returns
        // null, cropPicture shows a toast and the next focus gain tries again.
        if (hasFocus && bitmap == null) {
            bitmap = ImageUtils.loadBitmap(picPath);
            cropPicture();
        }
    }
}
