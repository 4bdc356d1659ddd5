package mediacodec.com.libvideo;

/**
 * Mirrors and rotates camera preview frames, planes packed without padding as the encoder reads them:
 * YV12 is Y (width x height), then V and U (width/2 x height/2 each); NV21 is Y, then interleaved VU pairs.
 * Rotation is clockwise; after 90 or 270 degrees the frame is height wide and width high.
 */
public class FrameTransformer {

    public byte[] mirrorYv12(byte[] frame, int width, int height) {
        byte[] out = new byte[frame.length];
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        mirrorPlane(frame, out, 0, width, height);
        mirrorPlane(frame, out, ySize, width / 2, height / 2);
        mirrorPlane(frame, out, ySize + cSize, width / 2, height / 2);
        return out;
    }

    public byte[] rotateYv12(byte[] frame, int width, int height, int degrees) {
        byte[] out = new byte[frame.length];
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        rotatePlane(frame, out, 0, width, height, 1, degrees);
        rotatePlane(frame, out, ySize, width / 2, height / 2, 1, degrees);
        rotatePlane(frame, out, ySize + cSize, width / 2, height / 2, 1, degrees);
        return out;
    }

    public byte[] rotateNv21(byte[] frame, int width, int height, int degrees) {
        byte[] out = new byte[frame.length];
        rotatePlane(frame, out, 0, width, height, 1, degrees);
        rotatePlane(frame, out, width * height, width / 2, height / 2, 2, degrees);
        return out;
    }

    private static void mirrorPlane(byte[] src, byte[] dst, int offset, int w, int h) {
        for (int y = 0; y < h; y++) {
            int row = offset + y * w;
            for (int x = 0; x < w; x++) {
                dst[row + x] = src[row + w - 1 - x];
            }
        }
    }

    /** Rotates a plane of w x h samples of sampleSize bytes each; the result lands at the same offset. */
    private static void rotatePlane(byte[] src, byte[] dst, int offset, int w, int h, int sampleSize, int degrees) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int target;
                if (degrees == 90) {
                    target = x * h + (h - 1 - y);
                } else if (degrees == 180) {
                    target = (h - 1 - y) * w + (w - 1 - x);
                } else if (degrees == 270) {
                    target = (w - 1 - x) * h + y;
                } else {
                    target = y * w + x;
                }
                for (int b = 0; b < sampleSize; b++) {
                    dst[offset + target * sampleSize + b] = src[offset + (y * w + x) * sampleSize + b];
                }
            }
        }
    }
}
