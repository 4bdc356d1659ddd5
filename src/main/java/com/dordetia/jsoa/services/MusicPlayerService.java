/*
 * Plays an audio file in a loop on request from an intent, sends a state message back to the
 * requester, and pauses or resumes around call and group state events. onCreate builds one
 * MediaPlayer with this service as every listener and registers the service as an Action for both
 * event kinds. A state 1 intent downloads the file, and the transfer callback sets filePath and
 * calls play, which prepares asynchronously so that onPrepared starts playback. The paused flag,
 * set by pause and cleared on a new download or stop, decides whether play resumes in place or
 * reloads filePath. stopPlayback unregisters the actions, releases and nulls the player and stops
 * the service.
 */
package com.dordetia.jsoa.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;

public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Action{
	private static final String TAG = "MusicPlayerService";
	private static final String CALLSTATEACTIONNAME = TAG+"CallStateAction";
	private static final String GROUPSTATECHANGEACTIONNAME=TAG+"GroupStateChangeAction";
	private MediaPlayer player = null;
	/**
	 * Passed as the second path argument of transFile, but play builds its source from
	 * DOWNLOAD_AUDIO_PATH instead.
	 */
	private String picPath = "/opt/pic";
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initPlayer();
		registerActions();
	}

	private void initPlayer() {
		// Keeps a single player per service instance, so the three listener registrations happen
		// once.
		if(player!=null)
			return;
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
	}
	/**
	 * The action names derived from TAG are the same ones stopPlayback uses to remove these
	 * listeners, so they must stay in step.
	 */
	private void registerActions(){
		//为音乐播放功能增加电话状态监听器
		ActionManager.getInstance().addCallStateActionLast(this, CALLSTATEACTIONNAME);
		//为音乐播放功能增加点调状态监听器
		ActionManager.getInstance().addGroupStateChangeActionLast(this, GROUPSTATECHANGEACTIONNAME);
	}
    /**
     * Handles action "com.dordetia.jsoa.music_play" with extra "state": 1 downloads and plays, 2
     * pauses, 0 stops and ends the service. Any other value, or a null sticky-restart intent, does
     * nothing.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent!=null) {
    		String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			String fileName = bundle.getString("fileName");
			String sender = bundle.getString("sender");

			if("com.dordetia.jsoa.music_play".equals(action)){
				int state = bundle.getInt("state");

				DordetiaLog.d(TAG, "fileName:"+fileName+",state:"+state);
				if(1==state){
					// Returns before any confirmation message or download is sent.
					if(fileName==null||"".equals(fileName)){
						return START_STICKY;
					}
					//发送 “开始播放的确认消息” 给对方
					sendStateSms(sender,state);
					//下载音频文件
					FileTransManager.getFtpFileTransImpl("other").transFile(JsoaConst.DOWNLOAD_AUDIO_PATH, picPath, fileName, 1, fileName, new IFileTransaction.IFileTranscationListener(){
						public void onTransState(String fileName, int transType, String userTel, int transState, String message) {
							if("success".equals(message)){
								// filePath is set only once the transfer reports "success", so
								// play has no source before then.
								filePath = JsoaConst.DOWNLOAD_AUDIO_PATH+"/"+fileName;
								paused = false;
								play();
							}
						}
						public void onTransProgressUpdate(String fileName, int transType, String userTel, int transRate) {}

					});
				}else if(2==state){
					// Pausing only a playing player keeps paused false for an idle one, so a later
					// play reloads instead of resuming.
					if(isPlaying())
						pause();
				}else if(0==state){
					//发送“停止播放”的确认消息给对方
					sendStateSms(sender,state);
					//停止文件传输
					FileTransManager.getFtpFileTransImpl("other").stopTransFile(fileName, 1, fileName);
					// stopPlayback also calls stopSelf, so a state 0 command ends the service.
					stopPlayback();
				}
			}
        }
    	return START_STICKY;
    }
	private void sendStateSms(String sender,int state) {
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(sender, "cmt/np", "$$audio_bc{state:"+state+"}");
	}

	private boolean paused = false;
	private String filePath = null;
	/**
	 * With paused set it calls start on the loaded source; otherwise it resets, loads filePath and
	 * returns true before playback begins, since onPrepared does the start. It returns false when
	 * filePath is still null (for example a hang-up event before any download succeeds) or
	 * setDataSource throws IOException.
	 */
	public boolean play() {
		DordetiaLog.d(TAG, "play()");
		if(paused){
			player.start();
			return true;
		}
		if (null != player&& null!=filePath) {
			try {
				player.reset();
				player.setDataSource(filePath);
				player.setLooping(true);
				player.prepareAsync();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}
	public boolean isPlaying(){
		return player.isPlaying();
	}
	public boolean pause(){
		DordetiaLog.d(TAG, "pause()");
		if(isPlaying()){
			player.pause();
			paused = true;
			return true;
		}else
			return false;
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		DordetiaLog.d(TAG, "onCompletion()");
		// Restarts the track from the beginning, which keeps playback repeating alongside
		// setLooping.
		mp.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DordetiaLog.d(TAG, "onPrepared()");
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DordetiaLog.d(TAG, "onError()");
		player.reset();
		// Returning true marks the error as handled, so onCompletion is not called after this reset.
		return true;
	}
    @Override
	public void onDestroy() {
		stopPlayback();
		super.onDestroy();
	}
    private void stopPlayback() {
    	//取消音乐播放功能对电话呼叫状态的监听
    	ActionManager.getInstance().removeCallStateAction(this, CALLSTATEACTIONNAME);
    	//取消音乐播放功能对点调状态的监听
    	ActionManager.getInstance().removeGroupStateChangeAction(this, GROUPSTATECHANGEACTIONNAME);

		// The null check lets stopPlayback run twice, once from a state 0 command and again from
		// onDestroy after stopSelf.
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
		paused = false;
        stopForeground(true);
        stopSelf();
    }
	@Override
	public void run(Object paramObject) {
		// Call events choose by state, and other call states are ignored; group events resume only
		// in IDLE and pause in any other state.
		if(paramObject instanceof CallStateEvent){
			State state = ((CallStateEvent) paramObject).getState();
			// Ringing, dialling and video-call states pause the music. The matching hang-up states
			// resume it through play.
			if(state == State.INCOMING
					   ||state==State.IN_INCOMING_CALL||state==State.OUTBOUND||state==State.IN_OUTBOUND_CALL||
					   state==State.IN_WAIT_PLAYER_VIDEO || state==State.OUT_WAIT_PLAYER_VIDEO||
					   state==State.IN_PLAYER_VIDEO || state==State.OUT_PLAYER_VIDEO){
				pause();
			}else if(state == State.INCOMING_HANG_UP||state==State.OUTBOUND_HANG_UP||state==State.OUTBOUND_VIDEO_HANG_UP||state==State.INCOMING_VIDEO_HANG_UP){
				play();
			}
		}else if(paramObject instanceof GroupStateEvent){
			if(((GroupStateEvent) paramObject).getState()==State.IDLE)
				play();
			else
				pause();
		}
	}
}
