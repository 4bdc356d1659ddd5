/*
 * Mutable record of a received message. The text, sender URI and numeric id are set by every
 * constructor, and the wider constructors add group number, sender number, SMS extension, MIME
 * type, date and server message id. Each wider constructor first delegates to the three-argument
 * one and then fills its extra fields. Fields a constructor does not take keep their defaults:
 * null for strings and 0 for date. Every field also has a setter, so any value can be changed
 * after construction.
 */
package com.dordetia.jsoa.sip.event;

import custom.javax.sip.address.URI;

public class ReceiverMsgEvent {
    private String message;
    private URI fromCaller;
    private long id;
    private String groupNumber;
    private String senderNumber;
    private String smsExtension;
    private String mime_type;
    /**
     * Stays 0 unless the nine-argument constructor or setDate supplies a value.
     */
    private long date;
    private String server_msg_id;

    /**
     * Base constructor; the other two call it first, so the message, sender and id are set the
     * same way in all three.
     */
    public ReceiverMsgEvent(String message, URI fromCaller, long id) {
        this.message = message;
        this.fromCaller = fromCaller;
        this.id = id;
    }

    public ReceiverMsgEvent(String message, URI fromCaller, long id, String groupNumber,
                            String senderNumber, String smsExtension) {
        this(message, fromCaller, id);
        this.groupNumber = groupNumber;
        this.senderNumber = senderNumber;
        this.smsExtension = smsExtension;
    }

    /**
     * Adds MIME type, date and server message id to the six-argument form's fields; the shared
     * fields are assigned directly here rather than through the six-argument constructor.
     */
    public ReceiverMsgEvent(String message, URI fromCaller, long id, String groupNumber, String senderNumber, String smsExtension,
                            String mimeType, long date, String server_msg_id) {
        this(message, fromCaller, id);
        this.groupNumber = groupNumber;
        this.senderNumber = senderNumber;
        this.smsExtension = smsExtension;
        this.mime_type = mimeType;
        this.date = date;
        this.server_msg_id = server_msg_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public URI getFromCaller() {
        return fromCaller;
    }

    public void setFromCaller(URI fromCaller) {
        this.fromCaller = fromCaller;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getSenderNumber() {
        return senderNumber;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    public String getSmsExtension() {
        return smsExtension;
    }

    public void setSmsExtension(String smsExtension) {
        this.smsExtension = smsExtension;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getServer_msg_id() {
        return server_msg_id;
    }

    public void setServer_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }
}
