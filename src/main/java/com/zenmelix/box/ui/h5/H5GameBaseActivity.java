/*
 * Hosts one H5 game in a web view, with each numbered subclass acting as a separate slot whose key
 * ("game1" to "game5") comes from the class name. The game data arrives as a parcel under "data".
 * initData reads it, and initEvents registers the game for the slot with H5GameManager, then
 * either loads the game URL or, when registration is refused, hides the web view and asks the user
 * through a non-cancelable dialog. onResume repeats that check until a dialog choice or onStop
 * sets launchedGame, which also keeps releaseResources from removing the registration. Without
 * game data, only the id and name saved by onSaveInstanceState are restored, and initEvents sends
 * the user to MainActivity instead.
 */
package com.zenmelix.box.ui.h5;

import lib.common.core.toast.ToastUtils;
import app.image.listener.BitmapResultCallback;
import corelib.common.base.util.AppPreferences;
import app.common.core.util.BitmapUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenmelix.box.util.ActivityTransitions;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.data.bean.H5GameBean;
import com.zenmelix.box.ui.MainActivity;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.ButtonsDialog;
import com.zenmelix.box.ui.webview.WebViewBridge;
import com.zenmelix.box.ui.webview.WebViewWrapper;
import com.zenmelix.box.ui.webview.WebViewX5Wrapper;
import com.zenmelix.box.ui.webview.PageStateListener;
import com.sy77.app.home.R;

import org.json.JSONException;
import org.json.JSONObject;

import net.calnovan.LogHelper;

import app.image.ImageLoader;
import corelib.common.base.app.UrlResolver;

/**
 * H5游戏页面
 */
public class H5GameBaseActivity extends BaseActivity {

    private RelativeLayout webContainer;
    /**
     * Only one of the two wrappers is ever created, by loadUrl, according to GlobalSettings.useX5;
     * the other stays null, which is why showOpenGameDialog null-checks both.
     */
    private WebViewX5Wrapper x5WebView;
    private WebViewWrapper webView;
    /**
     * A listener whose callbacks are all empty, so page results, progress and titles are ignored.
     */
    private PageStateListener webViewListener;

    private H5GameBean gameBean;
    private String gameRealId;
    private String gameName;
    /**
     * Set by the first loadUrl call, so later calls with isReset false return at once.
     */
    private boolean loaded;
    /**
     * Set when the user answers the dialog or the page stops while it is open; it stops onResume
     * from re-checking and releaseResources from removing the game.
     */
    private boolean launchedGame;
    private ButtonsDialog confirmDialog;

