/*
 * Holds the state and helpers shared by both stream processors: a worker thread, the input stream,
 * the RTP sequence counter, timing fields and cached SPS/PPS. start sets running and runs
 * processLoop on a new thread; subclasses read frames with readFrameLength and readFully and send
 * them with sendPacket, which stamps payload type, marker, sequence and timestamp onto each
 * RtpPacket. stop clears running and closes input so a waiting read ends. The recorder assigns the
 * fields directly before start.
 */
package com.dordetia.videoclient;

import com.dordetia.rtp.util.RtpPacket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaDataProcessor implements Runnable {
    /**
     * 输入流
     */
    protected BufferedInputStream input;

    /**
     * 线程
     */
    protected Thread worker;

    /**
     * 帧长度头(四字节)
     */
    protected byte[] header = new byte[4];

    /**
     * 可读字节数
     */
    protected int availableBytes = 0;

    /**
     * 包序号
     */
    private int packetSeq = 0;

    /**
     * 时间戳
     */
    protected int timestamp;

    /**
     * 当前时间(毫秒)
     */
    protected long currentTimeMs = 0;

    /**
     * 上帧时间(毫秒)
     */
    protected static long lastFrameTimeMs;

    /**
     * 视频帧率间隔(毫秒)
     */
    protected long frameDurationMs = 60;

    /**
     * 帧计数
     */
    protected long frameCount = 0;

    /**
     * 单个NAL单元标志
     */
    protected boolean singleNal = true;

    /**
     * RTP发送器
     */
    protected RtpSender rtpSender;

    /**
     * 负载数据
     */
    protected byte[] payload = null;

    /**
     * RTP包缓冲
     */
    protected ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();

    /**
     * payload type
     */
    protected int payloadType;

    /**
     * 发送间隔(毫秒)
     */
    protected int sleepInterval;

    /**
     * 进程是否正在处理
     */
    protected boolean running;

    /**
     * 时钟频率
     */
    protected int clockRate;

    /**
     * sps & pps mapping
     */
    protected Map<String, byte[]> spsPpsMap = new HashMap<String, byte[]>();

    /**
     * 视频宽度
     */
    protected int videoWidth;

    /**
     * 视频高度
     */
    protected int videoHeight;

    /**
     * 启动处理线程
     */
    public void start() {
        // running is set before the thread starts so the first loop check sees it.
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * 处理结束
     */
    public void stop() {
        DordetiaLog.d("ProcessMediaData", "into SipDordetiaProcessMediaData stopSend method");
        // Closing input makes a later available() or read() on the BufferedInputStream throw
        // IOException, which readFully rethrows and the subclass loop catches, so the thread ends
        // even while waiting for data.
        running = false;
        try {
            input.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 读取帧长度
     *
     * @return
     */
    protected int readFrameLength() {
        // Zeroed first so any bytes a short read leaves untouched count as 0.
        Arrays.fill(header, (byte) 0);
        readFully(header);
        return bytesToInt(header);
    }

    /**
     * 读取已满
     *
     * @param buffer
     * @return
     */
    protected byte[] readFully(byte[] buffer) {
        try {

            // Polls every 20 ms until the whole buffer can be read without blocking; once running
            // is false it stops waiting and reads what is there.
            while ((availableBytes = input.available()) < buffer.length) {
                if (running) {
                    Thread.sleep(20);
                } else {
                    break;
                }
            }
            
            // Exceptions, including the IOException from a closed stream, are rethrown unchecked.
            input.read(buffer);
            return buffer;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 发送sps及pps
     *
     * @param timestamp
     */
    protected void sendSpsAndPps(int timestamp) {
        DordetiaLog.d("ProcessMediaData", "sendSpsAndPps:" + timestamp);

        // Both strings hold comma-separated decimal byte values; a null string or a non-numeric
        // entry throws and ends the caller's loop.
        String sps = SipVideoDataModel.getInstance().sps;
        String pps = SipVideoDataModel.getInstance().pps;
        
        DordetiaLog.d("ProcessMediaData", "SipVideoDataModel.getInstance().sps:" + SipVideoDataModel.getInstance().sps);
        
        DordetiaLog.d("ProcessMediaData", "SipVideoDataModel.getInstance().pps:" + SipVideoDataModel.getInstance().pps);
        
        String[] spsStr = sps.split(",");
        // Each value is placed 12 bytes in, after room for the RTP header, and the SPS buffer gets
        // one extra trailing byte set to 1. Example: "1,2,3" makes 16 bytes, values at 12..14 and
        // 1 at 15.
        byte[] spsData = new byte[spsStr.length + 13];
        for (int i = 0; i < spsStr.length; i++) {
            spsData[i + 12] = (byte)Integer.parseInt(spsStr[i]);
        }
        spsData[spsStr.length + 12] = 1;
        sendPacket(spsData, false, timestamp);
        // Cached so later IDR frames resend the same bytes instead of parsing again.
        spsPpsMap.put("sps",spsData);

        DordetiaLog.d("ProcessMediaData", "spsAndPpsMap.put后:" + pps);
        
        String[] ppsStr = pps.split(",");
        // The PPS buffer has no trailing byte: "1,2,3" gives 15 bytes.
        byte[] ppsData = new byte[ppsStr.length + 12];
        for (int i = 0; i < ppsStr.length; i++) {
            ppsData[i + 12] = (byte)Integer.parseInt(ppsStr[i]);
        }
        
        DordetiaLog.d("ProcessMediaData", "send前");
        
        // 发送pps
        sendPacket(ppsData, false,timestamp);
        spsPpsMap.put("pps",ppsData);
    }

    /**
     * 发送包
     *
     * @param packet
     * @param marker
     * @param timestamp
     */
    protected void sendPacket(byte[] packet, boolean marker, int timestamp) {
        try {
                RtpPacket rtpPacket = new RtpPacket(packet, packet.length);
                rtpPacket.setPayloadType(payloadType);
                rtpPacket.setMarker(marker);
                // The sequence number grows by one per packet across all sends from this processor
                // and is consumed even if the send then fails.
                rtpPacket.setSequenceNumber(packetSeq++);
                rtpPacket.setTimestamp((long) timestamp);

                // Send errors are printed and swallowed, so one lost packet does not stop the
                // stream.
                rtpSender.send(rtpPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 字节数组转int
     *
     * @param header
     * @return
     */
    private int bytesToInt(byte[] header) {
        // The only caller passes the 4-byte header, so this branch is not taken here.
        if(header.length != 4) {
            return -1;
        }

        int result = 0;
        for(int i = 0; i < header.length; i++) {
            int value = header[i] & (255);
            // Big-endian: 00 00 05 14 gives 5*256 + 20 = 1300; a top byte of 0x80 or more gives a
            // negative int.
            result += value << (header.length - 1 - i) * 8;
        }
        return  result;
    }

    @Override
    public void run() {
        // Runs on the worker thread created by start.
        processLoop();
    }

    /**
     * 处理
     */
    protected abstract void processLoop();

    /**
     * 不经包装地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets callers write throw sneakyThrow(t) and pass checked exceptions
        // on without declaring them; the method never returns normally.
        throw (T) thrown;
    }
}
