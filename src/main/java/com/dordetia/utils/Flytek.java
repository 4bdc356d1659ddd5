/*
 * Wraps the iFlytek speech SDK for text-to-speech and speech recognition through static state.
 * init must run first: it registers the SDK and starts a handler thread, and speak requests,
 * completion handling and queue clearing are all posted to that thread, so the queue is only
 * touched there. The queue head is the utterance playing now; onComplete removes it and starts the
 * next. Recognition lazily builds one recognizer, forwards its callbacks to the global listener
 * from CmaSipPhoneHelper, and accumulates partial text per session.
 */
package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.dordetia.domian.JsoaConst;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Flytek {
	private static final String TAG = "Flytek";
	/**
	 * Read only when the resource path is built, which happens once when the synthesizer is first
	 * created; later changes do not reach that synthesizer.
	 */
	public static String voicerLocal = "xiaoyan";
	private static Context mApplication;
	public static Handler mHandler;
	static HandlerThread mHandlerThread;

	/**
	 * The context is kept for the process and used to create both engines; calling init again
	 * starts another thread and replaces the queue.
	 */
	public static void init(Context context) {
		mApplication = context;
		SpeechUtility.createUtility(mApplication, "appid=YOUR_APP_ID,engine_mode=msc");
		mHandlerThread = new HandlerThread("Flytek thread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
		queue = new LinkedList<SpeakTask>();
	}

	private static InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			DordetiaLog.i(TAG, "InitListener init() code = " + code);
			// Used for both synthesizer and recognizer creation; a nonzero code is only logged.
			if (code != 0) {
				DordetiaLog.i(TAG, "初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * Engines are destroyed and nulled so later use recreates them lazily with fresh parameters;
	 * mHandler and queue are left as they are.
	 */
	public static void unInit() {
		if (null != mTts) {
			mTts.stopSpeaking();
			mTts.destroy();
			mTts = null;
		}
		// 退出时释放连接
		if (null != mIat) {
			mIat.stopListening();
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
		if (null != mHandlerThread) {
			mHandlerThread.quit();
		}
	}

	// 将文本加入播放队列
	public static void speak(String text) {
		if (text == null || "".equals(text)) {
			return;
		}
		// Delay 0 still posts to the handler thread, so callers never block on synthesis.
		speak(text, 0);
	}

	public static void speak(final String text, long delayMillis) {
		// Before init mHandler is null and the text is dropped without error.
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryToSpeak(text);
				}
			}, delayMillis);
		}
	}

	public static void firstClearspeak(String text) {
		if (text == null || "".equals(text)) {
			return;
		}
		firstClearspeakDelayed(text, 0);
	}

	public static void firstClearspeakDelayed(final String text, long delayMillis) {
		// The clear is posted before the new text, and the handler runs messages in time order, so
		// with delay 0 the queue is emptied first.
		removeAllAndStop();
		if (mHandler != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryToSpeak(text);
				}
			}, delayMillis);
		}
	}

	static class SpeakTask {
		String text;
		boolean completed;

		public SpeakTask(String spokenText) {
			text = spokenText;
			completed = false;
		}
	}

	/**
	 * Touched only on the handler thread; its head is the task being spoken, the rest wait.
	 */
	static LinkedList<SpeakTask> queue;
	private static SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			DordetiaLog.i(TAG, "开始播放");
		}

		@Override
		public void onSpeakPaused() {
			DordetiaLog.i(TAG, "暂停播放");
		}

		@Override
		public void onSpeakResumed() {
			DordetiaLog.i(TAG, "继续播放");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			final String message = error == null ? null : error.getPlainDescription(true);
			// The SDK calls back on its own thread; hopping to mHandler keeps all queue access on
			// one thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onComplete(message);
				}
			});
		}

		@Override
		public void onEvent(int i, int i1, int i2, Bundle bundle) {
		}
	};

	static SpeechSynthesizer mTts = null;

	private static void test(String text) {
		// Settings, including the stream type read from preferences with default "9", are fixed at
		// creation until unInit nulls mTts.
		if (mTts == null) {
			mTts = SpeechSynthesizer.createSynthesizer(mApplication, mTtsInitListener);
			mTts.setParameter("params", null);

			String tmp2 = "cloud";
			DordetiaLog.v(TAG, "Type " + tmp2);
			mTts.setParameter("engine_type", "local");
			mTts.setParameter("tts_res_path", getResourcePath());
			mTts.setParameter("voice_name", "xiaoyan");
			mTts.setParameter("speed", "50");
			mTts.setParameter("pitch", "50");
			mTts.setParameter("volume", "50");
			mTts.setParameter("stream_type",
					CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("tts_stream_type", "9"));
		}
		DordetiaLog.i(TAG, "mTts.startSpeaking(");
		// 开始合成
		int appidcode = mTts.startSpeaking(text, mTtsListener);
		DordetiaLog.i(TAG, "appidcode --" + appidcode);
	}

	static void tryToSpeak(String text) {
		// Peek before offer: an empty queue means nothing is playing, so the text starts now;
		// otherwise it waits for onComplete. Example: speak("A") then speak("B") gives [A, B] with
		// only A playing; when A completes, A is removed and B starts.
		SpeakTask task = queue.peek();
		SpeakTask newTask = new SpeakTask(text);
		queue.offer(newTask);
		if (task == null) {// No pending speak task
			test(text);
			DordetiaLog.i(TAG, "tryToSpeak:speak it-" + newTask.text);
		} else {
			DordetiaLog.i(TAG, "tryToSpeak, there's task going on,so just return");
		}

	}

	static void onComplete(String error) {
		if (error == null) {
			DordetiaLog.i(TAG, "播放完成");
		} else {
			DordetiaLog.i(TAG, error);
		}
		// The size check covers a completion arriving after removeAllAndStop emptied the queue.
		if (queue.size() > 0) {
			SpeakTask cacheTask = queue.remove();
			DordetiaLog.i(TAG, "onComplete,remove-" + cacheTask.text);
			SpeakTask task = queue.peek();
			if (task != null) {
				DordetiaLog.i(TAG, "onComplete,get a new task in queue - " + task.text);
				test(task.text);
			}
		}
	}

	/**
	 * Runs asynchronously; delayed text posted earlier but not yet run still gets queued and
	 * spoken later.
	 */
	public static void removeAllAndStop() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mTts != null) {
						mTts.stopSpeaking();
					}
					queue.clear();
				}
			});
		}
	}

	public static boolean isSpeaking() {
		// False before the first synthesis, as mTts is created lazily.
		if (mTts != null) {
			return mTts.isSpeaking();
		}
		return false;
	}

	// 获取发音人资源路径
	private static String getResourcePath() {
		// The engine takes the common and voice resources as one string separated by ";".
		StringBuffer tempBuffer = new StringBuffer();
		// 合成通用资源
		tempBuffer.append(ResourceUtil.generateResourcePath(mApplication, ResourceUtil.RESOURCE_TYPE.assets,
				"tts/common.jet")).append(";");
		// 发音人资源
		tempBuffer.append(ResourceUtil.generateResourcePath(mApplication, ResourceUtil.RESOURCE_TYPE.assets,
				"tts/" + voicerLocal + ".jet"));
		return tempBuffer.toString();
	}

	public static void startSpeechRecognizerListener() {
		startTestIat();
	}

	public static void stopSpeechRecognizerListener() {
		stopTestIat();
	}

	// 语音识别相关------------------------------------------------------------------------------------
	private static String mEngineType = "cloud";
	static SpeechRecognizer mIat = null;
	static int ret = 0;

	private static void stopTestIat() {
		if (null != mIat) {
			// 停止录音
			mIat.stopListening();
			mIat.cancel();
		}
	}

	public static boolean isIatListening() {
		if (null != mIat) {
			return mIat.isListening();
		}
		return false;
	}

	private static void startTestIat() {

		// Recognizer and parameters are set once, so preference changes apply only after unInit.
		if (mIat == null) {
			mIat = SpeechRecognizer.createRecognizer(mApplication, mTtsInitListener);
			setParam(CmaSipPhoneHelper.getInstance().getSharedPreferences());
		}

		// Clearing per session makes the accumulated result text start fresh.
		mIatResults.clear();
		ret = mIat.startListening(mRecognizerListener);
		// A nonzero code means listening did not start; it is only logged.
		if (ret != 0) {
			DordetiaLog.d(TAG, "听写失败,错误码：" + ret);
		} else {
			DordetiaLog.d(TAG, "请开始说话…");
		}
	}

	// 参数设置
	private static void setParam(SharedPreferences mSharedPreferences) {
		// 清空参数
		mIat.setParameter("params", null);

		mIat.setParameter("engine_type", mEngineType);

		mIat.setParameter("result_type", "json");
		// 设置语言
		String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
		// Language is fixed; the preference chooses only the accent, default "mandarin".
		mIat.setParameter("language", "zh_cn");

		mIat.setParameter("accent", lag);

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "6000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "2000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "0"));

		// 设置音频格式与保存路径
		mIat.setParameter("audio_format", "wav");
		mIat.setParameter("asr_audio_path", JsoaConst.DOWNLOAD_FILE_PATH + "/msc/iat.wav");
	}

	private static RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			CmaSipPhoneHelper.getInstance().getGlobalListener().onBeginOfSpeech();
		}

		@Override
		public void onError(SpeechError error) {
			CmaSipPhoneHelper.getInstance().getGlobalListener().onError(error.getErrorDescription(),
					error.getErrorCode());
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			CmaSipPhoneHelper.getInstance().getGlobalListener().onEndOfSpeech();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Passes the whole accumulated session text, not just this fragment.
			CmaSipPhoneHelper.getInstance().getGlobalListener().onResult(printResult(results), isLast);
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			CmaSipPhoneHelper.getInstance().getGlobalListener().onVolumeChanged(volume, data);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			CmaSipPhoneHelper.getInstance().getGlobalListener().onEvent(eventType, arg1, arg2, obj);
		}
	};

	/**
	 * Fragments are keyed by the result's "sn"; a repeated sn replaces its text in place, and
	 * LinkedHashMap keeps arrival order, so sn 1 "hello" then sn 2 " world" gives "hello world".
	 * If parsing fails, sn stays null and the null key is used.
	 */
	private static String printResult(RecognizerResult results) {
		String text = SpeechResultParser.extractRecognizedText(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		DordetiaLog.d(TAG, "resultBuffer:" + resultBuffer.toString());
		return resultBuffer.toString();
	}

	private static HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
}
