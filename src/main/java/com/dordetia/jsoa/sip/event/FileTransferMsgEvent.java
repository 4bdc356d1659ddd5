package com.dordetia.jsoa.sip.event;

public class FileTransferMsgEvent {
    private final String num;
    private final String megBody;
    private final long id;

    public FileTransferMsgEvent(String num, String megBody, long id) {
        this.num = num;
        this.megBody = megBody;
        this.id = id;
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
}
