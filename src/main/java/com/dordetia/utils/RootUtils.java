/*
 * Starts su to test for root access, or to run one shell command as root, by writing to the su
 * process's stdin followed by "exit". Both methods report failure through their boolean result
 * instead of throwing.
 */
package com.dordetia.utils;

import java.io.DataOutputStream;

/**
 * Root 工具类
 */

public class RootUtils {

	public static boolean isDeviceRooted(){
		boolean result = false;
		DataOutputStream os = null;
		Process exec = null;
		try {
			exec = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(exec.getOutputStream());
			// Only "exit" is sent, so exit value 0 means su started and the session was granted.
			os.writeBytes("exit\n");
			os.flush();
			exec.waitFor();
			if (exec.exitValue() == 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
		} finally {
			try {
				if (os != null) {
					os.close();
					exec.destroy();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static boolean runRootCommand(String command){
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// "exit" with no code returns the status of the last command, so waitFor reports the
			// command's own result. Any nonzero value or exception gives false.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			if (process.waitFor() != 0) {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		return true;
	}
}
