/*
 * Holds a list of items, a row layout resource and a weakly referenced click listener for
 * RecyclerView subclasses; the item count is the list size.
 */
package app.devices.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseListAdapter<T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ArrayList<T> items;
    public int itemLayoutRes;
    /**
     * Held weakly so the adapter does not keep the listener alive.
     */
    public WeakReference<ItemClickListener> listenerRef = null;

    public BaseListAdapter(ArrayList<T> listItems, ItemClickListener listener, int itemLayout) {
        this.items = listItems;
        this.listenerRef = new WeakReference<>(listener);
        this.itemLayoutRes = itemLayout;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
