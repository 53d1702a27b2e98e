/*
 * A single shared client that builds two RPC service proxies from a context and app key, then
 * sends requests through them. report hands each request to a fresh thread running a ReportTask.
 * It then polls that task until the task stores a result or about five minutes pass, and the
 * caller blocks the whole time. logCollect calls the log service on the calling thread. It turns
 * any thrown failure into false and otherwise reads the success flag from the JSON reply.
 */
package datareport.client;

import vendor.lib.security.client.base.common.StringUtils;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcReportClient implements ReportApi {

    /**
     * Both proxies are created from the same configuration object after the app key has been
     * applied to it.
     */
    private RpcReportClient(Context context,String appKey){
        aa rpcConf = new aa();
        rpcConf.a(appKey);
        rpcFactory = new h(context);
        bugTrackService = rpcFactory.a(BugTrackMessageService.class,rpcConf);
        dataReportService = rpcFactory.a(DataReportService.class, rpcConf);
    }

    /**
     * Synchronized, so two first callers cannot build two instances; later calls ignore their
     * arguments and return the first instance.
     */
    public synchronized static RpcReportClient getInstance(Context context, String appKey){
        if(instance == null){
            instance = new RpcReportClient(context,appKey);
        }
        return instance;
    }

    @Override
    public DataReportResult report(DataReportRequest request) throws InterruptedException {
        DataReportResult result = null;
        // A null request returns null without starting a thread.
        if(request == null ){
            return result;
        }
        if (dataReportService != null) {
            // The task runs on its own thread; report sees its outcome through the task's own
            // lastResult field, so concurrent calls never read each other's result.
            ReportTask task = new ReportTask(this, request);
            Thread reportThread = new Thread(task);
            reportThread.start();
            // poll for up to 300 seconds until the report thread stores a result
            int timeout = 300000;
            // Each pass sleeps 50 ms and subtracts 50, so from 300000 down to 0 the loop runs at
            // most 6001 times; if the task has stored nothing by then, report returns null.
            while (task.lastResult == null && timeout >= 0) {
                // An interrupt of the calling thread makes sleep throw InterruptedException, which
                // report passes on to its caller.
                Thread.sleep(50);
                timeout -= 50;
            }
            result = task.lastResult;
        }
        return result;
    }

    @Override
    public boolean logCollect(String s) throws JSONException {
        boolean result = false;
        String myResult;
        // Empty input returns false without contacting the service.
        if(StringUtils.isEmpty(s)){
            return result;
        }
        if (bugTrackService != null) {
            // Any throwable from the RPC is treated as no reply, which leads to false.
            try {
                myResult = bugTrackService.logCollect(StringUtils.toRequestJson(s));
            } catch (Throwable t) {
                myResult = null;
            }

            if (!StringUtils.isEmpty(myResult)) {
                // A non-empty reply must be a JSON object whose success key holds a boolean; a
                // missing key raises JSONException and any other type a ClassCastException.
                JSONObject resultJson = new JSONObject(myResult);
                result = (Boolean) resultJson.get("success");
            }
        }
        return result;
    }

    private w rpcFactory = null;

    private static RpcReportClient instance;

    private BugTrackMessageService bugTrackService = null;

    /**
     * Read by ReportTask on the report thread; when it is null, report returns null without
     * starting a thread.
     */
    DataReportService dataReportService = null;

    /**
     * 在上报线程中调用 RPC, 结果 (或失败时的错误结果) 写入 lastResult
     */
    static final class ReportTask implements Runnable {
        private final RpcReportClient client;
        private final DataReportRequest request;
        /**
         * Volatile, so the polling thread sees the value written on the report thread.
         */
        volatile DataReportResult lastResult;

        ReportTask(RpcReportClient client, DataReportRequest request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public void run() {
            try {
                lastResult = client.dataReportService.reportData(request);
            } catch (Throwable t) {
                DataReportResult result = new DataReportResult();
                result.success = false;
                result.resultCode = "static data rpc upload error, " + t.getMessage();
                lastResult = result;
            }
        }
    }
}
