package vendor.lib.sdk.context;

import com.alipay.sdk.app.stats.LogContext;

/**
 * One business flow (pay, config refresh...): its stat events are kept in logger.
 */
public class BizContext {
    public final LogContext logger = new LogContext();

    /**
     * Every call gives a new context with its own empty logger.
     */
    public static BizContext create() {
        return new BizContext();
    }
}
