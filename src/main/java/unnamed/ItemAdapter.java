/*
 * Shows a shared list of models in a RecyclerView. Each position uses either an item row or a
 * native ad row, chosen from the model's ad flag. Item rows come from ItemMediaBinding and are
 * filled by the subclass's bindItem. The click and long-click listeners are read from fields when
 * the user taps, so they can be set or changed after binding.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.videoplayer.R;
import com.renravex.videoplayer.libs.model.AbstractModel;

import java.util.ArrayList;

/**
 * A list of models with native ad rows among them. Ad rows (view type 1) take a whole grid row.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ADS = 1;

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(T item);
    }

    protected final Activity activity;
    /**
     * The adapter keeps the list passed in and does not copy it. After changing it, the caller
     * must call refreshData or another notify method.
     */
    protected final ArrayList<T> items;
    protected final String placement;
    protected final String adId;
    private OnItemClickListener<T> clickListener;
    private OnItemLongClickListener<T> longClickListener;

    public ItemAdapter(Activity activity, ArrayList<T> items, String placement, String adId) {
        this.activity = activity;
        this.items = items;
        this.placement = placement;
        this.adId = adId;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        longClickListener = listener;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, but getItemViewType and onBindViewHolder still call
        // items.get, so they are only reached when the list is non-null.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only AbstractModel items can be ad rows; any other type is always an item row.
        T item = items.get(position);
        return item instanceof AbstractModel && ((AbstractModel) item).isShowAds() ? TYPE_ADS : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADS) {
            // Ad rows get a plain holder around the native ad layout, and this adapter does not
            // bind them.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_native_ad, parent, false)) {
            };
        }
        return new ItemHolder(ItemMediaBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders that are not ItemHolder are ad rows and are left as they are.
        if (holder instanceof ItemHolder) {
            T item = items.get(position);
            ItemMediaBinding binding = ((ItemHolder) holder).binding;
            bindItem(binding, item);
            // The lambda captures this row's item but reads clickListener when tapped, so a
            // listener set later still works.
            binding.getRoot().setOnClickListener(v -> {
                if (clickListener != null) clickListener.onItemClick(item);
            });
            binding.getRoot().setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(item);
                    return true;
                }
                // With no long-click listener the event is not consumed, so the press is handled
                // as usual.
                return false;
            });
        }
    }

    /**
     * Fills one item row's thumbnail, name and info from the model. The subclass decides how.
     */
    protected abstract void bindItem(ItemMediaBinding binding, T item);

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ItemMediaBinding binding;

        ItemHolder(ItemMediaBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
