package com.dordetia.jsoa.filetransation;

/**
 * ftp服务器地址及登陆账号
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
