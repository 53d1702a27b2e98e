package com.lk.qqlib.apploader.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheInfo {
    public String fileName;
    //文件大小
    public long fileSize;
    //是否支持断点续传
    public int acceptRange;

    public int threadCount;

    public CacheInfo() {
    }

    public String toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("fileName",fileName);
            object.put("fileSize",fileSize);
            object.put("threadCount",threadCount);
            object.put("acceptRange",acceptRange);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Missing keys read as an empty string or zero through the opt getters. Malformed JSON is only
     * printed, which leaves every field at its default.
     */
    public CacheInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            fileName = object.optString("fileName");
            fileSize = object.optLong("fileSize");
            threadCount = object.optInt("threadCount");
            acceptRange = object.optInt("acceptRange");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
