/*
 * Reads two JSON description files, one for hard encoding and one for soft encoding, into static
 * strings and parsed objects, then answers questions about camera count, the resolution keys each
 * camera lists, and the "sps"/"pps" strings stored per resolution. Every call to getInstance
 * re-reads both files, so other methods see data only after getInstance has run at least once. The
 * soft or hard object is picked from SipVideoDataModel.isSoftEncode, or from an explicit flag in
 * getCameraResolution, getSPS and getPPS. The static fields are shared by all callers.
 */
package com.dordetia.videoclient;

import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SipAnalysisResolution {
	private static SipAnalysisResolution mInstance = null;
	private SharedPreferences sp = null;
	private static String hardPath = JsoaGlobalVar.hardPath;
	private static String softPath = JsoaGlobalVar.softPath;
	public static String stringJsonHard = "";
	public static String stringJsonSoft = "";
	public static JSONObject dataJson;
	public static JSONObject dataJsonHard;
	public static JSONObject dataJsonSoft;

	private SipVideoDataModel videoDataModel;

	private SipAnalysisResolution() {
		if (null == sp) {
			sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		}
		videoDataModel = SipVideoDataModel.getInstance();
	}

	/**
	 * The instance is created only once, but both files are re-read on every call. An empty file
	 * leaves the earlier parsed object in place. Both parses sit in one try, so if the hard file
	 * fails to parse, the soft file is not parsed on that call either.
	 */
	public static SipAnalysisResolution getInstance() {
		if (null == mInstance) {
			mInstance = new SipAnalysisResolution();
		}
		try {
			stringJsonHard = getJsonString(hardPath);
			stringJsonSoft = getJsonString(softPath);

			if (stringJsonHard != null && !"".equals(stringJsonHard)) {
				dataJsonHard = new JSONObject(stringJsonHard);
			}

			if (stringJsonSoft != null && !"".equals(stringJsonSoft)) {
				dataJsonSoft = new JSONObject(stringJsonSoft);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInstance;
	}

	/**
	 * The "cameraNum" value is read as a string and parsed. Returns 0 when the selected object is
	 * null, the key is missing, or the value is not an integer.
	 */
	public int getPhoneSupportCameraNumber() {
		String dataJsonNumber = "";
		try {
			if (videoDataModel.isSoftEncode) {
				dataJsonNumber = dataJsonSoft.getString("cameraNum");
			} else {
				dataJsonNumber = dataJsonHard.getString("cameraNum");
			}
			return Integer.parseInt(dataJsonNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 判断Json数据是否存在
	 */
	public boolean isExitDataJson() {
		boolean b;
		if (videoDataModel.isSoftEncode) {
			b = (dataJsonSoft == null) ? false : true;
		} else {
			b = (dataJsonHard == null) ? false : true;
		}
		return b;

	}

	/**
	 * 返回Json数据 String
	 */
	public String stringJson() {
		if (videoDataModel.isSoftEncode) {
			return stringJsonSoft;
		} else {
			return stringJsonHard;
		}
	}

	/**
	 * 通过Json文件得到对象（后得到对应分辨率）
	 */
	public JSONObject getCameraResolution(String cameraChooseNumber,
			Boolean softEncode) {
		// This only returns early when both objects are missing. If just the selected one is null,
		// the exception from has() is caught and the method falls through to return null.
		if (dataJsonSoft == null && dataJsonHard == null) {
			return null;
		}
		JSONObject cameraJsonObjectdataJson = null;
		try {
			if (softEncode) {
				if (dataJsonSoft.has(cameraChooseNumber)) {
					cameraJsonObjectdataJson = dataJsonSoft
							.getJSONObject(cameraChooseNumber);
				} else {
					return null;
				}
			} else {
				if (dataJsonHard.has(cameraChooseNumber)) {
					cameraJsonObjectdataJson = dataJsonHard
							.getJSONObject(cameraChooseNumber);
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cameraJsonObjectdataJson;
	}

	/**
	 * 将分辨率存储到数组（倒序）
	 */
	public String[] saveCameraResolutionToArray(String cameraNumberString) {
		List<String> keyList = new ArrayList<String>();
		JSONObject jo = getCameraResolution(cameraNumberString,
				videoDataModel.isSoftEncode);
		if (jo == null || "".equals(jo))
			return null;

		// Keys are collected in whatever order JSONObject iterates them and then reversed, so keys
		// a,b,c come out as c,b,a.
		for (Iterator iterator = jo.keys(); iterator.hasNext();) {
			String s = (String) iterator.next();
			keyList.add(s);
		}
		String[] keyArr = keyList.toArray(new String[] {});
		String[] keyArr2 = new String[keyArr.length];
		for (int i = 0; i < keyArr.length; i++) {
			keyArr2[keyArr.length - 1 - i] = keyArr[i];
		}
		return keyArr2;
	}

	/**
	 * Returns the string stored under the resolution key for that camera. Returns "" when the
	 * camera object is missing (the NullPointerException is caught and logged) or when the key is
	 * absent.
	 */
	public String getTestResult(String cameraNumber, String currentResolution) {
		JSONObject cameraJsonObjectResolution = getCameraResolution(
				cameraNumber, videoDataModel.isSoftEncode);
		try {
			String value = cameraJsonObjectResolution
					.getString(currentResolution);
			
			return value;
		} catch (Exception e) {
			DordetiaLog.v("SipAnalysisResolution", e.toString());
		}
		return "";
	}

	/**
	 * Returns null when the camera object is missing, and "" when the resolution entry or its
	 * "sps" field is missing. getPPS below follows the same rules for "pps".
	 */
	public String getSPS(String cameraNumber, String currentResolution,
			boolean is) {
		String sps = "";
		try {
			JSONObject cameraJsonObjectResolution = getCameraResolution(
					cameraNumber, is);
			if (cameraJsonObjectResolution == null) {
				return null;
			}
			sps = cameraJsonObjectResolution.getJSONObject(currentResolution)
					.getString("sps");
			return sps;
		} catch (Exception e) {
			DordetiaLog.v("SipAnalysisResolution", e.toString());
		}
		return "";
	}

	public String getPPS(String cameraNumber, String currentResolution,
			boolean is) {
		String pps = "";
		try {
			JSONObject cameraJsonObjectResolution = getCameraResolution(
					cameraNumber, is);
			if (cameraJsonObjectResolution == null) {
				return null;
			}
			pps = cameraJsonObjectResolution.getJSONObject(currentResolution)
					.getString("pps");
			return pps;
		} catch (Exception e) {
			DordetiaLog.v("SipAnalysisResolution", e.toString());
		}
		return "";
	}

	/**
	 * A missing file is created empty, so that case yields "". Lines are joined with no separator,
	 * so line breaks inside the JSON are dropped.
	 */
	public static String getJsonString(String path) {
		String jsonString = "";
		File jsonFile = new File(path);
		if (!jsonFile.exists()) {
			try {
				jsonFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(jsonFile));
			String tmp = "";
			while ((tmp = br.readLine()) != null) {
				jsonString = jsonString + tmp;
			}
			br.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return jsonString;
	}
}
