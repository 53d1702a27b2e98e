/*
 * Static hooks for reporting, init, registration and stop. Each call returns at once with no
 * effect.
 */
package com.zenmelix.box.sdk;

import android.content.Context;

import org.json.JSONObject;

public class SdkHelper {

public static void report(JSONObject jo) {
}

public static void init(Context ctx, boolean agreed) {
}

   public static void onRegister() {
}

    public static void stop() {

}


}
