package com.dordetia.jsoa.sip.event;

public class SendMsgEvent {
    private final String num;
    private final String megBody;
    private final long id;
    private final String specialType;
    private final String signId;
    private final int destroy_time;

    public SendMsgEvent(String num, String megBody, long id, String specialType, String signId, int destroy_time) {
        this.num = num;
        this.megBody = megBody;
        this.id = id;
        this.specialType = specialType;
        this.signId = signId;
        this.destroy_time = destroy_time;
    }

    public String getNum() {
        return num;
    }

    public String getMegBody() {
        return megBody;
    }

    public long getId() {
        return id;
    }

    public String getSpecialType() {
        return specialType;
    }

    public String getSignId() {
        return signId;
    }

    public int getDestroy_time() {
        return destroy_time;
    }
}
