/*
 * Public-field holder for one report's business values, with extra key-value params in a map.
 */
package datareport.model;

import java.util.Map;

/**
 * 业务参数
 */
public class ReportPayload {
    public String bizType;
    public String bizId;
    public String appKey;
    public String operation;
    public String timestamp;
    public String content;
    public Map<String,String> params;
}
