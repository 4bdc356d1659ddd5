/*
 * Runs the video capture screen of a SIP call: it builds the view, opens and previews the camera,
 * and exchanges Message codes with SipVideoService. Requests go out through
 * SipVideoService.instance.sendMessageToSelf. Replies come back through MessageHandler, which the
 * constructor registers with the service, into dispatchMessage. The readyToStart and surfaceReady
 * flags tie the camera to the surface lifecycle: a preview starts only after surfaceChanged has
 * run, and each successful start sends the start messages. State in the shared SipVideoDataModel,
 * mainly currentState, decides how hang-up, pause and resume behave.
 */
package com.dordetia.videoclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.R;
import com.dordetia.jsoa.sip.media.MyWaitingtoneManager;
import com.dordetia.jsoa.sip.media.SoundPlayManager;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileWriter;

public class SipVideoController implements SurfaceHolder.Callback
  {
    /**
     * Shared singleton; its currentState is read by hangUp, onResume and onPause to choose what
     * they do.
     */
    SipVideoDataModel dataModel = null;
    SipVideoActivity activity = null;
    
    public ImageView settingButton;
    private ImageView takePictureButton;
    private ImageView historyButton;
    private ImageView recordButton;
    private ImageView closeButton;
    public SurfaceView cameraPreview;
    private Button changeButton;
    private Animation rotateAnimation;
    
    /**
     * True after releaseCamera, or after startPreview found the surface ready. False when
     * startPreview had to wait for the surface, or once sendStartMessages ran. surfaceChanged
     * restarts the camera only when it is false.
     */
    private boolean readyToStart = true;
    /**
     * Set in surfaceChanged, cleared in surfaceDestroyed and uninitialize; startPreview opens no
     * camera without it.
     */
    private boolean surfaceReady;
    /**
     * Path set by checkCameraSupported. writeToFile needs it set first, otherwise FileWriter
     * throws and the catch skips the write.
     */
    private File cameraHardFile;
	public Camera camera;
	public Camera.Parameters cameraParameters;
	private AlertDialog waitingDialog;
	private Handler messageHandler = new MessageHandler();
	private Handler uiHandler = new Handler();
	private MyWaitingtoneManager waitingToneManager;
	/**
	 * Guards the waiting tone so that start and stop each run once per cycle.
	 */
	private boolean waitingToneStarted;
	private SoundPlayManager soundPlayManager;
	/**
	 * Set when code 16 arrives; from then on, cancel in the waiting dialog does a full hangUp
	 * instead of only the hang-up message.
	 */
	private boolean toneStarted;
	private String phoneNumber;
	private boolean offline;
    
	/**
	 * The activity passed in must be a SipVideoActivity, or the cast throws. dataModel is fetched
	 * before initView because initView writes its fields.
	 */
	public SipVideoController(Context activity)
    {
        this.activity = (SipVideoActivity)activity;
        dataModel = com.dordetia.videoclient.SipVideoDataModel.getInstance();
        dataModel.getMediaRecorderParameter();
        // Registration lasts until unregisterHandler is called; until then the service can deliver
        // to this controller.
        SipVideoService.instance.addClientHandler(messageHandler);
        phoneNumber = this.activity.getIntent().getStringExtra("phoneNum");
        offline = this.activity.getIntent().getBooleanExtra("isoffline", false);
        waitingToneManager = MyWaitingtoneManager.getInstance(this.activity.getApplicationContext());
        soundPlayManager = SoundPlayManager.getInstance(this.activity.getApplicationContext());
        toneStarted = false;
        initView();
    }
    
    public void unregisterHandler(){
    	SipVideoService.instance.removeClientHandler(messageHandler);
    }
    
    /**
     * Handles codes the service posts back to messageHandler. These are not the same codes as the
     * ones this class sends to the service.
     */
    public void dispatchMessage(Message msg)
      {
        Message message = null;
        switch (msg.what)
        {
          case 4: 
          	releaseCamera();
          	// releaseCamera removed this callback, so it is added again before startPreview;
          	// otherwise surfaceChanged would no longer reach this controller.
          	cameraPreview.getHolder().addCallback(this);
          	startPreview();
          	// readyToStart stays true only if startPreview found the surface ready. If it went
          	// false, surfaceChanged sends the start messages later instead.
          	if(readyToStart && camera != null){
            	this.sendStartMessages();
            	return;
          	}
        	break;
  			case 3: 
  				DordetiaLog.d("SipVideoActivityCompany", "restart video activity");
  				dataModel.settingQuitFlag = true;
  				DordetiaLog.d("SipVideoActivityCompany", "mDataModel.settingQuitFlag value is:"+dataModel.settingQuitFlag);
  				dataModel.currentState = 0;
  				releaseCamera();
  				activity.finish();
  				// Code 22 goes to the service after the activity is asked to finish.
  				message = Message.obtain(null, 22);
  				SipVideoService.instance.sendMessageToSelf(message);
        	break;
        case 7: 
        	// msg.obj must be a Boolean or the cast throws; the method itself only logs.
        	disableTakePictureButton(((Boolean)msg.obj).booleanValue());
        	break;
      	case 8:
      		enableTakePictureButton();
      		break;
      	case 6: 
      		showUploadFailDialog(msg);
      		return;
      	case 11: 
      		writeToFile((String)msg.obj);
      		return;
      	case 12: 
      		DordetiaLog.d("SipVideoActivityCompany", "关闭视频");
      		dataModel.localTakePicture = false;
      		dataModel.settingQuitFlag = true;
      		dataModel.isVideoActivityFlag = false;
      		DordetiaLog.d("SipVideoActivityCompany", "mDataModel.settingQuitFlag value is:"+dataModel.settingQuitFlag);
      		DordetiaLog.d("SipVideoActivityCompany", "mDataModel.currentState value is:"+dataModel.currentState);
      		dataModel.currentState = 0;
      		releaseCamera();
      		activity.finish();
      		break;
      	case 14: 
      		dismissWaitingDialog();
      		releaseCamera();
      		activity.finish();
      		break;
      	case 15:
      		showWaitingDialog();
      		break;
      	case 16:
      		// Stops the waiting tone so it does not overlap the result tone started below.
      		if (waitingToneManager != null && waitingToneStarted) {
      			waitingToneManager.stop();
      			waitingToneStarted = false;
      		}
      		
      		if (soundPlayManager != null) {
      			// Set for any arg1. Only 503 and 486 also play a tone and schedule a teardown
      			// after 5000 ms.
      			toneStarted = true;
      			
      			if (msg.arg1 == 503) {
      				soundPlayManager.startOos();
      				// After 5 s the call state is torn down and the service is sent the close code
      				// 6.
      				uiHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							uninitialize();
							sendCloseActivityMessage();
						}
					}, 5000);
      			} else if (msg.arg1 == 486) {
      				soundPlayManager.startBusy();
      				uiHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							uninitialize();
							sendCloseActivityMessage();
						}
					}, 5000);
      			}
      		}
        }
      }
    
		/**
		 * Overwrites the file with code and leaves the screen. An exception while opening or
		 * writing also skips the finish.
		 */
		private void writeToFile(String code) {
			DordetiaLog.d("SipVideoActivityCompany", "start write to file: " + code);
			try {
				FileWriter writer = new FileWriter(cameraHardFile);
				writer.write(code);
				writer.flush();
				writer.close();
				dataModel.isVideoActivityFlag = false;
				activity.finish();
			} catch (Exception e) {
			}
		}
    
    private void enableTakePictureButton()
  {
    DordetiaLog.d("SipVideoActivityCompany", "enableTakePictureButton" + dataModel.currentState);
  }
    
    private void disableTakePictureButton(boolean Enabled)
  {
    DordetiaLog.d("SipVideoActivityCompany", "disableTakePictureButton" + dataModel.currentState);
  }
    
 /**
  * Called once from the constructor. requestWindowFeature has to precede setContentView, and the
  * views must exist before any listener is set.
  */
 public void initView()
  {
    dataModel.isVideoActivityFlag = true;
    activity.requestWindowFeature(1);
    activity.setContentView(R.layout.dordetia_video_recorder);
    rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.text_right_roate);
    rotateAnimation.setFillAfter(true);
    DordetiaLog.v("SipVideoActivityCompany", "mDataModel.currentState value is" + dataModel.currentState);
    // Resets the shared state to 0, which hangUp and onPause treat as the starting state.
    this.dataModel.currentState = 0;
    
    settingButton = ((ImageView)activity.findViewById(R.id.video_setting));
    takePictureButton = ((ImageView)activity.findViewById(R.id.takepicture));
    DordetiaLog.d("SipVideoActivityCompany", "settingButtong is value:" + settingButton);
    ClickListener clickListener =  new ClickListener();
    settingButton.setOnClickListener(clickListener);
    takePictureButton.setOnClickListener(clickListener);
    
    historyButton = ((ImageView)activity.findViewById(R.id.image_history));
    historyButton.setOnClickListener(clickListener);
    
    recordButton = ((ImageView)activity.findViewById(R.id.video_record));
    recordButton.setOnClickListener(clickListener);
    
    changeButton = ((Button)activity.findViewById(R.id.videoRecorderChangeBtn));
    changeButton.setOnClickListener(clickListener);
    
    closeButton = ((ImageView)activity
      .findViewById(R.id.video_close));
    closeButton.setOnClickListener(clickListener);
    
    cameraPreview = ((SurfaceView)activity.findViewById(R.id.camera_preview));
    
    cameraPreview.getHolder().setType(3);
    // Surface events from now on reach surfaceChanged, which may start the camera.
    cameraPreview.getHolder().addCallback(this);
    
    // uploadImage hides every button but take-picture. videoRecord, checked only when uploadImage
    // is false, hides every button but record.
    boolean isUpload = activity.getIntent().getBooleanExtra("uploadImage", false);
    boolean isRecordVideo = activity.getIntent().getBooleanExtra("videoRecord", false);
    if(isUpload) {
	    settingButton.setVisibility(View.GONE);
	    recordButton.setVisibility(View.GONE);
	    closeButton.setVisibility(View.GONE);
	    changeButton.setVisibility(View.GONE);
	    historyButton.setVisibility(View.GONE);
    } else {
    	if(isRecordVideo) {
	   		takePictureButton.setVisibility(View.GONE);
			settingButton.setVisibility(View.GONE);
		    closeButton.setVisibility(View.GONE);
		    changeButton.setVisibility(View.GONE);
		    historyButton.setVisibility(View.GONE);
    	}
    }
    
  }
    
    private void showWaitingDialog() {
    	// The tone starts once even if the dialog is shown again. Each call builds a new dialog,
    	// and waitingDialog keeps only the latest.
    	if (!waitingToneStarted) {
    		waitingToneStarted = true;
    		waitingToneManager.start();
    	}
    	
		waitingDialog = new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.video_coneting))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Before code 16, only the hang-up code 8 is sent. After it, hangUp also
						// sends close code 6, except in state 9.
						if (toneStarted) {
							hangUp();
						} else {
							sendHangUpMessage();						
						}
					}
				})
				.show();
	}
	
	/**
	 * Does nothing for a tone that isn't running or a dialog that isn't showing.
	 */
	private void dismissWaitingDialog() {
		if (waitingToneManager != null && waitingToneStarted) {
			waitingToneManager.stop();
			waitingToneStarted = false;
		}
		
		
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}
    
    private final class ClickListener
    implements View.OnClickListener {
	    private ClickListener() {}
	    
	    @Override
		public void onClick(View v)
	    {
	    	// Close hangs up as Back does; change reopens the camera as code 4 does, on the next
	    	// camera. The other buttons have no action on this screen.
	    	if (v == closeButton) {
	    		hangUp();
	    	} else if (v == changeButton && Camera.getNumberOfCameras() > 0) {
	    		// With two cameras and cameraId 1 this stores "0"; with one camera, (0+1)%1 also
	    		// stores "0".
	    		CmaSipPhoneHelper.getInstance().getSharedPreferencesEditor().putString("cameraChoose",
	    				"" + (dataModel.cameraId + 1) % Camera.getNumberOfCameras()).commit();
	    		dispatchMessage(Message.obtain(null, 4));
	    	}
	    }
	  }
    
	 @Override
	  public void surfaceDestroyed(SurfaceHolder holder)
	  {
	    DordetiaLog.d("SipVideoActivityCompany", "into surfaceDestroyed method");
	    // Prevents startPreview from opening a camera until surfaceChanged runs again.
	    surfaceReady = false;
	    dataModel.surfaceViewDestoryed = true;
	    DordetiaLog.d("SipVideoActivityCompany", "mDataModel.surfaceViewFlag value is:"+dataModel.surfaceViewDestoryed);
	  }
	  
	 @Override
	 public void surfaceCreated(SurfaceHolder holder)
	  {
	    DordetiaLog.d("SipVideoActivityCompany", "into surfaceCreated method holder is "+holder);
	  }
	  
	 @Override
	 public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	  {
	    DordetiaLog.d("SipVideoActivityCompany", "into surfaceChanged method");
	    surfaceReady = true;
	    // False means an earlier startPreview gave up for lack of a surface, so the camera is
	    // opened here and the start messages are sent.
	    if (!readyToStart) {
	    	// releaseCamera also removes this callback, so later surface changes reach this object
	    	// only if the callback is added again, as code 4 does.
	    	releaseCamera();
	    	startPreview();
	    	sendStartMessages();
	    }
	  }
	  
	 /**
	  * With a camera already open, it only informs the service, and only if the surface is ready.
	  * Without one, it checks support, starts the preview and sends the start messages.
	  */
	 public void resumeCamera()
	  {
	    if (this.camera != null)
	    {
	      if (this.surfaceReady)
	      {
	    	  DordetiaLog.d("SipVideoActivityCompany", "into camera != null method");
	        Message message = Message.obtain(null, 7);
	        SipVideoService.instance.sendMessageToSelf(message);
	        dataModel.settingQuitFlag = false;
	        DordetiaLog.d("SipVideoActivityCompany", "mDataModel.settingQuitFlag value is:"+dataModel.settingQuitFlag);
	      }
	    } else {
	    	DordetiaLog.d("SipVideoActivityCompany", "videoclient 第一次创建" );
		        // Also sets cameraHardFile, so writeToFile works only after this has run.
		        boolean cameraExistFlag = checkCameraSupported();
		        DordetiaLog.d("SipVideoActivityCompany", "cameraExistFlag:"+cameraExistFlag);
		        if(cameraExistFlag){
			        this.startPreview();
					if(readyToStart){
				        this.sendStartMessages();
					}   
		        }
	  	}
	  }
	 
		public void sendStartMessages()
		  {
			// Cleared first, so a later surfaceChanged does not send the start messages a second
			// time.
			readyToStart = false;
		    Message message = Message.obtain(null, 3);
		    message.obj = camera;
		    SipVideoService.instance.sendMessageToSelf(message);		    
		    
		    
		    Message msg2 = Message.obtain(null, 4);
		    msg2.obj = this.cameraPreview;
		    SipVideoService.instance.sendMessageToSelf(msg2);

		    Message msg4 = Message.obtain(null, 5);
		    String meetNumber = activity.getIntent().getStringExtra("meetNumber");
		    // Example: meetNumber "m" and phoneNumber "p" give {"m","p"} when offline, or {"m",""}
		    // when not offline.
		    String[] numbers = new String[] {"", ""};
		    numbers[0] = meetNumber;
		    if (offline) {
		    	numbers[1] = phoneNumber;
		    }
		    msg4.obj = numbers;
		    SipVideoService.instance.sendMessageToSelf(msg4);
		    
		    if (phoneNumber != null && !"".equals(phoneNumber)) {
		    	Message msg5 = Message.obtain(null, 21);
		    	msg5.obj = phoneNumber;
		    	SipVideoService.instance.sendMessageToSelf(msg5);
		    	// Cleared, so code 21 is sent at most once per controller.
		    	phoneNumber = null;
		    }
		  }
	 
	 	/**
	 	 * Also decides test mode. In test mode the caller gets false, which stops resumeCamera
	 	 * from starting the preview.
	 	 */
	 	public boolean checkCameraSupported()
	 	{
		    DordetiaLog.d("SipVideoActivityCompany", "into judgeCameraFileIsExist method");
		    //判断files 文件夹是否存在，如果不存在则创建
		    File file = new File(activity.getFilesDir().getAbsolutePath());
		    if (!file.exists())
		    {
		      file.mkdirs();
		    }
		    cameraHardFile = new File(activity.getFilesDir().getAbsolutePath() + "/camera_hard.txt");
		    
		    DordetiaLog.d("SipVideoActivityCompany", "data path:"+activity.getFilesDir().getAbsolutePath());
		    boolean isCameraSupported;
		    SipAnalysisResolution sar = SipAnalysisResolution.getInstance();
		    isCameraSupported = sar.isExitDataJson();
		   
		    // Lookup keys, e.g. cameraId 0 at 640x480 gives "camera0" and "640x480".
		    String sps = sar.getSPS("camera"+dataModel.cameraId,dataModel.weith+"x"+dataModel.hight, false);
		    String pps = sar.getPPS("camera"+dataModel.cameraId,dataModel.weith+"x"+dataModel.hight, false);
		    Intent intent= activity.getIntent() ;  
		    boolean isTest = intent.getBooleanExtra("istest", false);
		    
		    // Test mode with a "-1" sps or pps: the buttons are disabled, an empty marker file is
		    // created, and the service gets code 4 and code 16 instead of a normal start.
		    if(isTest &&("-1".equals(sps)||"-1".equals(pps)) ) {
		    		settingButton.setEnabled(false);
		    		takePictureButton.setEnabled(false);
		    		historyButton.setEnabled(false);
		    		recordButton.setEnabled(false);
		    		// State 9 makes hangUp return without sending anything.
		    		dataModel.currentState = 9;

				    try {
						cameraHardFile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				    Message msg2 = Message.obtain(null, 4);
				    msg2.obj = this.cameraPreview;
				    SipVideoService.instance.sendMessageToSelf(msg2);
				    
				    Message msg6 = Message.obtain(null, 16);
				    String resolution = activity.getIntent().getStringExtra("resolution");
				    msg6.arg1 = activity.getIntent().getIntExtra("cameraId", 0);
				    msg6.obj = resolution;
				    SipVideoService.instance.sendMessageToSelf(msg6);
		    	
		    	return false;
		    }
		    return isCameraSupported;
		  }
	 	
		
		/**
		 * Returns 0 on success. It returns -1 when open throws or yields null; in that case camera
		 * may be null.
		 */
		private int openCamera(int id) {
			try {
				camera = Camera.open(id);
			} catch (Exception e) {
				DordetiaLog.d("SipVideoActivityCompany", "Camera.open fail");
				return -1;
			}
			// Reached only when open did not throw.
			dataModel.currentState = 0;
	
			if (camera == null) {
				return -1;
			}
	
			DordetiaLog.d("SipVideoActivityCompany", "Camera.open() id value:" + id);
	
			cameraParameters = camera.getParameters();
			if (id == 0) {
				this.cameraParameters.setPreviewSize(this.dataModel.weith, this.dataModel.hight);
			} else {
				this.cameraParameters.setPreviewSize(this.dataModel.weith, this.dataModel.hight);
			}
			DordetiaLog.v("SipVideoActivityCompany", "parameters.setPreviewSize"
							+ "weith=" + this.dataModel.weith + ",hight"
							+ this.dataModel.hight);
			
			// The stored rotation, default 90, is used both for the picture rotation and for the
			// display orientation.
			int degrees = CmaSipPhoneHelper.getInstance().getSharedPreferences().getInt("takePictureRotation", 90);
			this.cameraParameters.set("rotation", degrees);
			this.cameraParameters.setRotation(degrees);
			
			// The frame rate is set only when the build model does not match the checked model
			// string.
			if(!Version.buildModelContainsVersion("DATANG")) {
				this.cameraParameters.setPreviewFrameRate(dataModel.frameRate);
			}
			this.cameraParameters.setAntibanding("auto");
			camera.setParameters(this.cameraParameters);
			camera.setDisplayOrientation(degrees);
			return 0;
		}
	  
		
	  /**
	   * If the surface isn't ready, it returns with readyToStart false so that surfaceChanged
	   * finishes the job. Any exception is printed and the rest is skipped.
	   */
	  public synchronized void startPreview() { dataModel.surfaceViewDestoryed = false;
	  
	  readyToStart = true;
      try {
	  
	  this.dataModel.getMediaRecorderParameter();
	  
	  if(!surfaceReady) { DordetiaLog.d("SipVideoActivityCompany",
	  "surface not created yet"); readyToStart = false; return; }
	  
	  if(openCamera(dataModel.cameraId)==0) { camera.setPreviewDisplay(cameraPreview.getHolder());
	  // unlock gives up the camera lock for other users such as a media recorder, which is why
	  // releaseCamera calls reconnect before stopPreview.
	  camera.startPreview(); camera.unlock(); } else {
	  // When open fails, it switches to dataModel.videoCls with the connection extras and finishes
	  // this screen.
	  DordetiaLog.d("SipVideoActivityCompany", "camera open fail 关闭抓拍页面");
	  this.dataModel.settingQuitFlag = true;
	  this.dataModel.isVideoActivityFlag = false;
	  this.dataModel.currentState = 0; releaseCamera(); Intent intent = new
	  Intent(this.activity, this.dataModel.videoCls);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  intent.putExtra("ip", BackResult.serverback);
	  intent.putExtra("remoteport", this.dataModel.remotePort);
	  intent.putExtra("localport", this.dataModel.localPort);
	  intent.putExtra("dir", this.dataModel.softVideoDir);
	  this.activity.startActivity(intent); this.activity.finish(); }
	  
      } catch (Exception e) { e.printStackTrace(); } }
	 
	  
	  /**
	   * Always resets readyToStart and removes the surface callback. reconnect retakes the lock
	   * given up in startPreview. If any step throws, camera stays non-null.
	   */
	  public synchronized void releaseCamera() { readyToStart = true;
	  cameraPreview.getHolder().removeCallback(this); if(camera != null) {
	  DordetiaLog.d("SipVideoActivityCompany",
	  "camera camera.stopPreview before"); try { camera.reconnect();
	  camera.stopPreview(); camera.release(); camera = null; } catch (Exception e)
	  { e.printStackTrace(); } DordetiaLog.d("SipVideoActivityCompany",
	  "camera camera.release() success"); } }
	 
	  public void uninitialize() { 
		  DordetiaLog.d("SipVideoActivityCompany", "into unInitialize method");

		  // Clears the pause and activity flags and surfaceReady before the tones and messages
		  // below.
		  dataModel.pause = false; dataModel.isVideoActivityFlag = false;
		  surfaceReady = false;
		  
		  if (soundPlayManager != null && toneStarted) {
			  soundPlayManager.stop();
			  toneStarted = false;
		  }
		  
		  dataModel.videoFinishTime = System.currentTimeMillis();
	  
		  // Only the field is cleared here; the camera object is not released in this method. The
		  // service gets code 25.
		  if (this.camera != null) { Message msg = Message.obtain(null, 25);
		  SipVideoService.instance.sendMessageToSelf(msg); camera = null; }
	  
		  dismissWaitingDialog();
		  // Code 58 is sent every time, whether or not a camera was open.
		  Message msg = Message.obtain(null, 58);
		  SipVideoService.instance.sendMessageToSelf(msg);
	  
	  }
  
  
  
  	/**
  	 * Every path returns true. Only state 9, set in test mode, sends nothing; states 5 and all
  	 * others send hang-up code 8 and then close code 6.
  	 */
  	public boolean hangUp()
  	{
  		System.out.println("mDataModel.currentState :"+this.dataModel.currentState);
  		
  		if (this.dataModel.currentState == 5)
  		{
  			sendHangUpMessage();
  			sendCloseActivityMessage();
  			return true;
  		}
  		if(this.dataModel.currentState == 9) {
  			return true;
  		}else {
  			sendHangUpMessage();
  			sendCloseActivityMessage();
  		}
  		return true;
  	}
    
  private void sendHangUpMessage()
  {
    DordetiaLog.d("SipVideoActivityCompany", "into hangUpMessage method");
    
    Message message = Message.obtain(null, 8);
    SipVideoService.instance.sendMessageToSelf(message);
  }
  
  private void sendCloseActivityMessage()
	{
	  DordetiaLog.d("SipVideoActivityCompany", "into closeActivityMessage method");
	  
	  Message message = Message.obtain(null, 6);
	  SipVideoService.instance.sendMessageToSelf(message);
	}
  
  /**
   * Takes the text between the first ':' and the first '@', e.g. "sip:1001@host" gives "1001".
   * msg.obj must be a String with an '@' after any ':'.
   */
  private void showUploadFailDialog(Message paramMessage)
  {
    String failInfo = "";
    String fromPhoneNumber = "";
    failInfo = (String)paramMessage.obj;
    fromPhoneNumber = failInfo.substring(failInfo.indexOf(":") + 1, failInfo.indexOf("@"));
    String showFailInfo = fromPhoneNumber + activity.getString(R.string.picture_uploadmanual_fail);
    DordetiaLog.d("SipVideoActivityCompany", "handleClientMessage" + showFailInfo);
    AlertDialog dialog = new AlertDialog.Builder(activity).create();
    dialog.setMessage(showFailInfo);
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener()
    {
      // The OK button only closes the dialog.
      @Override
      public void onClick(DialogInterface di, int  which)
      {
       
      }
    });
    dialog.show();
  }
  
  
  /**
   * State 7 skips the whole resume. Otherwise the change button is disabled for 5000 ms, the old
   * state is saved, and state 8 is set before resumeCamera.
   */
  public void onResume(){
	  DordetiaLog.d("SipVideoActivityCompany", "onResume" + dataModel.currentState);
	  if (dataModel.currentState == 7) {
		  DordetiaLog.d("SipVideoActivityCompany", "onResume return due to video upload stopping");
		  return;
	  }
	  
	  changeButton.setEnabled(false);
	  // Posted on messageHandler, so it runs on the same thread as dispatchMessage.
	  messageHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			DordetiaLog.d("SipVideoActivityCompany", "enable changebutton");
			changeButton.setEnabled(true);
		}
	}, 5000);
	  
	  dataModel.oldCameraState = dataModel.currentState;
	  dataModel.currentState = 8;
	  this.resumeCamera();
  }
  
	/**
	 * Marks the model paused. State 0 becomes 10; any other state becomes 6.
	 */
	public void onPause() {
		DordetiaLog.d("SipVideoActivityCompany", "onPause" + dataModel.currentState);
		dataModel.pause = true;
		int oldState = dataModel.currentState;
		
		if (dataModel.currentState == 0) {
			dataModel.currentState = 10;
			return;
		}
		
		dataModel.currentState = 6;
	}

 
 
  /**
   * Bound to the Looper of the thread that constructs the controller. Every message goes to the
   * controller's dispatchMessage (Handler's own has the same name).
   */
  class MessageHandler
  extends Handler {
  MessageHandler() {}
  
  @Override
  public void handleMessage(Message msg) {
    SipVideoController.this.dispatchMessage(msg); } 
   }
}
