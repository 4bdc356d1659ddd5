/*
 * Tab label that inflates an icon-and-text layout into itself, reads colors, sizes and text from
 * XML attributes, and restyles the text and toggles the icon on each setSelected call. The style
 * fields are filled once in init and read on every selection change.
 */
package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinora.hk.monitor.R;

public class TabTextView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;

    private int selectTextColor;
    private int normalTextColor;
    private float selectTextSize;
    private float normalTextSize;

    public TabTextView(Context context) {
        super(context);
        init(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called by each constructor; inflating with attachToRoot true adds the layout's views as
     * children here, so findViewById finds them. With null attrs the four style fields keep their
     * default of zero.
     */
    private void init(Context context, AttributeSet attrs) {
        //绑定布局
        LayoutInflater.from(context).inflate(R.layout.layout_tab_text_view, this, true);
        iconView = findViewById(R.id.icon_view);
        textView = findViewById(R.id.text_view);
        //获取自定义View的属性
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabTextView);
            selectTextColor = a.getColor(R.styleable.TabTextView_selectTextColor, getResources().getColor(R.color.color_1C1F23));
            normalTextColor = a.getColor(R.styleable.TabTextView_normalTextColor, getResources().getColor(R.color.color_6A6B6C));
            // getDimension returns pixels, so the 16sp fallback is converted to pixels with the
            // display metrics too.
            selectTextSize = a.getDimension(R.styleable.TabTextView_selectTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
            normalTextSize = a.getDimension(R.styleable.TabTextView_normalTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            String text = a.getString(R.styleable.TabTextView_text);
            //设置text等属性
            textView.setText(text);
            // PX is used because the stored size is already in pixels; SP would scale it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            textView.setTextColor(normalTextColor);
            iconView.setVisibility(View.GONE);
            a.recycle();
        }
    }

    /**
     * Selected applies the selected color, size and bold face and shows the icon; unselected
     * restores the normal values and a regular face and hides the icon.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        textView.setSelected(selected);
        textView.setTextColor(selected ? selectTextColor : normalTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectTextSize : normalTextSize);
        Typeface typeface = Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTypeface(typeface);
        iconView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
