package com.dordetia.jsoa.gps;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * 串口收发：读线程把收到的字节交给onDataReceived
 */
public abstract class SerialHelper {
	private SerialPort mSerialPort;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;
	private String sPort = "/dev/s3c2410_serial0";
	private int iBaudRate = 9600;

	public SerialHelper() {
	}

	public void setPort(String sPort) {
		this.sPort = sPort;
	}

	public void setBaudRate(int iBaud) {
		this.iBaudRate = iBaud;
	}

	public void open() throws SecurityException, IOException, InvalidParameterException {
		mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0);
		mOutputStream = mSerialPort.getOutputStream();
		mInputStream = mSerialPort.getInputStream();
		mReadThread = new ReadThread();
		mReadThread.start();
	}

	public void close() {
		if (mReadThread != null) {
			mReadThread.interrupt();
		}
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}

	public void sendHex(String sHex) {
		byte[] bytes = new byte[sHex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(sHex.substring(i * 2, i * 2 + 2), 16);
		}
		try {
			mOutputStream.write(bytes);
		} catch (IOException e) {
			GPSLog.d("SerialHelper", "send failed: " + e);
		}
	}

	public void stopSend() {
	}

	private class ReadThread extends Thread {
		@Override
		public void run() {
			byte[] buffer = new byte[512];
			while (!isInterrupted()) {
				try {
					int size = mInputStream.read(buffer);
					if (size < 0) {
						return;
					}
					if (size > 0) {
						onDataReceived(new ComBean(sPort, buffer, size));
					}
				} catch (IOException e) {
					return;
				}
			}
		}
	}

	protected abstract void onDataReceived(ComBean ComRecData);
}
