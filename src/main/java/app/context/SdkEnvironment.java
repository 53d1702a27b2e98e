package app.context;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;
import com.lk.qqlib.base.ApplicationUtils;

/**
 * SDK 运行环境: 应用上下文与设备 utdid
 */
public class SdkEnvironment {
    private static final SdkEnvironment instance = new SdkEnvironment();

    public static SdkEnvironment getInstance() {
        return instance;
    }

    public Context getContext() {
        return ApplicationUtils.getApplication();
    }

    public String getUtdid() {
        // Asks the security SDK on every call; nothing is cached here.
        return APSecuritySdk.getUtdid(getContext());
    }

    /**
     * 应用是否以可调试方式构建
     */
    public static boolean isDebugMode() {
        Context context = getInstance().getContext();
        // False when there is no application context; otherwise the FLAG_DEBUGGABLE bit decides.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
