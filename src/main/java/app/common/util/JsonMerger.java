/*
 * Builds a new JSON object holding the keys of both inputs, with the second object's values
 * winning on shared keys. Null inputs are skipped.
 */
package app.common.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerger {
    public static JSONObject merge(JSONObject first, JSONObject second) {
        JSONObject json = new JSONObject();
        try {
            JSONObject[] objects = new JSONObject[]{first, second};
            for (int i = 0; i < 2; i++) {
                JSONObject source = objects[i];
                if (source != null) {
                    Iterator<String> it = source.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Later sources overwrite earlier ones, so merging {a:1,b:2} with {b:3}
                        // gives {a:1,b:3}.
                        json.put(key, source.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            SdkLogger.logException(e);
        }
        return json;
    }
}
