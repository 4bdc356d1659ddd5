package com.dordetia.jsoa.sip.event;

public class SendMsgTypeEvent extends SendMsgEvent {
    private final String sendMsgType;

    public SendMsgTypeEvent(String num, String sendMsgType, String megBody) {
        super(num, megBody, 0, null, null, 0);
        this.sendMsgType = sendMsgType;
    }

    public String getSendMsgType() {
        return sendMsgType;
    }
}
