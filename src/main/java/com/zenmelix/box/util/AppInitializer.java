/*
 * Runs the app's startup steps in a fixed order: logging in debug builds, the HTTP client, channel
 * lookup, analytics and SDK setup, the image loader, the app download loader, the X5 web core and
 * one-click login pre-init. ApplicationUtils is set up first because later steps such as
 * initTbsEnvironment read ApplicationUtils.getApplication(). The channel must be resolved before
 * UMConfigure receives it. State is shared through static GlobalSettings fields. The stored
 * "agreeUserAgreement" preference decides between full and pre-initialisation, and it also gates
 * X5.
 */
package com.zenmelix.box.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.apploader.download.LoaderSettings;
import com.lk.qqlib.base.ApplicationUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.zenmelix.box.base.BaseApplication;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.sdk.SdkHelper;
import com.zenmelix.box.ui.webview.bridge.OneLoginManager;
import com.zenmelix.box.ui.webview.bridge.WebDownloadBridge;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;

import corelib.common.base.app.UrlResolver;
import app.image.ImageLoader;
import app.image.loader.task.ImageLoaderConfig;
import net.calnovan.LogHelper;
import net.calnovan.TagProvider;
import net.rentarex.HttpClient;
import app.http.client.HttpClientConfig;
import app.message.MessageDispatcher;
import corelib.common.base.util.AppPreferences;
import app.util.DeviceInfo;

