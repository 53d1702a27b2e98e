/*
 * Turns an arbitrary object into a readable string for logging. format checks types in a fixed
 * order (null, arrays, Throwables, Bundles, Intents) before falling back to the requested mode: 1
 * pretty-prints JSON, 2 indents XML, and anything else uses toString. formatBundle and
 * formatIntent recurse into each other and back into formatObject for nested values, and parse or
 * conversion failures come back as an "Invalid ..." string rather than an exception.
 */
package net.calnovan;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObjectFormatter {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Pretty printing with serializeNulls, so null fields appear as "field": null instead of being
     * omitted.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .create();

    static String format(Object obj, int type) {
        // A null result is replaced by logMessage with its placeholder text.
        if (obj == null) {
            return null;
        }
        // 如果是数组
        if (obj.getClass().isArray()) {
            return formatArray(obj);
        }
        // 如果是异常
        if (obj instanceof Throwable) {
            return formatThrowable((Throwable) obj);
        }
        // Bundles and Intents are matched before the JSON and XML modes, so they never reach Gson
        // or the XML parser.
        if (obj instanceof Bundle) {
            return formatBundle((Bundle) obj);
        }
        if (obj instanceof Intent) {
            return formatIntent((Intent) obj);
        }
        // 1：JSON，2：XML
        if (type == 1) {
            return formatObjectAsJson(obj);
        } else if (type == 2) {
            return formatXml(obj.toString());
        }
        // Every other case, including mode -1 from formatObject, falls back to toString.
        return obj.toString();
    }

    /**
     * Mode -1 keeps only the structural cases in format; JSON or XML output needs format with 1 or
     * 2.
     */
    static String formatObject(Object obj) {
        return format(obj, -1);
    }

    private static String formatArray(Object object) {
        // Object[] goes through deepToString so nested arrays show their contents, e.g.
        // {{1,2},{3}} prints as [[1, 2], [3]]; each primitive array type needs its own overload.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        } else if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        } else if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        } else if (object instanceof char[]) {
            return Arrays.toString((char[]) object);
        } else if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        } else if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        } else if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        } else if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        } else if (object instanceof short[]) {
            return Arrays.toString((short[]) object);
        }
        return "Array has incompatible type: " + object.getClass();
    }

    private static String formatBundle(Bundle bundle) {
        // Keys follow keySet iteration order; an empty Bundle returns "Bundle {}" at once.
        Iterator<String> iterator = bundle.keySet().iterator();
        if (!iterator.hasNext()) {
            return "Bundle {}";
        }

        StringBuilder builder = new StringBuilder(128);
        builder.append("Bundle { ");
        // Appends key=value pairs and returns from inside the loop once the iterator is exhausted,
        // so ", " falls only between entries, e.g. "Bundle { a=1, b=[1, 2] }".
        while (true) {
            String key = iterator.next();
            Object value = bundle.get(key);
            builder.append(key).append('=');
            if (value instanceof Bundle) {
                // A Bundle that contains itself prints "(this Bundle)" instead of recursing.
                builder.append(value == bundle ? "(this Bundle)" : formatBundle((Bundle) value));
            } else {
                builder.append(formatObject(value));
            }
            if (!iterator.hasNext()) {
                return builder.append(" }").toString();
            }
            builder.append(',').append(' ');
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private static void appendClipData(ClipData data, StringBuilder sb) {
        // Only the first item is described; its content is picked by priority HTML text, plain
        // text, URI, Intent, else NULL, prefixed H:, T:, U: or I:.
        ClipData.Item item = data.getItemAt(0);


        if (item == null) {
            sb.append("ClipData.Item {}");
            return;
        }

        sb.append("ClipData.Item { ");
        String text = item.getHtmlText();
        if (text != null) {
            sb.append("H:");
            sb.append(text);
            sb.append("}");
            return;
        }

        CharSequence charSequence = item.getText();
        if (charSequence != null) {
            sb.append("T:");
            sb.append(charSequence);
            sb.append("}");
            return;
        }

        Uri uri = item.getUri();
        if (uri != null) {
            sb.append("U:").append(uri);
            sb.append("}");
            return;
        }

        Intent intent = item.getIntent();
        if (intent != null) {
            sb.append("I:");
            sb.append(formatIntent(intent));
            sb.append("}");
            return;
        }

        sb.append("NULL");
        sb.append("}");
    }

    private static String formatJson(String json) {
        try {
            // Only the first non-whitespace character decides between object and array parsing,
            // both re-indented with 2 spaces.
            for (int i = 0, length = json.length(); i < length; i++) {
                char c = json.charAt(i);
                if (c == '{') {
                    return new JSONObject(json).toString(2);
                } else if (c == '[') {
                    return new JSONArray(json).toString(2);
                } else if (Character.isWhitespace(c)) {
                    continue;
                }
                // Any other first character returns the input unchanged.
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a JSONException or when the string is empty or only whitespace.
        return "Invalid Json:" + json;
    }

    /**
     * Builds a summary in the style of Intent.toString, listing only fields that are set, e.g. an
     * Intent with only action android.intent.action.VIEW and flags 0x10000000 gives "Intent {
     * act=android.intent.action.VIEW flg=0x10000000 }".
     */
    private static String formatIntent(Intent intent) {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Intent { ");
        // Tracks whether anything has been written yet, so every later field is preceded by
        // exactly one space.
        boolean first = true;

        String action = intent.getAction();
        if (action != null) {
            builder.append("act=").append(action);
            first = false;
        }

        Set<String> categories = intent.getCategories();
        if (categories != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("cat=[");
            boolean firstCategory = true;
            for (String category : categories) {
                if (!firstCategory) {
                    builder.append(',');
                }
                builder.append(category);
                firstCategory = false;
            }

            builder.append("]");
        }

        Uri data = intent.getData();
        if (data != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("dat=").append(data);
        }

        String type = intent.getType();
        if (type != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("typ=").append(type);
        }

        // Flags are printed in hex and skipped entirely when 0.
        int flags = intent.getFlags();
        if (flags != 0) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("flg=0x").append(Integer.toHexString(flags));
        }

        String packageName = intent.getPackage();
        if (packageName != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("pkg=").append(packageName);
        }

        ComponentName component = intent.getComponent();
        if (component != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("cmp=").append(component.flattenToShortString());
        }

        Rect sourceBounds = intent.getSourceBounds();
        if (sourceBounds != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("bnds=").append(sourceBounds.toShortString());
        }

        // getClipData needs API 16, so older devices skip the clip section.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                if (!first) {
                    builder.append(' ');
                }
                first = false;
                appendClipData(clipData, builder);
            }
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (!first) {
                builder.append(' ');
            }
            first = false;
            builder.append("extras={");
            // formatBundle returns its own "Bundle { ... }" text, so extras appear inside an extra
            // pair of braces.
            builder.append(formatBundle(extras));
            builder.append('}');
        }

        // getSelector needs API 15; an Intent that is its own selector prints "(this Intent)"
        // instead of recursing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent selector = intent.getSelector();
            if (selector != null) {
                if (!first) {
                    builder.append(' ');
                }
                builder.append("sel={");
                builder.append(selector == intent ? "(this Intent)" : formatIntent(selector));
                builder.append("}");
            }
        }
        return builder.append(" }").toString();
    }

    private static String formatXml(String xml) {
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            // An identity transform without a stylesheet re-serializes the input with indentation;
            // the indent-amount key is an Apache XSLT output property that sets 2 spaces.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Inserts a line break after the first '>', usually the end of the XML declaration, so
            // the root element starts on its own line.
            return xmlOutput.getWriter().toString().replaceFirst(">", ">" + LINE_SEPARATOR);
        } catch (Exception e) {
            // Any failure, such as malformed input, leads to "Invalid xml:" plus the raw text.
            e.printStackTrace();
        }
        return "Invalid xml:" + xml;
    }

    private static String formatObjectAsJson(Object object) {
        // Strings and other CharSequences are treated as JSON text and reformatted; other objects
        // are serialized by Gson.
        if (object instanceof CharSequence) {
            return formatJson(object.toString());
        }
        try {
            return GSON.toJson(object);
        } catch (Throwable e) {
            // Throwable is caught, not only exceptions, so errors raised during reflective
            // serialization, e.g. a StackOverflowError on a cyclic object graph, still yield this
            // fallback.
            return "Invalid Json:" + object.toString();
        }
    }

    private static String formatThrowable(Throwable t) {
        return ThrowableFormatter.formatChain(t);
    }

}
