package com.zenmelix.box.ui.webview.bridge;

import app.http.client.StringScrambler;
import net.calnovan.LogHelper;

import com.lk.qqlib.base.ApplicationUtils;
import com.zenmelix.box.util.ThreadPool;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

/**
 * Runs device collection on the pool thread and always reports the result through onResult. The
 * result is "" if collection throws.
 */
public class EmulatorChecker {
    private ResultCallback<String> callback;

    public EmulatorChecker(ResultCallback<String> callback) {
        this.callback = callback;
    }

    private void check(){
        String res = "";
        try {
            String info = EmulatorInfo.collectInfo(ApplicationUtils.getApplication());
            res = StringScrambler.encode(info);
        } catch (Exception e) {
            LogHelper.logErrorTagged("checkEM",e);
        }
        if(callback != null){
            callback.onResult(res);
        }
    }

    public void start(){
        ThreadPool.getInstance().execute(() -> check());
    }
}
