package shared.core.common.navigation;

import android.content.Intent;
import android.net.Uri;

import com.lk.qqlib.base.ApplicationUtils;

/**
 * Opens a url left waiting until the app came back, in the app that takes it; flags are added
 * to the intent.
 */
public class NavigationManager {
    private static final NavigationManager instance = new NavigationManager();

    public static NavigationManager getInstance() {
        return instance;
    }

    public void openUrl(String url, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is always added since the start comes from the application context; the
        // caller's flags are ORed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
        try {
            ApplicationUtils.getApplication().startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
