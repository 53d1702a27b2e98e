/*
 * Parses result strings made of semicolon-separated key={value} groups, either into a map or as a
 * single field. parseResult wraps parseResultMap. When the string cannot be parsed, it logs the
 * error and falls back to a canceled-status map.
 */
package app.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vendor.lib.sdk.context.BizContext;

public class ResultParser {
    public static String extractField(String resultStr, String fieldName) {
        String fieldValue = "?";
        try {
            // Matches the field at the start of the string or after a semicolon, and captures up
            // to the first closing brace. For "resultStatus={9000};memo={}" and "resultStatus" it
            // returns "9000"; a missing field leaves "?". fieldName goes into the pattern
            // unescaped.
            Matcher m = Pattern.compile("(^|;)" + fieldName + "=\\{([^}]*?)\\}").matcher(resultStr);
            if (m.find()) {
                fieldValue = m.group(2);
            }
        } catch (Throwable e) {
            SdkLogger.logException(e);
        }
        return fieldValue;
    }

    private static Map<String, String> canceledResult() {
        com.alipay.sdk.app.ResultStatus status = com.alipay.sdk.app.ResultStatus.fromCode(com.alipay.sdk.app.ResultStatus.CANCELED.getCode());
        Map<String, String> result = new HashMap<>();
        // Uses the same keys that parseResultMap produces, so callers read the same fields either
        // way; result is left empty.
        result.put("resultStatus", Integer.toString(status.getCode()));
        result.put("memo", status.getMemo());
        result.put("result", "");
        return result;
    }

    public static Map<String, String> parseResult(BizContext bizCtx, String pResult) {
        Map<String, String> map = canceledResult();
        try {
            // Null input, an empty string or a group lacking "={" throws here, which keeps the
            // canceled map.
            map = parseResultMap(pResult);
        } catch (Throwable e) {
            com.alipay.sdk.app.stats.StatLogger.logError(bizCtx, "biz", "FormatResultEx", e);
        }
        return map;
    }

    public static Map<String, String> parseResultMap(String pResult) {
        // Splits on every semicolon, so a value that contains one is broken across groups.
        String[] groups = pResult.split(";");
        Map<String, String> resultMap = new HashMap<>();
        for (String group : groups) {
            String key = group.substring(0, group.indexOf("={"));
            // For "resultStatus={9000};memo={ok}" this yields resultStatus→9000 and memo→ok.
            resultMap.put(key, extractBlock(group, key));
        }
        return resultMap;
    }

    private static String extractBlock(String group, String key) {
        String temp = key + "={";
        // Takes the text between the first "key={" and the last closing brace in the group.
        return group.substring(group.indexOf(temp) + temp.length(), group.lastIndexOf("}"));
    }
}
