/*
 * Reads a length-prefixed H.264 stream from the inherited input and sends each frame as RTP
 * payloads of at most 1300 bytes, stopping after maxFrames frames when that is non-zero.
 * processLoop reads a 4-byte length, then the NAL header byte on its own, and hands both to
 * sendFrame. sendFrame advances the 90 kHz timestamp, puts SPS and PPS ahead of IDR slices, and
 * sends either one packet or a run of fragmentation units. buildPacket pulls the remaining bytes
 * from input into the shared packetBuffer, so all calls must stay on the one worker thread.
 */
package com.dordetia.videoclient;

import com.dordetia.utils.logUtils.DordetiaLog;

public final class FrameLimitedProcessor extends MediaDataProcessor {

    /**
     * 最大帧
     */
    private int maxFrames = 0;

    /**
     * 已发送帧数
     */
    private int sentFrames = 0;

    public FrameLimitedProcessor(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    @Override
    public void processLoop() {
        try {
            //进入线程，循环读取视频数据流并发送
            while (running && (maxFrames==0||sentFrames < maxFrames)) {
                frameCount++;

                //读取帧长度
                final int frameLength = readFrameLength();

                // readFrameLength zero-fills its header first, so an all-zero or short read gives
                // 0 and ends the loop.
                if(frameLength == 0) {
                    break;
                }

                //按1300字节拆分发送
                final int mod = frameLength % 1300;
                final int cnt = frameLength / 1300 + (mod == 0 ? 0 : 1);
                final int lastPacket = cnt > 0 && mod == 0 ? 1300 : mod;

                currentTimeMs = System.currentTimeMillis();

                if (frameCount == 1) {
                    // The first frame has no earlier time to measure from, so a fixed 60 ms is
                    // used; lastFrameTimeMs is static, so it is shared by every processor
                    // instance.
                    frameDurationMs = 60;
                } else {
                    frameDurationMs = currentTimeMs - lastFrameTimeMs;
                }
                lastFrameTimeMs = currentTimeMs;
                // The NAL header byte is read separately because fragments replace it with their
                // own indicator and header bytes; the length counts it, which is why the data
                // reads below use lastPacket - 1.
                final int firstByte = readByte();

              sendFrame(cnt, lastPacket, firstByte, frameDurationMs);
                sentFrames++;
                // Paces the loop at one frame per 30 ms plus read time.
                Thread.sleep(30);
            }

            DordetiaLog.d("SipOtherProcessMediaData", "quit ProcessMediaData thread circle");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks by polling every 2 ms until input yields a byte, and returns it as 0..255; exceptions
     * from read or sleep are rethrown unchecked.
     */
    private int readByte() {
        try {
            while (true) {
                int firstByte = input.read();
                if (firstByte != -1) {
                    return  firstByte & 0xff;
                } else {
                    Thread.sleep(2);
                    continue;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void sendFrame(int cnt, int lastPacket, int firstByte, long frameDurationMs) {
        //每一帧数据开始
        timestamp += frameDurationMs * 90;     //90000/1000
        // The low five bits are the NAL unit type; type 5 is an IDR slice, so the decoder gets SPS
        // and PPS right before it, parsed once and then resent from spsPpsMap.
        final int nal = firstByte & 0x1f;
        if (nal == 5) {
            if (spsPpsMap.size() == 0) {
                sendSpsAndPps(timestamp);
            } else {
                sendPacket(spsPpsMap.get("sps"), true, timestamp);
                sendPacket(spsPpsMap.get("pps"), true, timestamp);
            }
        }

        // Frames up to 1300 bytes go out whole with the marker set; larger ones become
        // fragmentation units of type 28, where 0x80 flags the first and 0x40 the last, and only
        // the last carries the marker.
        if (cnt == 1) {
            payload = buildPacket(lastPacket - 1, firstByte, null);
            sendPacket(payload, true, timestamp);
        } else {
            for (int i = 0; i < cnt; i++) {
                if (i == 0) {
                    payload = buildPacket(1300, (firstByte & 0xfc) | 28, nal | 0x80);
                    sendPacket(payload, false, timestamp);
                } else if (i == cnt - 1) {
                    payload = buildPacket(lastPacket - 1, (firstByte & 0xfc) | 28, nal | 0x40);
                    sendPacket(payload, true, timestamp);
                } else {
                    payload = buildPacket(1300, (firstByte & 0xfc) | 28, nal);
                    sendPacket(payload, false, timestamp);
                }
            }
        }
    }

    private byte[] buildPacket(Integer s, Integer firstByte, Integer lastByte) {
        try {
            if (s.intValue() < 0) {
                System.out.println(s);
            }
            // Leaves 12 zero bytes, the size of a fixed RTP header, ahead of the indicator, the
            // optional fragment header and s bytes read from input; packetBuffer is reset so the
            // next packet starts empty.
            payload = new byte[s.intValue()];
            packetBuffer.write(new byte[12]);
            packetBuffer.write(firstByte.intValue());

            if (lastByte != null) {
                packetBuffer.write(lastByte.intValue());
            }
            payload =readFully(payload);
            if (payload != null) {
                packetBuffer.write(payload);
            } else {
                return null;
            }
            payload = packetBuffer.toByteArray();
            packetBuffer.reset();
            return payload;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * 不经包装地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
