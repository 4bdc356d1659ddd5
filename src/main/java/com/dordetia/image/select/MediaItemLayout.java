/*
 * Square media cell that inflates its own children and sizes the picture and selection overlay for
 * three columns. It binds image, video or audio entries. bindMedia picks the overlay and the
 * fallback drawable by media type, then loads the picture through the ViewHolder at a request size
 * chosen from the device's screen-size class. setChecked toggles the overlay and the check icon.
 * The screen-size class and the cell width are computed once, in the constructor.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.jsoa.R;
import com.dordetia.utils.DisplayUtils2;

public class MediaItemLayout extends FrameLayout {

    private ImageView checkImage;
    private ImageView mediaImage;
    private View videoLayout;
    private View fontLayout;

    /**
     * Chosen once from the configuration; its size is passed as both width and height whenever an
     * image is loaded.
     */
    private ScreenSize screenSize;

    public MediaItemLayout(Context context){
        this(context, null);
    }

    public MediaItemLayout(Context context, AttributeSet attributeSet){
        this(context, attributeSet, 0);
    }

    public MediaItemLayout(Context context, AttributeSet attributeSet, int styleRes){
        super(context, attributeSet, styleRes);
        // With attachToRoot true the call returns this layout itself, so the lookups below search
        // its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_media_item, this, true);
        mediaImage = (ImageView) view.findViewById(R.id.media_item);
        checkImage = (ImageView) view.findViewById(R.id.media_item_check);
        videoLayout = view.findViewById(R.id.video_layout);
        fontLayout = view.findViewById(R.id.media_font_layout);
        screenSize = resolveScreenSize(context);
        setImageRect(context);
    }

    private void setImageRect(Context context) {
        int screenHeight = DisplayUtils2.getScreenHeight(context);
        int screenWidth = DisplayUtils2.getScreenWidth(context);
        int width = 100;
        // Three columns with four margins: a 1080-wide screen with a 12 px margin gives (1080 -
        // 48) / 3 = 344 for both sides. If either screen dimension reads 0, the cell falls back to
        // 100.
        if(screenHeight!=0&&screenWidth!=0){
             width = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.media_margin) * 4 ) / 3;
        }
        mediaImage.getLayoutParams().width = width;
        mediaImage.getLayoutParams().height = width;
        // The selection overlay gets the same square size as the picture.
        fontLayout.getLayoutParams().width = width;
        fontLayout.getLayoutParams().height = width;
    }

    private ScreenSize resolveScreenSize(Context context){
        // Only the size bits of screenLayout count. Extra-large and undefined classes fall through
        // to NORMAL, so an extra-large screen requests 180.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize){
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ScreenSize.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return ScreenSize.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            default:
                return ScreenSize.NORMAL;
        }
    }

    public void setImageRes(int resId){
        if(mediaImage!=null) {
            mediaImage.setImageResource(resId);
        }
    }

    public void bindMedia(ViewHolder holder, BaseMedia media) {
        // Images hide the duration and size bar. Videos and audio show it with the play icon, and
        // audio uses the sound drawable instead of pictures_no. Each cast assumes getType matches
        // the concrete class, and a type outside these three changes nothing.
        if (media.getType() == BaseMedia.MediaType2.IMAGE) {
            videoLayout.setVisibility(GONE);
            ImageMedia imageMedia = (ImageMedia) media;
            setMediaImage(holder ,R.drawable.pictures_no,imageMedia.getAvailablePath());
        } else if (media.getType() == BaseMedia.MediaType2.VIDEO) {
            videoLayout.setVisibility(VISIBLE);
            VideoMedia videoMedia = (VideoMedia) media;
            TextView durationView = (TextView) videoLayout.findViewById(R.id.video_duration_txt);
            durationView.setText(videoMedia.getFormattedDuration());
            durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_video_play, 0, 0, 0);
            TextView sizeView = (TextView) videoLayout.findViewById(R.id.video_size_txt);
            sizeView.setText(videoMedia.getFormattedSize());
            setMediaImage(holder, R.drawable.pictures_no,videoMedia.getPath());
        } else if (media.getType() == BaseMedia.MediaType2.AUDIO) {
            videoLayout.setVisibility(VISIBLE);
            AudioMedia audioMedia = (AudioMedia) media;
            TextView durationView = (TextView) videoLayout.findViewById(R.id.video_duration_txt);
            durationView.setText(audioMedia.getFormattedDuration());
            durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.media_video_play, 0, 0, 0);
            TextView sizeView = (TextView) videoLayout.findViewById(R.id.video_size_txt);
            sizeView.setText(audioMedia.getFormattedSize());
            setMediaImage(holder, R.drawable.sound,audioMedia.getPath());
        }
    }

    private void setMediaImage(ViewHolder holder, int resId,String path){
        // An empty or null path skips both the tag and the load, so the image view keeps whatever
        // it showed before.
        if(mediaImage!=null&&!TextUtils.isEmpty(path)) {
            mediaImage.setTag(R.string.app_name, path);
            holder.setImageSized(R.id.media_item, resId, path, screenSize.getSize(), screenSize.getSize());
        }
    }

    /**
     * @return check image
     * */
    public ImageView getCheckImg(){
        return checkImage;
    }

    /**
     * @param isCheck if the image is selected
     * */
    public void setChecked(boolean isCheck){
        // One flag drives the row look: selected shows the overlay and the checked icon, while
        // unselected hides the overlay and shows the unchecked shape.
        if(isCheck){
            fontLayout.setVisibility(VISIBLE);
            checkImage.setImageDrawable(getResources().getDrawable(R.drawable.media_checked));
        }else{
            fontLayout.setVisibility(GONE);
            checkImage.setImageDrawable(getResources().getDrawable(R.drawable.shape_media_unchecked));
        }
    }

    /**
     * Request sizes per screen class, passed unchanged to setImageSized as both width and height.
     */
    private enum ScreenSize{
        SMALL(100),
        NORMAL(180),
        LARGE(320);

        int size;
        ScreenSize(int size){
            this.size = size;
        }

        public int getSize(){
            return this.size;
        }
    }
}
