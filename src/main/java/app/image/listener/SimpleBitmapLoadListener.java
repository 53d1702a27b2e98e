/*
 * No-op BitmapResultCallback: both callbacks are empty, so subclasses override only the one they
 * need.
 */
package app.image.listener;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleBitmapLoadListener implements BitmapResultCallback {


	@Override
	public void onLoadFailed(String imageUri, View view, String error) {
	}

	@Override
	public void onLoadComplete(String imageUri, View view, Bitmap result) {

	}
}
