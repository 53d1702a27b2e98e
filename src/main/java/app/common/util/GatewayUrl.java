/*
 * Picks the gateway endpoint. It returns the fixed sandbox address when the environment is in
 * sandbox mode, and otherwise the configured PayConfig.gatewayUrl.
 */
package app.common.util;

import android.content.Context;
import android.text.TextUtils;

import app.config.PayConfig;

public class GatewayUrl {
    public static String getGatewayUrl(Context ctx) {
        if (com.alipay.sdk.app.EnvUtils.isSandBox()) {
            return "https://mobilegw.alipaydev.com/mgw.htm";
        }
        if (ctx == null) {
            return PayConfig.gatewayUrl;
        }
        String url = PayConfig.gatewayUrl;
        return TextUtils.isEmpty(url) ? PayConfig.gatewayUrl : url;
    }
}
