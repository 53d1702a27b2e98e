package com.alipay.apmobilesecuritysdk.config;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStorageTest {
    @Test
    public void savedJsonValueIsReadBackAfterTheProcessEnds() {
        // The second read depends on the copy on external storage, which needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saving sets the system property named after the key and also writes the copy that
        // survives its loss.
        ConfigStorage.saveJsonValue("gamebox_cfg", "k", "v1");
        assertEquals("v1", ConfigStorage.extractJsonValue("gamebox_cfg", "k"));

        // without the system property, as in a new process, the copy on external storage is read
        System.clearProperty("gamebox_cfg");
        assertEquals("v1", ConfigStorage.extractJsonValue("gamebox_cfg", "k"));
    }
}
