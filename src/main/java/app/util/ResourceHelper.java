package app.util;

import android.content.Context;

import com.lk.qqlib.base.ApplicationUtils;

/**
 * Looks up the app's resources by name.
 */
public class ResourceHelper {
    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    private int getId(String name, String type) {
        Context context = ApplicationUtils.getApplication();
        // getIdentifier returns 0 when no resource has that name and type. 0 is never a valid
        // resource id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
