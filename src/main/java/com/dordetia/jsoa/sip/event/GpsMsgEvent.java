package com.dordetia.jsoa.sip.event;

public class GpsMsgEvent {
    private final String num;
    private final String megBody;

    public GpsMsgEvent(String num, String megBody) {
        this.num = num;
        this.megBody = megBody;
    }

    public String getNum() {
        return num;
    }

    public String getMegBody() {
        return megBody;
    }
}
