// Stand-in for the native media streamer's video window (com.dordetia.mediastream.video.AndroidVideoWindowImpl, a renderer): it only reports the two surfaces' life to its listener.
package com.dordetia.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {
    public interface VideoWindowListener {
        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);
        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);
        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView renderingSurface;
    private final SurfaceView previewSurface;
    private VideoWindowListener listener;
    private SurfaceHolder.Callback renderCallback, previewCallback;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface) {
        this.renderingSurface = renderingSurface;
        this.previewSurface = previewSurface;
    }

    public void setListener(VideoWindowListener listener) {
        this.listener = listener;
    }

    public void init() {
        if (renderingSurface != null) {
            renderCallback = new Callback(true);
            renderingSurface.getHolder().addCallback(renderCallback);
        }
        if (previewSurface != null) {
            previewCallback = new Callback(false);
            previewSurface.getHolder().addCallback(previewCallback);
        }
    }

    public void release() {
        if (renderCallback != null) {
            renderingSurface.getHolder().removeCallback(renderCallback);
        }
        if (previewCallback != null) {
            previewSurface.getHolder().removeCallback(previewCallback);
        }
        renderCallback = previewCallback = null;
    }

    private class Callback implements SurfaceHolder.Callback {
        private final boolean rendering;

        Callback(boolean rendering) {
            this.rendering = rendering;
        }

        public void surfaceCreated(SurfaceHolder holder) {
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (listener == null) return;
            if (rendering) listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, renderingSurface);
            else listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, previewSurface);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (listener == null) return;
            if (rendering) listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
            else listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
        }
    }
}
