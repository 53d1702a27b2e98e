package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for androidx data binding's DataBindingUtil, working without the code generator.
 *
 * Convention for the binding classes: the binding of layout res/layout/NAME.xml is the class
 * com.zenmelix.box.databinding.CamelNAMEBinding (NAME's "_"-separated words capitalised and joined,
 * e.g. dialog_btn_two -> DialogBtnTwoBinding), and it has
 * {@code public static CamelNAMEBinding bind(View root)}, which finds its views under root.
 *
 * bind(View) takes NAME from the root's tag "layout/NAME_0", the tag data binding gives a layout's
 * root (the app sets it after inflating). inflate(...) takes NAME from the layout resource's name
 * and sets that tag on the root if it has none.
 */
public class DataBindingUtil {

    private static final String BINDING_PACKAGE = "com.zenmelix.box.databinding";
    private static final Pattern LAYOUT_TAG = Pattern.compile("layout[^/]*/(.+)_\\d+");

    private DataBindingUtil() {
    }

    /**
     * The binding of an inflated layout, found from its root's tag "layout/NAME_0".
     *
     * @throws IllegalArgumentException if the root has no such tag
     */
    public static <T> T bind(View root) {
        Object tag = root.getTag();
        String layoutName = tag instanceof String ? layoutNameFromTag((String) tag) : null;
        if (layoutName == null) {
            throw new IllegalArgumentException("View is not a binding layout: root tag is " + tag
                    + ", expected \"layout/<name>_0\"");
        }
        return bindLayout(layoutName, root);
    }

    /** Inflates layoutId (added to parent if attachToParent) and returns its binding. */
    public static <T> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        String layoutName = inflater.getContext().getResources().getResourceEntryName(layoutId);
        if (root.getTag() == null) {
            root.setTag("layout/" + layoutName + "_0");
        }
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bindLayout(layoutName, root);
    }

    /** "layout/dialog_btn_two_0" (or "layout-land/...") gives "dialog_btn_two"; otherwise null. */
    private static String layoutNameFromTag(String tag) {
        Matcher m = LAYOUT_TAG.matcher(tag);
        return m.matches() ? m.group(1) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T bindLayout(String layoutName, View root) {
        StringBuilder className = new StringBuilder(BINDING_PACKAGE).append('.');
        for (String word : layoutName.split("_")) {
            if (!word.isEmpty()) {
                className.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        className.append("Binding");
        try {
            Method bind = Class.forName(className.toString()).getMethod("bind", View.class);
            return (T) bind.invoke(null, root);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("Binding " + className + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + className
                    + " with public static bind(View) for layout " + layoutName, e);
        }
    }
}
