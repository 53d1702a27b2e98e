/*
 * Target named by a string key instead of a view; it never reports cleared and has no view.
 */
package app.image.target;

import android.text.TextUtils;
import android.view.View;

public class KeyTarget implements ImageTarget{

    private final String key;

    public KeyTarget(String key) {
        this.key = key;
    }

    @Override
    public int getId() {
        // A null or empty key falls back to this object's identity hash code.
        return TextUtils.isEmpty(key) ? super.hashCode() : key.hashCode();
    }

    @Override
    public boolean isCleared() {
        return false;
    }

    @Override
    public View getView() {
        return null;
    }
}
