/*
 * Extends MediaRecorder so that, in record modes 1 and 2, encoded video is written into a local
 * socket pair instead of a file, and in mode 1 a worker thread reads the other end and sends it
 * over RTP. The caller sets the RTP sender, mode and video size, then calls prepare, which builds
 * the sockets, and start, which picks and launches a MediaDataProcessor with those settings. stop
 * ends the processor first, then the recorder, then closes the sockets.
 */
package com.dordetia.videoclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemProperties;

import com.dordetia.rtp.util.RtpSender;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedInputStream;
import java.io.IOException;

public class H264MediaRecorder extends MediaRecorder {
	
	private LocalServerSocket serverSocket = null;
	private LocalSocket clientSocket, acceptedSocket = null;

    private int videoWidth;
    
    private int videoHeight;
    
    private int recordMode;
    
    private MediaDataProcessor processor;

    /**
     * Static and bumped on every socket prepare, so each recorder gets its own local socket name,
     * even after a failed attempt.
     */
    private static int sessionId = 0;

    /**
     * RTP发送器
     */
    private RtpSender rtpSender;
    
    /**
     * payload type
     */
    private int payloadType;
    
    /**
     * 处理器发送间隔(毫秒)
     */
    private int sleepInterval;
    
    /**
     * 处理器时钟频率
     */
    private int timestamp;
    
    /**
     *  0 普通编码 1 start code 编码 
     */
    private int encodeMode;
	
	/**
	 * The context is ignored.
	 */
	public H264MediaRecorder(Context context) {
		//do nothing here
	}
	
	/**
	 * Values are only copied into the processor in start, so this must be called before start to
	 * take effect; timestamp becomes the processor's clockRate.
	 */
	public void setRtpSender(RtpSender sender, int payloadType, int sleepInterval, int timestamp) {
		this.rtpSender = sender;
		this.payloadType = payloadType;
		this.sleepInterval = sleepInterval;
		this.timestamp = timestamp;
	}

	/**
	 * 设置模式
	 * @param mode
	 */
	public void setRecordMode(int mode) {
	    recordMode = mode;
    }

    /**
     * 获取输入流
     * @return
     */
    public BufferedInputStream getInputStream() {
    	// Wraps the client end of the socket pair, which exists only after prepare in mode 1 or 2;
    	// otherwise clientSocket is null and the resulting exception is rethrown unchecked. Each
    	// call makes a new buffered wrapper.
    	try {
			return new BufferedInputStream(clientSocket.getInputStream());
		} catch (Throwable t) {
		    throw sneakyThrow(t);
		}
	}

    @Override
    public void setVideoSize(int width, int height) {
        // Kept so start can pass the size on to the processor.
        this.videoWidth = width;
        this.videoHeight = height;
        super.setVideoSize(width, height);
    }

	@Override
	public void prepare() {
		try {
		    // 模式1或2时，编码数据经本地socket输出
		    if (recordMode == 1 || recordMode == 2) {
				clientSocket = new LocalSocket();
				try {
					// The server is bound first so the client's connect and the accept below can
					// pair up on the same thread; the recorder then writes into the accepted end
					// and the processor reads from the client end.
					serverSocket = new LocalServerSocket("com.dordetia.cn.video" + sessionId);
					clientSocket.connect(new LocalSocketAddress("com.dordetia.cn.video" + sessionId));
					
					// Both ends get 500000-byte send and receive buffers.
					clientSocket.setReceiveBufferSize(500000);
					clientSocket.setSendBufferSize(500000);
					acceptedSocket = serverSocket.accept();
					acceptedSocket.setReceiveBufferSize(500000);
					acceptedSocket.setSendBufferSize(500000);
					
				} catch (IOException e) {
			        e.printStackTrace();
			        throw e;
				} finally {
					// Incremented in finally so a failed bind does not leave the next attempt
					// reusing the same name.
					sessionId++;
				}
				setOutputFile(acceptedSocket.getFileDescriptor());
			}
			super.prepare();
		} catch (Throwable t) {
	        throw sneakyThrow(t);
		}
	}
	
	@Override
	public void start() {
		super.start();
		// Read on each start: 0 selects the length-prefixed FrameLimitedProcessor, any other value
		// the start-code splitter.
		encodeMode = SystemProperties.getInt("dev.com.dordetia.video.encode.mode",0);
		DordetiaLog.d("H264MediaRecorder","phoneType value is" + encodeMode);
		if (recordMode == 1) {
			try {
				if(encodeMode==0){
					SharedPreferences perferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
					// maxFrames is stored as a string; a non-numeric value throws, is printed
					// below, and leaves no processor running while recording continues.
					processor = new FrameLimitedProcessor(Integer.valueOf(perferences.getString("maxFrames", "0")));
				}else{
					processor = new StartCodeProcessor();
				}
				// All fields are set before processor.start, since the worker thread reads them as
				// soon as it runs.
				processor.clockRate = timestamp;
				processor.input = getInputStream();
				processor.rtpSender = rtpSender;
				processor.videoWidth = videoWidth;
				processor.videoHeight = videoHeight;
				processor.payloadType = payloadType;
				processor.sleepInterval = sleepInterval;
				processor.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void stop() {
		if (recordMode == 1) {
			if(processor != null) {
				processor.stop();
			}
			try {
				// Gives the worker thread time to leave its loop before the recorder itself stops.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			super.stop();
		} finally {
			// Sockets are closed even if super.stop throws.
			closeSockets();
		}
		DordetiaLog.d("H264MediaRecorder", "stopped");
	}

	private void closeSockets() {
		// Each close has its own try so one failure does not keep the others open; the fields are
		// then nulled so a later prepare starts fresh.
		try {
			if (acceptedSocket != null) acceptedSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (clientSocket != null) clientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		acceptedSocket = null;
		clientSocket = null;
		serverSocket = null;
	}
	
	/**
	 * 不经包装地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
