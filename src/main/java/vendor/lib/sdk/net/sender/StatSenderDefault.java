package vendor.lib.sdk.net.sender;

import app.common.util.GatewayUrl;

import android.content.Context;

import vendor.lib.sdk.net.StatSender;

/**
 * 经支付网关上送统计
 */
public class StatSenderDefault extends StatSender {
    @Override
    protected String getUrl(Context context) {
        // The address comes from the context, unlike the fixed fallback.
        return GatewayUrl.getGatewayUrl(context);
    }
}
