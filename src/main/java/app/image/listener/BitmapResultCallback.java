package app.image.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 生命周期回调接口
 *
 */
public interface BitmapResultCallback {

	/**
	 * Same failure callback as LoadListener; completion delivers a Bitmap instead of bytes.
	 */
	void onLoadFailed(String imageUri, View view, String error);

	void onLoadComplete(String imageUri, View view, Bitmap bitmap);

}
