package lib.core.common.adapter;

import android.util.SparseIntArray;

/**
 * Gives each item its view type, and each view type its layout, for a BaseRecyclerAdapter.
 */
public abstract class ItemTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T item);

    public void registerItemType(int type, int layoutResId) {
        // Registering a type again replaces its layout.
        layouts.put(type, layoutResId);
    }

    public int getLayoutId(int type) {
        // An unregistered type gives 0, not a layout, so every type getItemType returns must be
        // registered.
        return layouts.get(type);
    }
}
