/*
 * Handles a static Ethernet configuration broadcast. It reads the address, gateway, netmask and
 * two DNS strings from the extras and stores all five in shared preferences. It then applies the
 * address and default route to eth0 through one root shell command. Storing always happens before
 * the validity check, so the values are saved even when the command is skipped.
 */
package com.dordetia.jsoa.activity.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.RootUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 静态以太网配置广播处理类
 * 
 *
 */
public class EthnetStaticHandler {

	private Context context;

	public EthnetStaticHandler(Context context) {
		this.context = context;
	}

	public void onEthernetStaticReceived(Context context, Intent intent) {
		DordetiaLog.v("EthnetStaticReceiverCompany",
				"EthnetStaticReceiverCompany-onReceiver");

		if (intent.getAction().equals("com.zdzt.ETHNET_STATIC")) {
			Bundle bundle = intent.getExtras();
			String ip = bundle.getString("com.zdzt.ETHNET_STATIC.ip");
			String gateway = bundle
					.getString("com.zdzt.ETHNET_STATIC.gateway");
			String netmask = bundle.getString("com.zdzt.ETHNET_STATIC.netmask");
			String dns1 = bundle.getString("com.zdzt.ETHNET_STATIC.dns1");
			String dns2 = bundle.getString("com.zdzt.ETHNET_STATIC.dns2");

			SharedPreferences.Editor editor = CmaSipPhoneHelper.getInstance()
					.getSharedPreferencesEditor();
			editor.putString("eth_ip", ip);
			editor.putString("eth_gateway", gateway);
			editor.putString("eth_netmask", netmask);
			editor.putString("eth_dns1", dns1);
			editor.putString("eth_dns2", dns2);
			// commit() writes synchronously, so the preferences are updated before the shell
			// command is considered.
			editor.commit();

			// ifconfig eth0 ip netmask netmask up; route add default gw gateway dev eth0
			String command = "ifconfig eth0 " + ip
					+ " netmask " + netmask + " up"
					+ "; route add default gw " + gateway + " dev eth0";
			// 只有合法的IPv4地址才拼入root命令
			if (isIpv4Address(ip) && isIpv4Address(gateway)
					&& isIpv4Address(netmask) && RootUtils.isDeviceRooted()) {
				// Runs only on a rooted device and only when ip, gateway and netmask all pass
				// isIpv4Address; the DNS values are stored but never used in the command.
				RootUtils.runRootCommand(command);
			}

		}
	}

	private static boolean isIpv4Address(String value) {
		return value != null && value.matches("\\d{1,3}(\\.\\d{1,3}){3}");
	}

}
