package app.image.listener;

import android.view.View;

/**
 * 生命周期回调接口
 *
 */
public interface DisplayListener {

	/**
	 * 生命周期结束回调
	 * @param imageUri 要处理的图片地址
	 * @param view View对象
	 * @param path 缓存文件路径
	 */
	void onLoadComplete(String imageUri, View view, String path);

	/**
	 * 生命周期结束工作失败回调
	 * @param imageUri 要处理的图片地址
	 * @param view View对象
	 * @param error 错误信息
	 */
	void onLoadFailed(String imageUri, View view, String error);

}
