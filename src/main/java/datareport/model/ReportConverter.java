package datareport.model;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务参数与 RPC 请求/结果之间的转换
 */
public class ReportConverter {

    /**
     * 业务字段放入 bizData, params 作为 deviceData; payload 为空时返回 null
     */
    public static DataReportRequest toRequest(ReportPayload payload) {
        if (payload == null) {
            return null;
        }
        DataReportRequest request = new DataReportRequest();
        // os and rpcVersion are the same for every request; only bizType, bizData and deviceData
        // vary.
        request.os = "android";
        request.rpcVersion = "1.0";
        request.bizType = payload.bizType;
        // A new map per request; every key is always put, with null for a payload field that is
        // null.
        request.bizData = new HashMap<>();
        request.bizData.put("bizId", payload.bizId);
        request.bizData.put("appKey", payload.appKey);
        request.bizData.put("operation", payload.operation);
        request.bizData.put("timestamp", payload.timestamp);
        request.bizData.put("content", payload.content);
        // The caller's params map itself, not a copy, so later changes to params show in the
        // request.
        request.deviceData = payload.params;
        return request;
    }

    /**
     * 无结果 (超时或请求为空) 时返回默认的失败应答
     */
    public static ReportResponse toResponse(DataReportResult result) {
        // A null result returns this response with its default fields.
        ReportResponse response = new ReportResponse();
        if (result == null) {
            return response;
        }
        response.success = result.success;
        response.resultCode = result.resultCode;
        Map<String, String> data = result.resultData;
        if (data != null) {
            response.successFlag = data.get("successFlag");
            response.code = data.get("code");
            // Only description checks for the key: when absent it keeps its default, while the
            // other fields become null.
            if (data.containsKey("description")) {
                response.description = data.get("description");
            }
            response.detail = data.get("detail");
            response.message = data.get("message");
            response.traceId = data.get("traceId");
            response.appKey = data.get("appKey");
            response.bizCode = data.get("bizCode");
            response.extra = data.get("extra");
        }
        return response;
    }
}
