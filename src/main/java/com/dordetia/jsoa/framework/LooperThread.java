/*
 * Runs an Android Looper on its own thread and lets other threads fetch that Looper once run has
 * created it.
 */
package com.dordetia.jsoa.framework;

import android.os.Looper;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 一个带消息循环的Thread
 */
public class LooperThread extends Thread{
    
    private  static final String TAG = "LooperThread";  
    /**
     * Volatile so that a getLooper caller on another thread sees the value set in run.
     */
    private  volatile Looper looper;   
    
    public LooperThread(){
        super(TAG);
    }

    @Override   
    public void run() { 
        Looper.prepare();

        looper = Looper.myLooper();       
        DordetiaLog.d(TAG, "Created one looper thread, id : " + this.getId());         
        Looper.loop();       
    }  
    
    /**
     * get the looper
     * @return the looper. will not be null;
     */
    public Looper getLooper(){
        // 等待run()中创建looper
        while (null == this.looper){
            try {
                // Polls every 10 ms. If start() was never called this never returns, and an
                // interrupt is printed without ending the wait.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } 
        }
        return this.looper;
    }
    
    


}
