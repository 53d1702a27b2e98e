/*
 * Target that holds its view weakly, so a pending load does not keep the view alive; once the view
 * is collected the target reports cleared.
 */
package app.image.target;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ViewTarget implements ImageTarget{

    private Reference<View> viewRef;

    public ViewTarget(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    public boolean isCleared() {
        return viewRef.get() == null;
    }

    @Override
    public View getView() {
        return viewRef.get();
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        // While the view lives, two targets for the same view share an id; after collection the id
        // becomes this target's own identity hash.
        return view == null ? super.hashCode() : view.hashCode();
    }
}
