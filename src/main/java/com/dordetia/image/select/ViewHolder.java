/*
 * Implements the view-holder pattern for adapter rows: get either inflates a new row and stores
 * the holder as the view's tag, or reuses the tagged holder. Child views are looked up once and
 * cached by id, and the chained setters bind text or load local image files into ImageViews
 * through Glide.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ViewHolder {
    /**
     * Caches child views by id so each findViewById runs only once per inflated row.
     */
    private final SparseArray<View> views;
    private View convertView;
    private int position;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                      int position) {
        this.context=context;
        this.position = position;
        this.views = new SparseArray<>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must carry a ViewHolder tag from this class, or the cast fails; on
     * reuse, layoutId is ignored and only the position is updated.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                  int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getItemView() {
        return convertView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails at the caller's assignment,
     * not here.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }


    public ViewHolder setImage(int viewId, int placeholderResId, String path) {
        String url = "file://" + path;
        ImageView imageView = findView(viewId);
        try {
            // A thumbnail at 0.1 of full size shows first, then cross-fades to the center-cropped
            // image; an IllegalArgumentException from Glide is swallowed, and the view is left as
            // it was.
            Glide.with(imageView.getContext())
                    .load(url)
                    .thumbnail(0.1f)
                    .placeholder(placeholderResId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
        return this;
    }



    /**
     * Same as setImage, except that override fixes the decoded size at width by height pixels
     * rather than the view's measured size.
     */
    public ViewHolder setImageSized(int viewId, int placeholderResId, String path, int width, int height) {
        String url = "file://" + path;
        ImageView imageView = findView(viewId);
        try {
            Glide.with(imageView.getContext())
                    .load(url)
                    .thumbnail(0.1f)
                    .placeholder(placeholderResId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .override(width, height)
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }
        return this;
    }

}
