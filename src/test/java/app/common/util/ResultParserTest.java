package app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.lib.sdk.context.BizContext;

@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {

    @Test
    public void parsesPayResult() {
        // Each value sits in braces; empty braces give "" and inner braces of result are kept.
        Map<String, String> map = ResultParser.parseResult(BizContext.create(), "resultStatus={9000};memo={};result={{\"a\":1}}");
        assertEquals("9000", map.get("resultStatus"));
        assertEquals("", map.get("memo"));
        assertEquals("{\"a\":1}", map.get("result"));
    }

    @Test
    public void malformedResultReadsAsCanceledAndIsLogged() {
        BizContext biz = BizContext.create();
        // Input without the key={value} form doesn't throw: it reads as status 6001 with memo
        // 用户取消.
        Map<String, String> map = ResultParser.parseResult(biz, "garbage");
        assertEquals("6001", map.get("resultStatus"));
        assertEquals("用户取消", map.get("memo"));
        // The failure is recorded in the context's logger under the FormatResultEx tag.
        assertTrue(biz.logger.getName("k").contains("E,biz,FormatResultEx,"));
    }
}
