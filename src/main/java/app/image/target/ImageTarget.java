/*
 * An image destination: an id, a cleared flag and a possibly null view.
 */
package app.image.target;

import android.view.View;

public interface ImageTarget {

    int getId();

    boolean isCleared();

    View getView();
}
