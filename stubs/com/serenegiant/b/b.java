// Stand-in for com.serenegiant.b.b of the recording library (obfuscated MediaEncoder, not served): an encoder the muxer drives, with its prepared/stopped listener.
package com.serenegiant.b;

public abstract class b {
    /** a = prepared, b = stopped. */
    public interface a {
        void a(b encoder);
        void b(b encoder);
    }

    protected final c muxer;
    protected final a listener;

    protected b(c muxer, a listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.add(this);
    }

    abstract void prepare() throws java.io.IOException;

    abstract void start();

    abstract void stop();
}
