package com.prinora.hk.monitor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinora.hk.monitor.R;

/**
 * A button of an icon over a label; when selected it shows select_text instead of normal_text
 * (the icon follows the selected state through its own selector).
 */
public class IconTextView extends LinearLayout {
    private final TextView textView;
    private final String normalText;
    private final String selectText;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_icon_text_view, this, true);
        ImageView iconView = findViewById(R.id.icon_view);
        textView = findViewById(R.id.text_view);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        iconView.setImageDrawable(a.getDrawable(R.styleable.IconTextView_icon));
        normalText = a.getString(R.styleable.IconTextView_normal_text);
        String select = a.getString(R.styleable.IconTextView_select_text);
        selectText = select == null ? normalText : select;
        a.recycle();
        textView.setText(normalText);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        textView.setText(selected ? selectText : normalText);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
