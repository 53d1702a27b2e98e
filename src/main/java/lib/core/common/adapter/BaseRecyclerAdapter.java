package lib.core.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: one layout, or one per view type through an
 * ItemTypeDelegate; subclasses fill each row in convert, and a tap on a row goes to the
 * OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> items;
    private int layoutResId;
    private ItemTypeDelegate<T> multiTypeDelegate;
    private OnItemClickListener onItemClickListener;

    /**
     * The list constructor leaves layoutResId 0, so with it a delegate must be set before rows are
     * created.
     */
    public BaseRecyclerAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
        this.items = new ArrayList<>();
    }

    public BaseRecyclerAdapter(List<T> data) {
        // A null list becomes an empty one; a given list is kept, not copied, so outside changes
        // need a notify call.
        this.items = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(VH holder, T item, int position);

    public void setMultiTypeDelegate(ItemTypeDelegate<T> delegate) {
        this.multiTypeDelegate = delegate;
    }

    public ItemTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    /** The list is kept, not copied, and the whole view is refreshed. */
    public void setItems(List<T> data) {
        this.items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a delegate every row has type 0 and uses layoutResId.
        return multiTypeDelegate == null ? 0 : multiTypeDelegate.getItemType(items.get(position));
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = multiTypeDelegate == null ? layoutResId : multiTypeDelegate.getLayoutId(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The holder is always a plain RecyclerViewHolder, so VH must be RecyclerViewHolder
        // itself; a subclass type fails with ClassCastException where it is used.
        return (VH) new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // A new listener at every bind; the position is read at tap time, because rows can move
        // after binding.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION while the row is being removed or not yet laid out; such taps are
            // dropped.
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, pos);
            }
        });
        convert(holder, items.get(position), position);
    }

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }
}
