/*
 * Static entry points that hand out the shared report service or RPC client for a context and app
 * key. Both return null when no context is given.
 */
package datareport.client;

import datareport.service.ReportService;
import datareport.service.ReportServiceImpl;

import android.content.Context;

public class ReportClientFactory {

    /**
     * 不支持用默认的appKey，所以返回为空
     */
    public static String getDefaultKey(){
        return null;
    }

    /**
     * Both creators return a process-wide single instance, so the appKey only takes effect on the
     * first call that has a context.
     */
    public static ReportService createService(Context context, String appKey){
        if(context == null){
            return null;
        }
        return ReportServiceImpl.getInstance(context, appKey);
    }

    public static ReportApi createReportApi(Context context, String appKey){
        if(context == null){
            return null;
        }
        return RpcReportClient.getInstance(context,appKey);
    }
}