    @Override
    public int getLayoutId() {
        // Orientation is only requested if gameBean is already set when this runs: screenRotation
        // 1 gives portrait, and any other value gives landscape.
        if (gameBean != null && gameBean.webInfo != null) {
            if (gameBean.webInfo.screenRotation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        return R.layout.activity_game_h5;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowHelper.setStatusBarColor(H5GameBaseActivity.this, Color.WHITE);
        // Full screen is applied 500 ms later, and only when isFullScreen is exactly 1.
        if (gameBean != null && gameBean.webInfo != null && gameBean.webInfo.isFullScreen == 1) {
            //延迟进入全屏
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(H5GameBaseActivity.this, true);
                }
            }, 500);
        }
        webContainer = findViewById(R.id.webParent);
        webViewListener = new PageStateListener() {
            @Override
            public void notifyResult(boolean success, String errorInfo) {
            }

            @Override
            public void notifyProgress(int progress) {
            }

            @Override
            public void notifyTitle(String title) {
            }
        };
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Both this key and "data" are written by startGameActivity.
            gameBean = getIntent().getParcelableExtra("data");
            if (gameBean != null) {
                if (gameBean.webInfo != null) {
                    pageKey = gameBean.webInfo.key;
                }
                gameName = gameBean.gameName;
                gameRealId = gameBean.gameRealId;
                if (!TextUtils.isEmpty(gameBean.icon)) {
                    // The icon goes into the recents entry; it is rounded with a 12 dp radius, and
                    // on load failure only the name is shown.
                    ImageLoader.displayInto(gameBean.icon, null, new BitmapResultCallback() {
                        @Override
                        public void onLoadComplete(String url, View view, Bitmap bitmap) {
                            bitmap = BitmapUtil.toRoundCorner(bitmap, UrlResolver.dpToPx(12.0F), 15);
                            setTaskDescription(new ActivityManager.TaskDescription(gameBean.gameName, bitmap));
                        }

                        @Override
                        public void onLoadFailed(String url, View view, String failedReason) {
                            setTaskDescription(new ActivityManager.TaskDescription(gameBean.gameName));
                        }
                    });
                } else {
                    setTaskDescription(new ActivityManager.TaskDescription(gameBean.gameName));
                }
                // Returning here skips the preference fallback below, which runs only when no game
                // data arrived; in that case gameBean stays null, so initEvents takes its failure
                // path.
                return;
            }
        }
        // Reads the JSON that onSaveInstanceState stored under this class's simple name, so each
        // game slot has its own saved entry.
        String stringInfo = AppPreferences.getInstance().getString(getClass().getSimpleName(), "");
        if (!TextUtils.isEmpty(stringInfo)) {
            try {
                JSONObject object = new JSONObject(stringInfo);
                gameRealId = object.optString("gameRealId", "");
                gameName = object.optString("gameName", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(gameName)) {
                setTaskDescription(new ActivityManager.TaskDescription(gameName));
            }
        }
    }

    @Override
    public void releaseResources() {
        // An unanswered registration is removed; once launchedGame is set, the registration is
        // left alone.
        if(gameBean!=null && !launchedGame){
            H5GameManager.getInstance().removeGame(gameBean.gameId);
        }
    }

    @Override
    public void finishPage() {
        if (gameBean != null && gameBean.webInfo != null) {
            // The exit animation reuses the type the page was opened with; 0 is used when no game
            // data is present.
            ActivityTransitions.finishWithAnim(this, gameBean.webInfo.openAnimType);
        } else {
            ActivityTransitions.finishWithAnim(this, 0);
        }
    }

    /**
     * GlobalSettings.useX5 decides which web view is used, matching the choice made in loadUrl.
     */
    @Override
    public WebViewBridge getWebView() {
        return GlobalSettings.useX5 ? x5WebView : webView;
    }

    /**
     * Maps the subclass to its slot key by name, for example H5Game3Activity gives "game3"; the
     * base class itself gives "".
     */
    private String getGameKey(){
        String className = this.getClass().getSimpleName();
        if (className.contains("H5Game1")) {
            return "game1";
        } else if (className.contains("H5Game2")) {
            return "game2";
        } else if (className.contains("H5Game3")) {
            return "game3";
        } else if (className.contains("H5Game4")) {
            return "game4";
        } else if (className.contains("H5Game5")) {
            return "game5";
        }
        return "";
    }

    /**
     * Re-registers the game for this slot on each resume; it never loads the URL, it only shows
     * the dialog when registration is refused.
     */
    private void loadGameIfAllowed(){
        if(gameBean==null || gameBean.webInfo==null){
            return;
        }
        boolean isCanLaunch = false;
        // This mapping duplicates getGameKey, so the two must be kept in step. For the base class
        // no branch matches, isCanLaunch stays false and the dialog is shown.
        String className = this.getClass().getSimpleName();
        if (className.contains("H5Game1")) {
            isCanLaunch = H5GameManager.getInstance().registerGame(gameBean.gameId,"game1");
        } else if (className.contains("H5Game2")) {
            isCanLaunch = H5GameManager.getInstance().registerGame(gameBean.gameId,"game2");
        } else if (className.contains("H5Game3")) {
            isCanLaunch = H5GameManager.getInstance().registerGame(gameBean.gameId,"game3");
        } else if (className.contains("H5Game4")) {
            isCanLaunch = H5GameManager.getInstance().registerGame(gameBean.gameId,"game4");
        } else if (className.contains("H5Game5")) {
            isCanLaunch = H5GameManager.getInstance().registerGame(gameBean.gameId,"game5");
        }
        if(!isCanLaunch){
            // Prevents stacking a second dialog when onResume runs while one is already on screen.
            if(confirmDialog==null || !confirmDialog.isShowing()){
                showOpenGameDialog();
            }
        }
    }

    private void showOpenGameDialog(){
        // The web views are hidden so the game is not visible behind the dialog.
        if(x5WebView!=null){
            x5WebView.setVisibility(View.INVISIBLE);
        }
        if(webView!=null){
            webView.setVisibility(View.INVISIBLE);
        }
        confirmDialog = new ButtonsDialog(this, 2);
        confirmDialog.setTitleText("温馨提示");
        confirmDialog.setContentText("《"+gameBean.gameName+"》正在运行，是否前往该游戏？");
        confirmDialog.setLeftButtonText("返回七七手游");
        confirmDialog.setRightButtonText("立刻前往");
        confirmDialog.setCanceledOnTouchOutside(false);
        // With both cancel paths disabled, the only ways out are the two buttons and onStop.
        confirmDialog.setCancelable(false);
        confirmDialog.setListener(new DialogCallback() {
            @Override
            public void onPositive() {
                confirmDialog.dismiss();
                // Both choices set launchedGame before finishing, so releaseResources keeps the
                // existing registration.
                launchedGame = true;
                if (!TextUtils.isEmpty(gameRealId)) {
                    // Builds
                    // {"open_app_data":{"action":"nat_open","type":"game_details","active":gameRealId}}
                    // for MainActivity; without a real id an empty string is passed.
                    JSONObject rootJson = new JSONObject();
                    try {
                        JSONObject href = new JSONObject();
                        href.put("action", "nat_open");
                        href.put("type", "game_details");
                        href.put("active", gameRealId);
                        rootJson.put("open_app_data", href);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    openMainActivity(rootJson.toString());
                } else {
                    openMainActivity("");
                }
                finish();
            }

            @Override
            public void onNegative() {
                confirmDialog.dismiss();
                launchedGame = true;
                // Hands the same game data to H5GameManager and then closes this page.
                H5GameManager.getInstance().reopenGame(H5GameBaseActivity.this,gameBean);
                finish();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void initEvents() {
        // Happens on the preference fallback path; the user is sent to MainActivity, with the game
        // details request when the saved real id is present.
        if(gameBean==null || gameBean.webInfo==null) {
            ToastUtils.getInstance().show("游戏打开失败，请通过七七手游打开该游戏", Toast.LENGTH_LONG);
            if (!TextUtils.isEmpty(gameRealId)) {
                JSONObject rootJson = new JSONObject();
                try {
                    JSONObject href = new JSONObject();
                    href.put("action", "nat_open");
                    href.put("type", "game_details");
                    href.put("active", gameRealId);
                    rootJson.put("open_app_data", href);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openMainActivity(rootJson.toString());
            } else {
                openMainActivity("");
            }
            finish();
            return;
        }

        //------ 判断是否需要弹框
        boolean isCanLaunch = H5GameManager.getInstance().registerGame(gameBean.gameId,getGameKey());
        if(!isCanLaunch){
            showOpenGameDialog();
            return;
        }
        //------ 判断是否需要弹框
        loadUrl(gameBean.webInfo.url, false);
        // Records which slot now holds this game id, keyed by the game id.
        AppPreferences.getInstance().putString(gameBean.gameId,getGameKey());
    }

    private void loadUrl(String url, boolean isReset) {
        // isReset true forces a reload even after a first load; the one caller passes false.
        if (!isReset) {
            if (loaded) {
                return;
            }
        }
        loaded = true;
        if (GlobalSettings.useX5) {
            if (x5WebView == null) {
                x5WebView = new WebViewX5Wrapper(this);
                // The web view is inserted at index 0 so it sits beneath any other children of
                // webContainer.
                webContainer.addView(x5WebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            // gameBean.webInfo is dereferenced, so callers must have checked it; initEvents does
            // so first.
            x5WebView.setBackPressMode(gameBean.webInfo.backAction);
            x5WebView.setLoadingStyle(0);
            x5WebView.load(this, url, webViewListener);
        } else {
            if (webView == null) {
                webView = new WebViewWrapper(this);
                webContainer.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            webView.setBackPressMode(gameBean.webInfo.backAction);
            webView.setLoadingStyle(0);
            webView.loadUrl(this, url, webViewListener);
        }
    }

    @Override
    public void handleBack() {
    }

    /**
     * 打开首页
     */
    public void openMainActivity(String data) {
        Intent intent = new Intent(this, MainActivity.class);
        // data may be an empty string when no real id is known.
        intent.putExtra("data", data);
        startActivity(intent);
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    public static void startGameActivity(Activity activity, H5GameBean gameInfo, Class<?> gameActivityClass) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", gameInfo);
        // gameInfo.webInfo must be non-null, since its open animation type is read here;
        // gameActivityClass picks the slot.
        ActivityTransitions.startActivityWithAnim(activity, gameActivityClass, gameInfo.webInfo.openAnimType, bundle);
    }

    public String getGameId() {
        // Returns "" rather than null when no game data was received.
        return  gameBean!=null?gameBean.gameId:"";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.logErrorTagged("QiQiFastPlay", getClass().getSimpleName() + ":call onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.logErrorTagged("QiQiFastPlay", getClass().getSimpleName() + ": call onNewIntent()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps checking registration on each return to the page until a dialog choice or onStop
        // has set launchedGame.
        if(!launchedGame) {
            loadGameIfAllowed();
        }
    }

    /**
     * Only the real id and name are kept, written to persistent storage rather than outState, for
     * the fallback in initData.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (gameBean != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // On failure the object may hold only part of the fields, and it is still saved.
                jsonObject.put("gameRealId",gameBean.gameRealId);
                jsonObject.put("gameName",gameBean.gameName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogHelper.logErrorTagged("QiQiFastPlay","onSaveInstanceState:"+jsonObject.toString());
            // Written before super so the entry is stored even if the activity is then killed;
            // initData reads it back under the same key.
            AppPreferences.getInstance().putString(getClass().getSimpleName(), jsonObject.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the page while the dialog is open counts as a choice: the dialog is dismissed
        // and the page finishes without loading the game.
        if(confirmDialog!=null && confirmDialog.isShowing()){
            confirmDialog.dismiss();
            launchedGame = true;
            finish();
        }
    }
}
