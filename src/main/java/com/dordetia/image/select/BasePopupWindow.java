/*
 * Base popup window that fixes the setup order for subclasses. After the platform constructor
 * runs, it stores the content view, its context and the items, and applies any extras. It then
 * makes outside taps dismiss the window and calls initView, initListeners and initData, in that
 * order. These hooks run inside the constructor, before subclass field initializers. A subclass
 * field initializer would therefore overwrite whatever a hook assigned.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindow<T> extends PopupWindow {
    protected View contentView;
    protected Context context;
    protected List<T> items;


    public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> items) {
        this(contentView, width, height, focusable, items, new Object[0]);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> items, Object... extras) {
        super(contentView, width, height, focusable);

        this.contentView = contentView;
        this.context = contentView.getContext();
        // A null list leaves items null, so subclass hooks that read it must handle that.
        if(items!=null) {
            this.items = items;
        }
        // The shorter constructor passes an empty array, so setExtras runs only when at least one
        // extra is given.
        if(extras!=null&&extras.length>0) {
            setExtras(extras);
        }

        /* 设置弹出窗体的背景 */
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // 设置点击窗口外边窗口消失
        this.setTouchInterceptor(new View.OnTouchListener() {
            // 这里如果返回true的话，touch事件将被拦截
            // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        initView();

        initListeners();

        initData();
    }

    public View findView(int id) {
        return contentView.findViewById(id);
    }

    public abstract void initView();

    protected abstract void setExtras(Object... objects);

    public abstract void initListeners();

    public abstract void initData();

}
