package com.dordetia.jsoa.filetransation;

/**
 * An FTP account.
 */
public class FtpAccountInfo {
    String server;
    String user;
    String password;

    public FtpAccountInfo(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
    }
}
