package app.image.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * No-op adapter; subclasses override only the callbacks they need.
 */
public class SimpleBitmapLoadListener implements BitmapResultCallback {


	@Override
	public void onLoadingStarted(String imageUri, View view, String error) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap result) {

	}
}
