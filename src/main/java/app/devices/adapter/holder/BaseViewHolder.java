/*
 * Makes the whole row view clickable and forwards each click, with the item and position last set,
 * to a weakly held listener.
 */
package app.devices.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.adapter.ItemClickListener;

import java.lang.ref.WeakReference;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public T item;
    public int position;
    public WeakReference<ItemClickListener> listenerRef;

    public BaseViewHolder(View v, ItemClickListener listener)
    {
        super(v);
        listenerRef = new WeakReference<>(listener);
        v.setOnClickListener(this);
    }

    public void setItem(T item, int position)
    {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // With no listener, or one already collected, the click does nothing; before setItem runs,
        // the item is null and the position is 0.
        if(listenerRef != null && listenerRef.get() !=  null) {
            listenerRef.get().onItemClick(view, item, position);
        }
    }

}
