/*
 * Wraps the one-login SDK so a web bridge call can show a carrier auth dialog and get one JSON
 * string back through a ResultCallback. requestLogin stores the activity, the filled-in
 * OneLoginData and the callback, then builds the theme config (which also registers any extra
 * buttons) and calls requestToken. The SDK listener, the extra buttons and the privacy prompt all
 * report through sendStatus, which turns a status code into the JSON sent back. The fields are
 * shared by every callback, so each call to requestLogin replaces the state of the previous one.
 */
package com.zenmelix.box.ui.webview.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.UserInterfaceStyle;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.listener.OneLoginAuthCallback;
import com.geetest.onelogin.listener.OneLoginAuthListener;
import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;
import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.ButtonsDialog;
import com.zenmelix.box.ui.webview.aty.WebX5ProtocolActivity;
import com.zenmelix.box.ui.webview.bean.OneLoginData;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.sy77.app.home.R;

import net.calnovan.LogHelper;
import app.util.DeviceInfo;
import corelib.common.base.app.UrlResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneLoginManager {
    private OneLoginManager(){}

    /**
     * Holder idiom: INSTANCE is built once, by class initialization, on the first getInstance
     * call, so no locking is needed.
     */
    private static final class InstanceHolder {
        private static final OneLoginManager INSTANCE = new OneLoginManager();
    }

    public static OneLoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set only in onAuthActivityCreate. openProtocolPage and the privacy dialog read it, so both
     * assume the auth page has already been created.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's activity, used for screen size, colors and inflating the extra-button layout
     * while the theme is built. It is set before buildThemeConfig runs.
     */
    private Activity activity;
    private OneLoginData loginData;
    /**
     * Receives every status for the current request. It is overwritten by each requestLogin, so a
     * later request takes over the reports of an earlier one.
     */
    private ResultCallback<String> callback;

    // Status 2 (auth page shown) is an intermediate update; all other statuses complete the call.
    private void sendStatus(int status, JSONObject jsonObject, String btnid) {
        // Without a callback nothing is built or sent. Example: sendStatus(3, null, "share") sends
        // {"status":3,"btnId":"share"}. A status outside 3, 2, 1, 0 and -1 still completes the
        // call, with an empty JSON object.
        if (this.callback != null) {
            try {
                JSONObject jb = new JSONObject();
                if (status == 3) {
                    jb.put("status", 3);
                    jb.put("btnId", btnid);
                } else if (status == 2) {
                    jb.put("status", 2);
                    this.callback.onProgress(jb.toString());
                    return;
                } else if (status == 1) {
                    jb.put("status", 1);
                    jb.put("success", jsonObject);
                } else if (status == 0) {
                    jb.put("status", 0);
                } else if (status == -1) {
                    jb.put("status", -1);
                    jb.put("fail", jsonObject);
                }
                // Statuses 3, 1, 0, -1 and any unmatched value all reach this single onResult, so
                // exactly one result is sent per call.
                this.callback.onResult(jb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the gaps in place: a non-null src is changed and returned, and a null src becomes a
     * new object. Only empty or null fields receive default text and URLs. Values the caller
     * supplied are kept.
     */
    private OneLoginData withDefaults(OneLoginData src) {
        OneLoginData dst = src == null ? new OneLoginData() : src;
        if (TextUtils.isEmpty(dst.title)) {
            dst.title = "一键登录";
        }

        if (TextUtils.isEmpty(dst.loginBtnText)) {
            dst.loginBtnText = "本机号码一键登录";
        }

        // The default protocol has an empty name and url, so it only contributes prefix and suffix
        // text. The privacy dialog and buildProtocolText skip it because they keep only named
        // items.
        if (dst.protocols == null || dst.protocols.size() < 1) {
            OneLoginData.ProtocolItem item = new OneLoginData.ProtocolItem();
            item.prefix = "我已阅读并同意";
            item.name = "";
            item.url = "";
            item.suffix = "未注册手机号验证后自动注册账号";
            dst.protocols = new ArrayList<>();
            dst.protocols.add(item);
        }

        if (dst.operatorCofig == null) {
            dst.operatorCofig = new OneLoginData.OperatorCofig();
        }

        // Each operator entry is created when missing and given a default name and URL, so the
        // privacy dialog can read mobile, unicom and telecom fields without null checks.
        if (dst.operatorCofig.mobile == null) {
            dst.operatorCofig.mobile = new OneLoginData.OperatorCofigItem();
        }
        OneLoginData.OperatorCofigItem item = dst.operatorCofig.mobile;
        if (TextUtils.isEmpty(item.name)) {
            item.name = "中国移动认证服务条款";
        }
        if (TextUtils.isEmpty(item.url)) {
            item.url = "https://wap.cmpassport.com/resources/html/contract.html";
        }

        if (dst.operatorCofig.unicom == null) {
            dst.operatorCofig.unicom = new OneLoginData.OperatorCofigItem();
        }
        item = dst.operatorCofig.unicom;
        if (TextUtils.isEmpty(item.name)) {
            item.name = "联通统一认证服务条款";
        }
        if (TextUtils.isEmpty(item.url)) {
            item.url = "https://msv6.wosms.cn/html/oauth/protocol2.html";
        }

        if (dst.operatorCofig.telecom == null) {
            dst.operatorCofig.telecom = new OneLoginData.OperatorCofigItem();
        }
        item = dst.operatorCofig.telecom;
        if (TextUtils.isEmpty(item.name)) {
            item.name = "天翼账号服务与隐私协议";
        }
        if (TextUtils.isEmpty(item.url)) {
            item.url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }

        return dst;
    }

    /**
     * Initializes the SDK with the build hash, sets both request timeouts to 8000 and registers
     * with a null listener.
     */
    public void initSdk(Context context) {
        OneLoginHelper.with()
                .setLogEnable(true)
                .init(context, SdkInfo.getBuildHash())
                .setRequestTimeout(8000, 8000)
                .register(null);
    }

    /**
     * Repeats only the register step. It does not init again or set timeouts.
     */
    public void registerSdk() {
        OneLoginHelper.with()
                .setLogEnable(true)
                .register(null);
    }

    /**
     * The three fields must be stored before requestToken, because buildThemeConfig and the
     * listener callbacks read them.
     */
    public void requestLogin(Activity activity, OneLoginData loginData, ResultCallback<String> callback) {
        this.activity = activity;
        this.loginData = withDefaults(loginData);
        this.callback = callback;
        // Only logs whether the pre-fetched token is still valid. The token is requested either
        // way.
        if (!OneLoginHelper.with().isPreGetTokenResultValidate()) {
            LogHelper.logErrorTagged("OneLogin", "预取号失败");
        } else {
            LogHelper.logErrorTagged("OneLogin", "预取号成功");
        }

        LogHelper.logError("调用 requestToken()");
        // The theme is built first, inside this call, so the extra buttons are registered with the
        // SDK before the auth page opens.
        OneLoginHelper.with()
                .requestToken(buildThemeConfig(), new AbstractOneLoginListener() {

                    @Override
                    public void onAuthActivityCreate(Activity activity) {
                        LogHelper.logErrorTagged("OneLogin", ("当前弹起授权页面:" + activity.getClass().getSimpleName()));
                        WindowHelper.setLightStatusBar(activity, false);
                        // A weak reference keeps the SDK's auth activity from being held here
                        // after it closes. Status 2 then reaches the caller as progress, without
                        // ending the request.
                        activityRef = new WeakReference<>(activity);
                        sendStatus(2, null, "");
                    }

                    @Override
                    public void onAuthActivityViewInit(TextView view1, TextView view2, TextView view3, TextView view4, TextView view5, TextView view6, CheckBox view7, RelativeLayout view8, RelativeLayout view9, RelativeLayout view10, RelativeLayout view11, LinearLayout view12, RelativeLayout view13, RelativeLayout view14, ImageView view15, ImageView view16, LoadingImageView view17, GTGifView view18, GTContainerWithLifecycle view19, GTVideoView view20, ImageView view21, FrameLayout view22) {

                    }

                    @Override
                    public void onLoginButtonClick() {
                        LogHelper.logErrorTagged("OneLogin", "当前点击了登录按钮");
                    }

                    @Override
                    public void onResult(JSONObject jsonObject) {
                        // optInt is used for logging, so a missing status shows as 0 here. getInt
                        // below throws instead.
                        LogHelper.logErrorTagged("OneLogin", ("取号结果为：" + jsonObject.optInt("status")));
                        try {
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                sendStatus(1, jsonObject, "");
                            } else {
                                // Any non-200 status must carry errorCode. If it is missing,
                                // getString throws, the catch swallows it, no status is sent, and
                                // the page is still dismissed below.
                                String errorCode = jsonObject.getString("errorCode");
                                // The user closed the auth page; the SDK has already dismissed it.
                                if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                                    LogHelper.logErrorTagged("OneLogin", "用户点击返回键关闭了授权页面");
                                    sendStatus(0, jsonObject, "");
                                    return;
                                } else {
                                    sendStatus(-1, jsonObject, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after a success, after a failure, or after a parsing exception.
                        // The close-by-user path returns before this line.
                        OneLoginHelper.with().dismissAuthActivity();
                    }

                    @Override
                    public void onPrivacyClick(String name, String url) {
                        LogHelper.logErrorTagged("OneLogin", ("当前点击了隐私条款名为：" + name + "---" + "地址为:" + url));
                        // Protocol links on the auth page open the same protocol web page as the
                        // links in the privacy dialog.
                        openProtocolPage(name, url);
                    }
                });
    }

    private OneLoginThemeConfig buildThemeConfig() {

        // Screen size is read once and cached in GlobalSettings. A nonzero screenHeight skips the
        // read on later calls.
        if (GlobalSettings.screenHeight == 0) {
            GlobalSettings.screenHeight = DeviceInfo.getScreenSize(this.activity)[0];
            GlobalSettings.screenWidth = DeviceInfo.getScreenSize(this.activity)[1];
        }
        int screenWidth = GlobalSettings.screenWidth;
        LogHelper.logError("display width:" + screenWidth + " height:" + GlobalSettings.screenHeight);
        // The dialog width is derived from the stored width value. The close icon and the privacy
        // area are positioned relative to this width: the icon at scaleWidth - 32 and the privacy
        // area at scaleWidth - 66.
        int scaleWidth = UrlResolver.pxToDp(screenWidth);
        // Registers the extra-button view with the SDK as part of building the theme. It does
        // nothing when otherBtns is empty.
        addOtherButtons();

        List<String> textList = new ArrayList<>();

        // The clause array takes four strings per protocol, in the order prefix, name, url,
        // suffix, with null or empty values turned into "". The default protocol becomes [prefix,
        // "", "", suffix].
        for (OneLoginData.ProtocolItem item : loginData.protocols) {
            textList.add(TextUtils.isEmpty(item.prefix) ? "" : item.prefix);
            textList.add(TextUtils.isEmpty(item.name) ? "" : item.name);
            textList.add(TextUtils.isEmpty(item.url) ? "" : item.url);
            textList.add(TextUtils.isEmpty(item.suffix) ? "" : item.suffix);
        }

        LogHelper.logErrorTagged("OneLogin", "loginData.title :" + loginData.title);
        // Worked example: if pxToDp returns 360, the dialog is 360 wide and 343 high. The close
        // icon is then placed at 328 and the privacy layout gets 294.
        return new OneLoginThemeConfig.Builder()
                .setDialogTheme(true, scaleWidth, 343, 0, 0, true, true)
                .setAuthBGImgPath("shape_onelogin_dialog_bg")
                .setNavigationBar(Color.BLACK, UserInterfaceStyle.UNSPECIFIED, false)
                .setAuthNavLayout(Color.WHITE, 72, true, false)
                .setAuthNavTextView(loginData.title, Color.BLACK, 18, false, "服务条款", Color.BLACK, 17)
                .setAuthNavReturnImgView("icon_onelogin_close", 20, 20, false, scaleWidth - 32, 12)
                .setLogoImgView("", 0, 0, true, 0, 0, 0)
                .setNumberView(ContextCompat.getColor(activity, R.color.gray_333333), 26, 12, 0, 0)
                .setNumberViewTypeface(Typeface.DEFAULT_BOLD)
                .setSloganView(ContextCompat.getColor(activity, R.color.gray_999999), 12, 56, 0, 0)
                .setLogBtnLayout("zenmelix_dialog_btn_right", "zenmelix_dialog_btn_right", 240, 44, 170, 0, 0)
                .setLogBtnTextView(loginData.loginBtnText, Color.WHITE, 16)
                .setSwitchView("", 0, 0, false, 0, 0, 0)
                .setPrivacyLayout(scaleWidth - 66, 97, 0, 0, false)
                .setPrivacyCheckBox("icon_onelogin_uncheck", "icon_onelogin_checked", false, 16, 16, 0, 8)
                .setPrivacyUnCheckedToastText(false, "请先同意隐私协议")
                .setPrivacyClauseView(ContextCompat.getColor(activity, R.color.gray_333333),
                        ContextCompat.getColor(activity, R.color.blue_1677FF), 12)
                .setPrivacyClauseTextStrings(textList.toArray(new String[0]))
                .setPrivacyAddFrenchQuotes(true)
                .setOneLoginAuthListener(new OneLoginAuthListener() {
                    @Override
                    public void onOLAuthListener(Context context, OneLoginAuthCallback callback) {
                        // The privacy prompt appears only while the checkbox is unticked. When it
                        // is ticked, the SDK callback is not invoked here.
                        if (!OneLoginHelper.with().isPrivacyChecked()) {
                            List<OneLoginData.ProtocolItem> items = new ArrayList<>();
                            for (OneLoginData.ProtocolItem item : loginData.protocols) {
                                if (!TextUtils.isEmpty(item.name)) {
                                    items.add(item);
                                }
                            }
                            // The operator type defaults to "0" when it is absent. "1", "2" and
                            // "3" add the mobile, unicom or telecom terms, and any other value
                            // adds no operator item.
                            String operatorType = OneLoginHelper.with().getCurrentNetworkInfo(ApplicationUtils.getApplication()).optString("operatorType", "0");
                            OneLoginData.ProtocolItem operatorItem = new OneLoginData.ProtocolItem();
                            switch (operatorType) {
                                case "1":
                                    operatorItem.name = loginData.operatorCofig.mobile.name;
                                    operatorItem.url = loginData.operatorCofig.mobile.url;
                                    items.add(operatorItem);
                                    break;

                                case "2":
                                    operatorItem.name = loginData.operatorCofig.unicom.name;
                                    operatorItem.url = loginData.operatorCofig.unicom.url;
                                    items.add(operatorItem);
                                    break;

                                case "3":
                                    operatorItem.name = loginData.operatorCofig.telecom.name;
                                    operatorItem.url = loginData.operatorCofig.telecom.url;
                                    items.add(operatorItem);
                                    break;
                            }

                            // The dialog is attached to the SDK's auth activity, not to the
                            // caller's activity, so it appears over the auth page.
                            ButtonsDialog dialog = new ButtonsDialog(activityRef.get(), 2);
                            dialog.setTitleText("温馨提示");
                            dialog.enableClickableLinks();
                            dialog.setContentText(buildProtocolText(items));
                            dialog.setCancelable(false);
                            dialog.setRightButtonText("同意并继续");
                            dialog.setLeftButtonText("关闭");
                            dialog.setCanceledOnTouchOutside(false);

                            // Both buttons close the dialog and then answer the SDK. The right
                            // button passes false and the left button passes true.
                            dialog.setListener(new DialogCallback() {
                                @Override
                                public void onPositive() {
                                    dialog.cancel();
                                    callback.onOLAuthCallback(false);
                                }

                                @Override
                                public void onNegative() {
                                    dialog.cancel();
                                    callback.onOLAuthCallback(true);
                                }
                            });
                            dialog.show();
                        }
                    }

                })
                .build();
    }

    private SpannableString buildProtocolText(List<OneLoginData.ProtocolItem> items) {
        // Only named items are appended, each wrapped in 《》, after a fixed lead-in. The same
        // filter is used in the span loop, so every searched name is present in the text.
        StringBuilder sb = new StringBuilder("请先阅读并同意");
        for (OneLoginData.ProtocolItem item : items) {
            if (!TextUtils.isEmpty(item.name)) {
                sb.append("《" + item.name + "》");
            }
        }

        // The spannable is built from the full text first, because spans can only be attached by
        // range once the string is fixed.
        SpannableString spannableString = new SpannableString(sb.toString());

        for (OneLoginData.ProtocolItem item : items) {
            if (!TextUtils.isEmpty(item.name)) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The highlight color is cleared so a tapped link does not keep a colored
                        // background.
                        if (view instanceof TextView) {
                            ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                        }
                        openProtocolPage(item.name, item.url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                };
                String itemName = "《" + item.name + "》";
                // indexOf returns the first match, so two items with the same name get spans on
                // one range. Example: lead-in of length 7 plus 《A》 gives a span from 7 to 10.
                int index = sb.indexOf(itemName);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")), index, index + itemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickableSpan, index, index + itemName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    private void openProtocolPage(String name, String url) {
        WebPageInfoBean pageInfoBean = new WebPageInfoBean();
        // The page settings are fixed for every protocol page. Only the url and the navigation
        // title come from the caller.
        pageInfoBean.backAction = 1;
        pageInfoBean.url = url;
        pageInfoBean.openAnimType = 2;
        pageInfoBean.loadingAnimType = 2;
        pageInfoBean.isTransparent = 0;
        pageInfoBean.navConfig = new WebPageInfoBean.NavConfig();
        pageInfoBean.navConfig.title = name;

        // Needs activityRef set by onAuthActivityCreate, which happens for clicks coming from the
        // auth page or from its privacy dialog.
        WebX5ProtocolActivity.startProtocol(this.activityRef.get(), pageInfoBean);
    }

    private void addOtherButtons() {
        // A null or empty otherBtns skips everything, so no extra view is registered for that
        // request.
        if (loginData.otherBtns != null && loginData.otherBtns.size() > 0) {
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(activity.getApplication()).inflate(R.layout.view_onlogin_other, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The row is pushed 225dp down and centered horizontally, which places it under the
            // login button set at offset 170 with height 44.
            lp.setMargins(0, UrlResolver.dpToPx(225.0F), 0, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.setLayoutParams(lp);
            LinearLayout ll = rl.findViewById(R.id.LLRoot);
            int size = loginData.otherBtns.size();
            for (int idx = 0; idx < size; idx++) {
                OneLoginData.CustomBtn item = loginData.otherBtns.get(idx);
                TextView tv = new TextView(ApplicationUtils.getApplication());
                tv.setText(item.text);
                tv.setTextSize(13f);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#1677FF"));
                LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Only buttons after the first get a 32dp start margin, so the buttons are spaced
                // apart with no leading gap.
                if (idx > 0) {
                    tvlp.setMarginStart(UrlResolver.dpToPx(32.0F));
                }
                ll.addView(tv, tvlp);
                tv.setOnClickListener(v -> onOtherButtonClicked(item, v));
            }

            // Registered under a fixed id with root view id 0. Repeating the registration on a
            // later request uses the same id each time.
            OneLoginHelper.with().addOneLoginRegisterViewConfig("view_onlogin_other", new AuthRegisterViewConfig.Builder().setView(rl).setRootViewId(0).build());
        }
    }

    private void onOtherButtonClicked(OneLoginData.CustomBtn item, View v) {
        // Status 3 completes the caller's request with the button id. The auth page is then closed
        // by this code, not by the SDK.
        sendStatus(3, null, item.btnId);
        OneLoginHelper.with().dismissAuthActivity();
    }

}
