/*
 * Blocking contract for submitting a report payload and sending a log string, built on top of the
 * RPC client.
 */
package datareport.service;

import datareport.model.ReportPayload;
import datareport.model.ReportResponse;

import org.json.JSONException;

public interface ReportService {
    /**
     * 提交上报不支持异步
     */
    ReportResponse submit(ReportPayload payload) throws InterruptedException;

    /**
     * 日志上报
     * @return boolean;  当且仅当本次logCollect最终被后台确认收到时返回true，否则返回false
     */
    boolean logCollect(String s) throws JSONException;
}
