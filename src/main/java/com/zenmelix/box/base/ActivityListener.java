/*
 * Callback contract that BaseActivity relays to each listener registered with addListener on stop,
 * resume, destroy, back press and activity result.
 */
package com.zenmelix.box.base;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

public interface ActivityListener {
  void onActivityStopped(Activity activity);

  void onActivityResumed(Activity activity);

  void onActivityDestroyed(Activity activity);

  void onBackPressed();

  void onResult(int requestCode, int resultCode, @Nullable Intent result);
}
