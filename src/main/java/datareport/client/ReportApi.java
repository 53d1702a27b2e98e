/*
 * Defines how a caller sends a data report request or a log string to a remote service and gets
 * the outcome back.
 */
package datareport.client;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface ReportApi {
    DataReportResult report(DataReportRequest request) throws InterruptedException;

    boolean logCollect(String s) throws JSONException;
}
