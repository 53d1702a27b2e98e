/*
 * No-op LoadListener: both callbacks are empty, so subclasses override only the one they need.
 */
package app.image.listener;

import android.view.View;

public class SimpleByteLoadListener implements LoadListener {


	@Override
	public void onLoadFailed(String imageUri, View view, String error) {
	}

	@Override
	public void onLoadComplete(String imageUri, View view, byte[] result) {

	}
}
