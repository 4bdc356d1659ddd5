/*
 * Shows one flat list that mixes site header rows and camera tiles in a staggered grid; each
 * EZCameraBean's isSite flag picks the row type. Headers span every column and show the site name.
 * Camera tiles are square and show a stored snapshot when the camera is online and its file
 * exists, otherwise a failure image. Tapping an online camera reports its position to the
 * listener, while tapping an offline one shows a short toast instead.
 */
package com.prinora.hk.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.bean.EZCameraBean;
import com.prinora.hk.monitor.utils.DisplayUtils;
import com.prinora.hk.monitor.utils.FileUtils;
import com.prinora.hk.monitor.utils.ScreenUtils;
import com.prinora.hk.monitor.utils.ToastUtils;
import com.prinora.hk.monitor.widget.AsyncImageView;

import java.io.File;
import java.util.List;

public class EZCameraAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int TYPE_SITE = 0;
    public static final int TYPE_CAMERA = 1;

    private Context context;
    private List<EZCameraBean> beanList;
    private SiteOnClickListener listener;

    public EZCameraAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the reference without any notify call, so the caller must refresh the adapter
     * itself.
     */
    public void setBeanList(List<EZCameraBean> beanList) {
        this.beanList = beanList;
    }

    public void setListener(SiteOnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_CAMERA gets the site header layout.
        if (viewType == TYPE_CAMERA) {
            return new CameraHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_camera_ez, parent, false));
        } else {
            return new SiteHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_site_group_title, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraHolder) {
            CameraHolder mHolder = (CameraHolder) holder;
            mHolder.tvTitle.setText(beanList.get(position).getHkCameraName());
            // Only an isOnline value of 1 counts as online; any other value shows the failure
            // image without looking for a file.
            if (beanList.get(position).getIsOnline() == 1) {
                // The snapshot path is built from the camera id under a "/.~/" folder in
                // FileUtils.PATH; for example, id 42 gives PATH/.~/42.jpg.
                String filePath = FileUtils.PATH + "/.~/" + beanList.get(position).getHkCameraId() + ".jpg";
                File file = new File(filePath);
                if (file.exists()) {
                    // Passes the file path and 4 dp converted to pixels for this context.
                    mHolder.ivPreview.setImage(filePath, DisplayUtils.dip2px(context, 4.0F));
                } else {
                    mHolder.ivPreview.setImageResource(R.mipmap.mo_monitor_load_fail);
                }
            } else {
                mHolder.ivPreview.setImageResource(R.mipmap.mo_monitor_load_fail);
            }
        } else {
            // New params with full span are set on each bind, so a header stretches across every
            // column of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            SiteHolder mHolder = (SiteHolder) holder;
            mHolder.itemView.setLayoutParams(params);
            mHolder.tvSiteName.setText(beanList.get(position).getSiteSampleName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (beanList.get(position).isSite()) {
            return TYPE_SITE;
        }
        return TYPE_CAMERA;
    }

    @Override
    public int getItemCount() {
        if (beanList == null) return 0;
        return beanList.size();
    }

    class CameraHolder extends RecyclerView.ViewHolder {

        private AsyncImageView ivPreview;
        private TextView tvTitle;

        CameraHolder(@NonNull View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            // The tile side is half of the screen width less 48 dp; for example, a 1080 px screen
            // at density 3 gives (1080 - 144) / 2 = 468 px. LinearLayout params are used here, so
            // the parent of iv_preview must be a LinearLayout.
            int width = (ScreenUtils.getScreenWidth(context) - DisplayUtils.dip2px(48.0F)) / 2;
            ivPreview.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            tvTitle = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The online state is checked again at click time against the current list, so
                    // a camera that has gone offline gets the toast.
                    if (beanList.get(getAdapterPosition()).getIsOnline() == 1) {
                        if (listener != null) {
                            listener.onClick(getAdapterPosition());
                        }
                    } else {
                        ToastUtils.toastShort("摄像头已离线");
                    }
                }
            });
        }
    }

    class SiteHolder extends RecyclerView.ViewHolder {

        private TextView tvSiteName;

        SiteHolder(@NonNull View itemView) {
            super(itemView);
            tvSiteName = itemView.findViewById(R.id.tv_group_name);
        }
    }

    public interface SiteOnClickListener {
        void onClick(int position);
    }
}
