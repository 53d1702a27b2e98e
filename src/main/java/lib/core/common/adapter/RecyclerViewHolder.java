package lib.core.common.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a BaseRecyclerAdapter, with setters addressed by view id.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        // Looked up on every call; null for an id outside this row.
        return itemView.findViewById(viewId);
    }

    /**
     * The view must be a TextView or subclass, else ClassCastException; an unknown id throws
     * NullPointerException.
     */
    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public RecyclerViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /** An ImageView shows the image; any other view (a badge TextView) gets it as background. */
    public RecyclerViewHolder setImageResource(int viewId, int resId) {
        View view = getView(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            // A resId of 0 removes the background.
            view.setBackgroundResource(resId);
        }
        return this;
    }
}
