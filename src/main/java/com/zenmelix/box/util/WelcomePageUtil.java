/*
 * Chooses and shows a splash image or Lottie animation from a JSON config stored under
 * "WelcomeCofig", rotating through the entries across launches. saveWelcomeConfig stores the
 * config and starts downloading media. showWelcome later picks the first entry that is within its
 * time window and can be shown, starting from the index stored in "welcome_pic_index". It then
 * sets the static stayTime, showStartTime and welcomeUrl, which getRemainingTime and
 * takeWelcomeUrl read afterwards.
 */
package com.zenmelix.box.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.zenmelix.box.data.bean.WelcomeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import app.image.ImageLoader;
import net.calnovan.LogHelper;
import corelib.common.base.util.AppPreferences;
import app.util.JsonUtils;

public class WelcomePageUtil
{
	/**
	 * 欢迎图停留时间
	 */
	private static long stayTime;
	/**
	 * 欢迎图展现开始时间
	 */
	private static long showStartTime;
	/**
	 * 跳转地址
	 */
	private static String welcomeUrl;

	/**
	 * Hands the jump URL out at most once per showWelcome call; showWelcome resets it.
	 */
	private static boolean welcomeTaken;

	public static String takeWelcomeUrl()
	{
		if (welcomeTaken)
			return "";
		welcomeTaken = true;
		// Taking a non-empty URL zeroes stayTime, so getRemainingTime then returns 0.
		if (!TextUtils.isEmpty(welcomeUrl))
			stayTime = 0;
		return welcomeUrl;
	}

	public static long getRemainingTime()
	{
		long now = System.currentTimeMillis();
		// For example, with stayTime 3000 and the splash shown 1200 ms ago, this returns 1800.
		if (now - showStartTime > stayTime)
		{
			return 0;
		}
		else
			return stayTime - (now - showStartTime);
	}

	public static void showWelcome(LottieAnimationView welcomeImageView)
	{
		welcomeTaken = false;
		//走马灯方式，支持多张
		String welcomeConfigJson = AppPreferences.getInstance().getString("WelcomeCofig", "");
		try
		{
			if (!TextUtils.isEmpty(welcomeConfigJson))
			{
				WelcomeData welcome = JsonUtils.fromJson(welcomeConfigJson, WelcomeData.class);
				if (welcome != null)
				{
					List<WelcomeData.WelcomeConfig> welcomeConfigs = welcome.welcome_list;
					int welcomeCount = 0;
					if (welcomeConfigs != null)
						welcomeCount = welcomeConfigs.size();
					int picIndex = AppPreferences.getInstance().getInt("welcome_pic_index", 0);
					// An index above the count resets to 0, so a null list (count 0) is never
					// indexed. An index equal to the count leaves the first loop empty and lets
					// the second scan every entry. For example, with 3 entries and a stored index
					// of 3, the second loop checks entries 0 to 2.
					if (picIndex > welcomeCount)
						picIndex = 0;
					boolean showPic = false;
					// An entry is used only if the current time in epoch seconds lies within
					// [begin_time, end_time] and its media was actually shown. Storing i + 1 makes
					// the next launch start after it.
					for (int i = picIndex; i < welcomeCount; i++)
					{
						WelcomeData.WelcomeConfig config = welcomeConfigs.get(i);
						long time = System.currentTimeMillis() / 1000;
						LogHelper.logErrorTagged("tag","welcome pic time:" + time);
						if (time >= config.begin_time && time <= config.end_time)
						{
							boolean shown = showWelcomeMedia(config.img, config.go_url, welcomeImageView);
							if (shown)
							{
								showPic = true;
								// stay is given in seconds and converted to milliseconds.
								stayTime = config.stay * 1000;
								showStartTime = System.currentTimeMillis();
								AppPreferences.getInstance().putInt("welcome_pic_index", i + 1);
								break;
							}
						}
					}
					//没有图片显示，从第一张开始轮询
					if (!showPic)
					{
						// Wrap-around pass over the entries before picIndex, used when nothing
						// from picIndex to the end could be shown.
						for (int i = 0; i < picIndex; i++)
						{
							WelcomeData.WelcomeConfig config = welcomeConfigs.get(i);
							long time = System.currentTimeMillis() / 1000;
							LogHelper.logErrorTagged("tag","welcome pic time:" + time);
							if (time >= config.begin_time && time <= config.end_time)
							{
								boolean shown = showWelcomeMedia(config.img, config.go_url, welcomeImageView);
								if (shown)
								{
									showPic = true;
									stayTime = config.stay * 1000;
									showStartTime = System.currentTimeMillis();
									AppPreferences.getInstance().putInt("welcome_pic_index", i + 1);
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// A parse or display failure is only printed, and no splash is shown.
			e.printStackTrace();
		}
	}

	private static boolean showWelcomeMedia(String url, String jumpUrl, LottieAnimationView welcomeImageView) {
		welcomeUrl = jumpUrl;
		LogHelper.logErrorTagged("tag","show welcome url:" + url);
		// URLs ending in ".json" are read as Lottie from the ImageLoader cache file. True is
		// returned once that file exists. The composition is parsed asynchronously and starts
		// playing in the listener.
		if (url.endsWith(".json"))
		{
			File imgFile = ImageLoader.getCacheFile(url);
			if (imgFile != null && imgFile.exists())
			{
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(imgFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (inputStream != null) {
					LottieCompositionFactory.fromJsonInputStream(inputStream, url)
							.addListener(new LottieListener<LottieComposition>() {
								@Override
								public void onResult(LottieComposition composition) {
									welcomeImageView.setComposition(composition);
									welcomeImageView.playAnimation();
								}
							});
				}
				return true;
			}
		}
		else
		{
			//图片，检查文件是否存在
			Bitmap bitmap = ImageLoader.getBitmap(url);
			// Any other URL is shown as a bitmap from ImageLoader, and only when both the bitmap
			// and the view are non-null.
			if (bitmap != null && welcomeImageView != null) {
				welcomeImageView.setImageBitmap(bitmap);
				welcomeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				return true;
			}
		}
		return false;
	}

	public static void saveWelcomeConfig(String welcomeStr, List<WelcomeData.WelcomeConfig> welcomeConfigs)
	{
		LogHelper.logErrorTagged("WelcomeUtil", "save welcomeConfig:" + welcomeStr);
		// A non-empty list saves the raw JSON and starts downloads for media that is not yet
		// cached: ".json" files through hasCacheFile and loadTo, images through isCached and
		// prefetch. A null or empty list clears the stored config, so showWelcome then shows
		// nothing.
		if (welcomeConfigs != null && welcomeConfigs.size() > 0)
		{
			AppPreferences.getInstance().putString("WelcomeCofig", welcomeStr);
			for (WelcomeData.WelcomeConfig config : welcomeConfigs)
			{
				String url = config.img;
				if (!TextUtils.isEmpty(url))
				{
					if (url.endsWith(".json"))
					{
						if (!ImageLoader.hasCacheFile(url))
						{
							LogHelper.logErrorTagged("tag","load welcome pic：" + url);
							ImageLoader.loadTo(url, "");
						}
						else
						{
							LogHelper.logErrorTagged("tag","welcome pic exist:" + url);
						}
					}
					else
					{
						if (!ImageLoader.isCached(url))
						{
							LogHelper.logErrorTagged("tag","load welcome pic：" + url);
							ImageLoader.prefetch(url);
						}
						else
						{
							LogHelper.logErrorTagged("tag","welcome pic exist:" + url);
						}
					}
				}
			}
		}
		else
		{
			AppPreferences.getInstance().putString("WelcomeCofig", "");
		}
	}
}
