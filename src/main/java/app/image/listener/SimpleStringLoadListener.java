package app.image.listener;

import android.view.View;

/**
 * No-op adapter; subclasses override only the callbacks they need.
 */
public class SimpleStringLoadListener implements DisplayListener {

	@Override
	public void onLoadingStarted(String imageUri, View view, String error) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, String error) {
	}
}
