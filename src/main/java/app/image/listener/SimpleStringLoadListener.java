/*
 * No-op DisplayListener: both callbacks are empty, so subclasses override only the one they need.
 */
package app.image.listener;

import android.view.View;

public class SimpleStringLoadListener implements DisplayListener {

	@Override
	public void onLoadComplete(String imageUri, View view, String path) {
	}

	@Override
	public void onLoadFailed(String imageUri, View view, String error) {
	}
}
