/*
 * Image view that fetches its picture from a URL through a LoadImage helper it owns, passing
 * itself as that helper's listener. setImage records the URL and starts the load, and callback
 * shows any bitmap that comes back. Images are center-cropped.
 */
package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.utils.LoadImage;

public class AsyncImageView extends AppCompatImageView implements LoadImage.LoadImageListener {
    private String url;
    private LoadImage loadImage;

    /**
     * Runs the full constructor chain first, so loadImage exists before the load starts.
     */
    public AsyncImageView(Context context, String url) {
        this(context, (AttributeSet) null);
        setImage(url);
    }

    public AsyncImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AsyncImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        loadImage = new LoadImage(this, getContext());
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public String getUrl() {
        return url;
    }

    /**
     * 加载图片
     *
     * @param url 加载的url地址
     */
    public void setImage(final String url) {
        setImage(url, 0);
    }

    /**
     * 加载图片
     *
     * @param url   加载的url地址
     * @param count 加载失败的次数
     */
    public void setImage(final String url, int count) {
        setImage(url, R.mipmap.mo_monitor_load_fail, count);
    }

    /**
     * 加载图片
     *
     * @param url   加载的url地址
     * @param id    错误时的默认图片，当前未使用
     * @param count 加载失败的次数
     */
    public void setImage(final String url, final int id, int count) {
        // A null or empty URL is ignored: url keeps its old value and no load starts.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        if (loadImage == null) {
            loadImage = new LoadImage(this, getContext());
        }
        // count is forwarded unchanged, and the one- and two-argument overloads pass 0.
        loadImage.getImage(url, count);
    }

    @Override
    public void callback(Bitmap bitmap, String url) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
}
