package com.dordetia.jsoa.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

class AsyncUploadInfo extends AsyncTask<Context, Integer, String> {
	private Context mContext;
	private String mTime;
	private double mLongitude;
	private double mLatitude;
	private String mUserName;
	private SharedPreferences sp;
	private static final String TAG = "AsyncUploadInfo";

	public AsyncUploadInfo(Context context,Runnable runnable, String userName,String time,double longitude,double latitude) {
		mContext = context;
		mUserName=userName;
		mTime=time;
		mLongitude=longitude;
		mLatitude=latitude;
		DordetiaLog.i(TAG, "AsyncUploadInfo");
	}

	protected String doInBackground(Context... cx) {
		sp = mContext.getSharedPreferences("com.dordetia.jsoa_preferences",
				Context.MODE_PRIVATE);
		String port = sp.getString("org_port", "80");
		String serverUrl = sp.getString("server", "");
		if (serverUrl == null) {
			DordetiaLog.v(TAG, "not ever registered");
			return "";
		}
		try {
			HttpClient client = new DefaultHttpClient();
			String url = "http://" + serverUrl + ":" + port + "/api/userapi/poweron?";
			url += "userId=" + mUserName + "&time="+ mTime + "&longitude=" + mLongitude + "&latitude="+ mLatitude;
			DordetiaLog.i(TAG,url);
			HttpGet get = new HttpGet(url);
			String result = null;
			// retry until the server returns a non-empty response
			while (result == null || "".equals(result)) {
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"));
				StringBuilder strBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuilder.append(line);
				}
				is.close();
				result = strBuilder.toString();
				if (result == null || "".equals(result)) {
					DordetiaLog.i(TAG, "upload info failed");
				} else {
					DordetiaLog.i(TAG,result);
					
					JSONObject jsonObj = new JSONObject(result);
					String diaoduTai=jsonObj.getString("Diaodutai-hao");
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("diaodutai", diaoduTai);
					
					JSONObject lingdao=jsonObj.getJSONObject("lingdao-hao");
					String lingdaoName=lingdao.getString("NAME");
					editor.putString("lingdao_name", lingdaoName);
					String lingdaoTel=lingdao.getString("TERMINAL");
					editor.putString("lingdao_tel", lingdaoTel);
					
					JSONArray homeArray=new JSONArray();
					homeArray=jsonObj.getJSONArray("home-hao");
					String jiaren="";
					for (int i = 0; i < homeArray.length(); i++) {
						JSONObject homeObj = homeArray.getJSONObject(i);
						if (i == homeArray.length()-1) {
							jiaren += homeObj.getString("NAME") + "-"+ homeObj.getString("TELEPHONE");
						} else {
							jiaren += homeObj.getString("NAME") + "-"+ homeObj.getString("TELEPHONE") + ",";
						}
					}
					editor.putString("jiaren", jiaren);
					editor.commit();
					DordetiaLog.i("result--diaodutai",sp.getString("diaodutai", ""));
					DordetiaLog.i("result--lingdao",sp.getString("lingdao_name", "")+sp.getString("lingdao_tel", ""));
					DordetiaLog.i("result--jiaren",sp.getString("jiaren", ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
