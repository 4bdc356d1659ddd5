// Stand-in for the native serial-port library android_serialport_api (a device driver; no registry serves it):
// each "device" is a pair of in-memory streams that a test or example attaches by path and feeds bytes into.
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPort {
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    private final Device device;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        this.device = DEVICES.get(device.getPath());
        if (this.device == null) {
            throw new IOException("no such serial device: " + device.getPath());
        }
    }

    /** Attaches a device at this path; what is written to the returned stream is what the port reads. */
    public static OutputStream attach(String path) throws IOException {
        Device device = new Device();
        DEVICES.put(path, device);
        return device.line;
    }

    /** What the app wrote to the device at this path. */
    public static byte[] written(String path) {
        return DEVICES.get(path).written.toByteArray();
    }

    public InputStream getInputStream() {
        return device.in;
    }

    public OutputStream getOutputStream() {
        return device.written;
    }

    public void close() {
        try {
            device.in.close();
        } catch (IOException ignored) {
        }
    }

    private static class Device {
        final PipedInputStream in = new PipedInputStream(4096);
        final PipedOutputStream line;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();

        Device() throws IOException {
            line = new PipedOutputStream(in);
        }
    }
}
