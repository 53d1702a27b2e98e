package app.config;

/**
 * 外部可修改配置项
 */
public class PayConfig {
    // 服务接口地址
    public static String gatewayUrl = "https://mobilegw.alipay.com/mgw.htm";

    // 公钥
    public static String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";

    /**
     * Defaults to false; being public static, any caller can change it at runtime.
     */
    public static boolean enableFlag = false;

}
