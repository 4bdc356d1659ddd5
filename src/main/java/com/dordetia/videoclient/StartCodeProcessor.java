/*
 * Sends a stream of length-prefixed frames, each holding one or more NAL units separated by 00 00
 * 00 01 start codes, as one RTP packet per unit. The worker sends SPS and PPS once on entry, then
 * for each frame advances the 90 kHz timestamp, reads the length and the frame, splits it and
 * sends each unit behind 12 zero header bytes, with the marker on the last unit. It waits
 * sleepInterval ms between frames.
 */
package com.dordetia.videoclient;

import com.dordetia.utils.logUtils.DordetiaLog;

public final class StartCodeProcessor extends MediaDataProcessor {

    @Override
    public void processLoop() {
        try {
            // Sent only once at thread start here, not ahead of each IDR frame.
            if (spsPpsMap.size() == 0) {
                sendSpsAndPps(timestamp);
            } else {
                sendPacket(spsPpsMap.get("sps"), true, timestamp);
                sendPacket(spsPpsMap.get("pps"), true, timestamp);
            }

            //进入线程，循环读取视频数据流并发送
            while (running) {
                frameCount++;

                currentTimeMs = System.currentTimeMillis();

                if (frameCount == 1) {
                    frameDurationMs = 60;
                } else {
                    frameDurationMs = currentTimeMs - lastFrameTimeMs;
                }
                lastFrameTimeMs = currentTimeMs;
                // Example: frames 40 ms apart add 3600 ticks. It is advanced before the frame is
                // read, so the time used is that of the loop pass.
                timestamp += frameDurationMs * 90;     //90000/1000

                //读取帧长度
                final int frameLength = readFrameLength();
                DordetiaLog.d("SipDordetiaProcessMediaData", "one frame length " + frameLength);
                // A length above 100000 ends the loop instead of allocating that buffer.
                if (frameLength > 100000) {
                    DordetiaLog.d("SipDordetiaProcessMediaData", "break a huge buffer ");
                    break;
                }
                byte[] buffer = new byte[frameLength];
                readFully(buffer);
                int skipIndex = 0;
                int currentIndex = 0;
                // 按起始码 00 00 00 01 拆分NAL单元
                while (currentIndex < buffer.length) {
                    // Example: 00 00 00 01 AA BB 00 00 00 01 CC sends AA BB without the marker
                    // when the second start code is met at index 6, then CC with the marker when
                    // currentIndex reaches the length.
                    if (currentIndex + 3 < buffer.length &&
                            buffer[currentIndex] == 0 &&
                            buffer[currentIndex + 1] == 0 &&
                            buffer[currentIndex + 2] == 0 &&
                            buffer[currentIndex + 3] == 1) {
                        singleNal = false;
                        // A frame that begins with a start code has no unit before it.
                        if (currentIndex > skipIndex) {
                            byte[] bufferSplit = new byte[currentIndex - skipIndex];
                            System.arraycopy(buffer, skipIndex, bufferSplit, 0, bufferSplit.length);
                            packetBuffer.write(new byte[12]);
                            packetBuffer.write(bufferSplit);
                            byte[] finalPacket = packetBuffer.toByteArray();
                            packetBuffer.reset();

                            sendPacket(finalPacket, false, timestamp);
                        }

                        // The next unit begins after the 4-byte start code.
                        skipIndex = currentIndex + 4;
                    }
                    currentIndex++;
                    // Runs once, after the last byte, and only if a start code was seen.
                    if (frameLength == currentIndex && !singleNal) {
                        byte[] bufferSplit = new byte[currentIndex - skipIndex];
                        System.arraycopy(buffer, skipIndex, bufferSplit, 0, bufferSplit.length);
                        packetBuffer.write(new byte[12]);
                        packetBuffer.write(bufferSplit);
                        byte[] finalPacket = packetBuffer.toByteArray();
                        packetBuffer.reset();
                        sendPacket(finalPacket, true, timestamp);
                    }
                }

                // With no start code the whole frame is one unit sent with the marker; frames of
                // exactly 8 bytes are not sent, and a zero length sends only the 12 header bytes.
                if(singleNal && frameLength != 8) {
                    packetBuffer.write(new byte[12]);
                    packetBuffer.write(buffer);
                    byte[] finalPacket = packetBuffer.toByteArray();
                    packetBuffer.reset();
                    sendPacket(finalPacket, true, timestamp);

                }
                //重置
                singleNal = true;

                // sleepInterval comes from the recorder's setRtpSender.
                Thread.sleep(sleepInterval);
            }

            DordetiaLog.d("SipDordetiaProcessMediaData", "quit ProcessMediaData thread circle");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
