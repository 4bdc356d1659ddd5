package com.dordetia.customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dordetia.jsoa.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class CallTimeSettingTask extends AsyncTask<Context, Void, String> {
	private Context context;

	public CallTimeSettingTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Context... params) {
		return fetchCallTimeSetting(params);
	}

	protected String fetchCallTimeSetting(Context... params) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		String orgPort = prefs.getString("org_port", "80");
		String server = prefs.getString("server", "");
		if (server == null || "".equals(server)) {
			return "";
		}
		String terminalId = prefs.getString("username", "");

		try {
			HttpClient httpClient = new DefaultHttpClient();
			String url = "http://" + server + ":" + orgPort
					+ "/api/userapi/getcalltimesetting?";

			url = url + "terminal=" + terminalId;
			Log.i("getCalltimeSetting", url);
			HttpGet httpGet = new HttpGet(url);
			String res = null;
			
			// 只请求一次：空应答不再重发
			while(res == null) {

				HttpResponse hr = httpClient.execute(httpGet);
				HttpEntity hre = null;
				InputStream in = null;
				hre = hr.getEntity();
				in = hre.getContent();
				StringBuilder buf = new StringBuilder();
				try {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in, "utf-8"));
					for (String line = null; (line = br.readLine()) != null;) {
						buf.append(line);
					}
				} finally {
					in.close();
				}
				res = String.valueOf(buf);
				if(res != null) {
					if(!"".equals(res)) {
						JSONObject jsonObject = new JSONObject(res);
						String result = jsonObject.getString("RESULT");
						if(result.equals("0")) {
							HeadpieceKeyHandler.callNextHomeNumber();
						}
						else {
							Context ctx = CmaSipPhoneHelper.getInstance().getContext();
							Flytek.firstClearspeak(ctx.getString(R.string.tts_now_can_not_tohome));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Flytek.firstClearspeak(context.getString(R.string.tts_now_can_not_tohome));
		}
		return "";
	}
}
