package vendor.lib.sdk.net.sender;

import android.content.Context;

import vendor.lib.sdk.net.StatSender;

/**
 * 降级通道: 动态配置 deg_log_mcgw 打开时改向日志网关上送统计
 */
public class StatSenderAlt extends StatSender {
    @Override
    protected String getUrl(Context context) {
        // The address is fixed; the context is not used.
        return "https://mcgw.alipay.com/sdklog.do";
    }
}
