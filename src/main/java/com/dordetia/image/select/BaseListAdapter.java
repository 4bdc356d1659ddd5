/*
 * Base list adapter that holds a caller-supplied list and one row layout, leaving only bindView to
 * subclasses. getView gets a ViewHolder for the position from ViewHolder.get, passing convertView
 * and layoutId. It then calls bindView with the item at that position and returns the holder's
 * item view.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;
    protected final int layoutId;

    /**
     * The list is kept by reference, not copied, and must be non-null because getCount calls size
     * on it.
     */
    public BaseListAdapter(Context context, List<T> items,int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are just positions, so they change when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = createViewHolder(position, convertView, parent);

        T item = getItem(position);
        bindView(viewHolder, item);

        return viewHolder.getItemView();
    }

    //obtain the viewHolder for this position
    private ViewHolder createViewHolder(int position, View convertView,
                                        ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }
}
