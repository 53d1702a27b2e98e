package app.image.listener;

import android.view.View;

/**
 * 生命周期回调接口
 *
 */
public interface LoadListener {

	/**
	 * 生命周期失败回调
	 * @param imageUri 要处理的图片地址
	 * @param view View对象
	 * @param error 错误信息
	 */
	void onLoadFailed(String imageUri, View view, String error);
	/**
	 * 生命周期结束回调
	 * @param imageUri 要处理的图片地址
	 * @param view View对象
	 * @param result 结果字节数据
	 */
	void onLoadComplete(String imageUri, View view, byte[] result);

}
