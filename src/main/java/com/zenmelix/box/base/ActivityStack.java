/*
 * Keeps a static stack of BaseActivity pages, pushed from BaseActivity.onCreate and removed in its
 * onDestroy. Pages are closed through it by pageKey, all at once, or all except a class named
 * MainActivity. Closing calls each page's finishPage, and findH5Activity scans the same stack for
 * an H5 page with a given game id.
 */
package com.zenmelix.box.base;

import android.text.TextUtils;

import com.zenmelix.box.ui.h5.H5GameBaseActivity;

import java.util.List;
import java.util.Stack;

/**
 * 管理Activity 集合 activities 的等操作
 */
public class ActivityStack {

  private static Stack<BaseActivity> activities = new Stack<>();


  /**
   * 将一个打开达到Activity加到管理对集合中
   */
  public static void push(BaseActivity activity) {
        /**
         * 检测Activity对象中是否含有该Activity和不为空，否则不存入该Activity
         */
    if (activities != null && !activities.contains(activity)) {
      // The contains check keeps a page from being stacked twice if push is called again for it.
      activities.add(activity);
    }
  }


  public static void finishByKeys(List<String> keys) {
    if (ActivityStack.activities != null) {
      // A null keys list fails at the loop below.
      for (String key : keys) {
        // The key "all" closes every page except MainActivity and stops the loop, so keys after it
        // are ignored.
        if (TextUtils.equals(key, "all")) {
          finishAllExceptMain();
          break;
        }
        if(! TextUtils.isEmpty("key")) {
          for (BaseActivity activity : activities) {
            // Every stacked page with an equal pageKey is finished, so pages sharing a key all
            // close together.
            if (TextUtils.equals(activity.pageKey, key)) {
              activity.finishPage();
            }
          }
        }
      }
    }
  }

  public static H5GameBaseActivity findH5Activity(String gameId) {
    for (BaseActivity activity : activities)
      if (activity instanceof H5GameBaseActivity) {
        H5GameBaseActivity h5Activity = (H5GameBaseActivity) activity;
        if (TextUtils.equals(gameId, h5Activity.getGameId())) return h5Activity;
      }
    return null;
  }

  public static void finishAll() {
    // The top page is taken off before finishPage runs, so each pass shrinks the stack and the
    // loop ends even if finishing does not remove the page itself.
    while (activities != null && !activities.isEmpty()) {
      BaseActivity baseActivity = activities.lastElement();
      remove(baseActivity);
      baseActivity.finishPage();
    }
  }

  public static void remove(BaseActivity act) {
    if (activities != null && activities.contains(act)) {
      activities.remove(act);
    }
  }

  public static void finishAllExceptMain() {
    // Walking from the top down means removing index i never shifts an element not yet visited.
    for (int i = activities.size() - 1; i > -1; i--) {
      // Matching is by simple class name only, so any class named MainActivity in any package is
      // kept.
      if (!activities.get(i).getClass().getSimpleName().equals("MainActivity")) {
        activities.remove(i).finishPage();
      }
    }
  }


}
