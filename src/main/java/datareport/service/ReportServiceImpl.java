/*
 * A single shared service that converts a payload into an RPC request, sends it through the static
 * report client, and converts the result back into a response. Log strings go straight to the same
 * client.
 */
package datareport.service;

import datareport.client.ReportApi;
import datareport.client.ReportClientFactory;
import datareport.model.ReportConverter;
import datareport.model.ReportPayload;
import datareport.model.ReportResponse;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public class ReportServiceImpl implements ReportService {

    private static ReportService instance;

    /**
     * The client is created only alongside the first instance, so later appKey values are ignored;
     * a null context returns null.
     */
    public static ReportService getInstance(Context context, String appKey){
        if(context == null){
            return null;
        }
        if(instance == null){
            client = ReportClientFactory.createReportApi(context, appKey);
            instance = new ReportServiceImpl();
        }
        return instance;
    }

    /**
     * Static and set only by getInstance, so submit and logCollect depend on getInstance having
     * run with a context first.
     */
    private static ReportApi client;
    @Override
    public ReportResponse submit(ReportPayload payload) throws InterruptedException {
        DataReportRequest request = ReportConverter.toRequest(payload);
        // Blocks until the client returns; a null result, from a timeout or a null request, is
        // still passed to the converter.
        DataReportResult result = client.report(request);
        return ReportConverter.toResponse(result);
    }

    @Override
    public boolean logCollect(String s) throws JSONException {
        return client.logCollect(s);
    }
}
