/*
 * Wraps Glide to load an image URL either straight into an ImageView or as a bitmap passed to a
 * LoadImageListener. Every request uses the context given at construction.
 */
package com.prinora.hk.monitor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class LoadImage {
    private LoadImageListener loadImageListener=null;
    private Context context;

    public LoadImage(Context context){
        this.context = context;
    }

    public LoadImage(LoadImageListener loadImageListener,Context context){
        this.loadImageListener = loadImageListener;
        this.context = context;
    }

    public void getImage(String url, ImageView imageView){
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    public void getImage(String url, ImageView imageView,int round){
        // Both caches are off, so each call fetches again; the image is center-cropped and its
        // corners are then rounded by round pixels.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transforms(new CenterCrop(),new RoundedCorners(round));

        Glide.with(context).load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Loads a 120 dp square bitmap that is not shown in any view; the result comes only through
     * the listener, so without one the bitmap is loaded and dropped.
     */
    public void getImage(final String url, int round){
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(DisplayUtils.dip2px(context,120),DisplayUtils.dip2px(context,120))
                .transforms(new CenterCrop(),new RoundedCorners(round));

        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its normal failure handling.
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadImageListener != null) {
                            // url is passed back so the listener can tell which request finished.
                            loadImageListener.callback(resource, url);
                        }
                        return false;
                    }
                })
                .submit();
    }

    public interface LoadImageListener{
        void callback(Bitmap bitmap,String url);
    }
}