public class AppInitializer
{
	public static void init(Context context)
	{
		ApplicationUtils.init(context.getApplicationContext());
		// Debug builds only: logs use the "gamehub" tag and are written to file but not to logcat,
		// with a method count of 0.
		if (SdkInfo.isDebugEnabled())
		{
			TagProvider tagProvider = LogHelper.getTagProvider();
			tagProvider.setTag("gamehub");
			tagProvider.setEnabled(true);
			tagProvider.setFileEnabled(true);
			tagProvider.setLogcatEnabled(false);
			tagProvider.setMethodCount(0);
		}
		//init report
		MessageDispatcher.getInstance();

		// The HTTP client gets an empty tag and a retry count of 0.
		HttpClientConfig.Builder builder = new HttpClientConfig.Builder(context.getApplicationContext());
		builder.setTag("");
		builder.setRetryCount(0);
		HttpClient.init(builder.build());
		GlobalSettings.umengAppKey = UrlResolver.getConfig("UMENG_APPKEY");
		// Channel lookup order is as follows. When the SDK is active, the channel is read from the
		// APK via WalleChannelReader, falling back to the UMENG_CHANNEL config. Otherwise the
		// config is used directly. If both are empty, the literal "100001" is used.
		if (SdkInfo.isActive())
		{
			//获取渠道信息
			GlobalSettings.channel = WalleChannelReader.getChannel(context);
			if (TextUtils.isEmpty(GlobalSettings.channel))
				GlobalSettings.channel = UrlResolver.getConfig("UMENG_CHANNEL");
		}
		else
		{
			GlobalSettings.channel = UrlResolver.getConfig("UMENG_CHANNEL");
		}
		if (TextUtils.isEmpty(GlobalSettings.channel))
			GlobalSettings.channel = "100001";
		// Only a stored value of exactly 1 counts as agreement; the default 0, or any other value,
		// takes the pre-init branch.
		boolean agreeUserAgreement = AppPreferences.getInstance().getInt("agreeUserAgreement", 0) == 1;
		if (agreeUserAgreement)//用户同意隐私协议
		{
			//友盟正式初始化
			UMConfigure.init(context.getApplicationContext(), GlobalSettings.umengAppKey, GlobalSettings.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
			//SDK初始化
			SdkHelper.init(context, true);
		}
		else
		{
			//友盟预初始化，不获取设备id信息，不上传信息
			UMConfigure.preInit(context.getApplicationContext(), GlobalSettings.umengAppKey, GlobalSettings.channel);
			//SDK初始化
			SdkHelper.init(context, false);
		}
		ImageLoaderConfig.ConfigBuilder imageConfigBuilder = new ImageLoaderConfig.ConfigBuilder(context.getApplicationContext());
		// Image caching and, below, HTTPS for the downloader both take their value from
		// GlobalSettings.autoLogin.
		imageConfigBuilder.setCacheEnabled(GlobalSettings.autoLogin);
		ImageLoader.init(imageConfigBuilder.build());

		LoaderSettings.Builder settingsBuilder = new LoaderSettings.Builder(context.getApplicationContext());
		// The downloader uses 2 threads, 1 retry and a 10 000 ms timeout, and mobile data is not
		// allowed. When the loader asks for a warning, the callback shows WebDownloadBridge's
		// non-WiFi dialog.
		settingsBuilder.setThreadCount(2);
		settingsBuilder.setRetryCount(1);
		settingsBuilder.setTimeout(10 * 1000);
		settingsBuilder.setUseHttps(GlobalSettings.autoLogin);
		settingsBuilder.setWifiWarnCallback(new LoaderSettings.WifiWarnCallback() {
			@Override
			public void showWarning() {
				WebDownloadBridge.getInstance().showNonWifiDialog();
			}
		});
		settingsBuilder.setAllowMobileData(false);
		AppLoaderFacade.init(settingsBuilder.build());
		initX5();
		//预初始化一键登录
		OneLoginManager.getInstance().initSdk(context);
	}

	/**
	 * 初始化x5
	 */
	private static void initX5()
	{
		GlobalSettings.useX5 = true;
		LogHelper.logError("current use x5:" + (GlobalSettings.useX5 ? "true" : "false"));
		if (!GlobalSettings.useX5)
		{
			return;
		}
		// X5 is skipped while the stored agreement flag is 0. The process check keeps any other
		// process of the app from starting the X5 core.
		if (AppPreferences.getInstance().getInt("agreeUserAgreement", 0) == 0)//用户未同意隐私协议
			return;
		//判断当前是否在主进程
		if (isMainProcess())
		{
			initTbsEnvironment();
		}
	}

	private static void initTbsEnvironment()
	{
		// Passes the device model and unique id to QbSdk, enables the speedy classloader and
		// dexloader service settings, and allows the core to download without WiFi before starting
		// initialisation.
		Bundle userInfo = new Bundle();
		userInfo.putString("model", Build.MODEL);
		userInfo.putString("serial", DeviceInfo.getUniqueId());
		QbSdk.setUserID(BaseApplication.getInstance(), userInfo);
		HashMap<String, Object> settings = new HashMap<>();
		settings.put("use_speedy_classloader", true);
		settings.put("use_dexloader_service", true);
		QbSdk.initTbsSettings(settings);
		QbSdk.setDownloadWithoutWifi(true);
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
				// 内核初始化完成
				LogHelper.logDebug("x5 onCoreInitFinished()");
			}

			@Override
			public void onViewInitFinished(boolean b) {
				// 加载x5内核是否成功，并进行统计
				LogHelper.logDebug("web x5 onViewInitFinished : " + b + ",time:" + System.currentTimeMillis());
				// Reports the X5 load result through MessageDispatcher with code 14, using 1 as
				// the second argument on success and 0 on failure.
				if (b) {
					MessageDispatcher.getInstance().post(14, 1, 0, null);
				} else {
					MessageDispatcher.getInstance().post(14, 0, 0, null);
				}
			}
		};
		QbSdk.initX5Environment(ApplicationUtils.getApplication().getApplicationContext(), cb);
	}

	private static boolean isMainProcess()
	{
		ActivityManager am = ((ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
		String mainProcessName = BaseApplication.getInstance().getPackageName();
		int myPid = android.os.Process.myPid();
		// The list is null, not empty, when the system gives none.
		if (processInfo == null)
			return false;
		// A process is the main one only if an entry has this pid and its name equals the package
		// name. For example, a process named "<package>:remote" fails the equals check.
		for (ActivityManager.RunningAppProcessInfo info : processInfo)
		{
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}

		return false;
	}
}
