/*
 * Offers a process-wide singleton with two device queries. One runs a command line in a shell and
 * returns its standard output. The other reads an Android system property by reflection on the
 * hidden android.os.SystemProperties class. Both catch their own failures and return null instead
 * of throwing, so callers must handle null.
 */
package com.zenmelix.box.ui.webview.bridge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceCommands {
    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees exactly one instance across threads.
     */
    private static class Holder {
        private static final DeviceCommands INSTANCE = new DeviceCommands();
    }

    private DeviceCommands() {
    }

    public final static DeviceCommands getInstance() {
        return Holder.INSTANCE;
    }
    /**
     * Reads until the end of the stream. Bytes use the platform charset.
     */
    private static String readStream(BufferedInputStream is) {
        if (is == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        byte[] bytes = new byte[512];
        int len;
        try {
            do {
                len = is.read(bytes);
                // read may return 0; only positive counts are appended, and the loop ends only
                // when read returns -1.
                if (len > 0) {
                    sb.append(new String(bytes, 0, len));
                }
            } while (len != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * Returns the command output, or null on any exception. Closing stdin ends the shell; the
     * output is read to its end before waitFor, so a command can write more than the pipe holds.
     */
    public String runShellCommand(String command) {
        Process process = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;

        try {
            // Starts sh and sends the command on its stdin rather than passing it to exec, so the
            // shell parses the whole line, including pipes and quoting.
            process = Runtime.getRuntime().exec("sh");
            outputStream = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.write('\n');
            outputStream.flush();
            outputStream.close();
            String result = readStream(inputStream);
            process.waitFor();
            return result;
        } catch (Exception e) {

        } finally {
            // The finally block runs after both success and failure; destroy stops the shell if an
            // exception left it running.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

    public String getSystemProperty(String property) {
        String value = null;

        try {
            // Any failure here, whether the class is missing, the method is missing or the call is
            // refused, is caught below and leaves value null.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[]{String.class});
            // get is static, so Method.invoke ignores the receiver argument passed here.
            Object result = method.invoke(SystemProperties, property);

            if (result != null) {
                value = (String)result;
            }
        } catch (Throwable throwable) {

        }
        return value;
    }
}
