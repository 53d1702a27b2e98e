/*
 * Application entry point. It stores itself as a static singleton, runs AppInitializer, then
 * registers lifecycle callbacks that log pause, resume and stop and remember the last resumed
 * activity. getCurrentBaseActivity exposes that activity only when it is a BaseActivity.
 */
package com.zenmelix.box.base;

import net.calnovan.LogHelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenmelix.box.util.AppInitializer;

public class BaseApplication extends Application {
  private static BaseApplication instance;
  /**
   * Set on every resume and not reset elsewhere, so it holds the most recently resumed activity.
   */
  private Activity currentActivity;

  /**
   * Returns null until onCreate has assigned the instance.
   */
  public static BaseApplication getInstance() {
    return instance;
  }

  private void registerLifecycleCallbacks() {
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        LogHelper.logError("ActivityLifecycle -> onActivityPaused："
            + activity.getClass().getSimpleName());
      }

      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        LogHelper.logError("ActivityLifecycle -> onActivityResumed："
            + activity.getClass().getSimpleName());
        currentActivity = activity;
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {
        LogHelper.logError("ActivityLifecycle -> ActivityStopped："
            + activity.getClass().getSimpleName());
      }

      @Override
      public void onActivityCreated(@NonNull Activity activity,
                                    @Nullable Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity,
                                              @NonNull Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
      }
    });
  }

  public BaseActivity getCurrentBaseActivity() {
    // Null when no activity has resumed yet or when the last one is not a BaseActivity.
    if (currentActivity != null && currentActivity instanceof BaseActivity) {
      return (BaseActivity) currentActivity;
    }
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before AppInitializer.init, so code run during init can already reach getInstance.
    instance = this; // 初始化单例
    AppInitializer.init(this);
    // Registered after init, so the callbacks only see activity events from this point on.
    registerLifecycleCallbacks(); //注册Activity生命周期回调
    LogHelper.logError("BaseApplication has init");
  }
}
