/*
 * Started service that checks the feedback controller every ten seconds. It broadcasts
 * FEEDBACKUPDATE_ACTION with the isNeedUpdate extra only when the result differs from the last
 * value sent. onCreate initializes the controller with the app ID, current customer and user, then
 * schedules a self-reposting check. onDestroy stops the loop and releases the controller.
 */
package com.dornemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dornemex.emp.feedback.FeedBackController;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.entity.EntranceMetaData;

/**
 * FeedBack更新服务，定时刷新是否需要更新，变化时发送广播.
 */
public class FeedBackUpdateService extends Service{
	public static final String TAG = "FeedBackUpdateService" ;
	public static final String FEEDBACKUPDATE_ACTION = "com.dornemex.service.feedbackupdateservice" ;
	public static final String ISNEEDUPDATE_KEY = "isNeedUpdate" ;
	/**
	 * Holds the last state sent; because it starts at false, the first broadcast happens only once
	 * an update is needed.
	 */
	private boolean mIsNeedUpdate = false ;
	private static final long delaymillis = 10 * 1000 ;
	private Handler refreshHandler ;
	private FeedBackController feedBackController ;

	@Override
	public IBinder onBind(Intent paramIntent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		
        ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
        String appid = EntranceMetaData.getInstance(this).getAppID() + "" ;
        String cust3gNo = shellContext.getCurCust3gNo();
        String userid = shellContext.getCurUserName();
		
		feedBackController = FeedBackController.getInstance();
		feedBackController.init(this, appid, cust3gNo, userid);
		
		refreshHandler = new Handler();
		refreshHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				boolean isNeedUpdate = feedBackController.isNeedUpdate();
				Log.d(TAG, "isNeedUpdate="+isNeedUpdate);
				if(mIsNeedUpdate != isNeedUpdate){//not equal, then notify
					sendBroadcast(new Intent(FEEDBACKUPDATE_ACTION)
										.putExtra(ISNEEDUPDATE_KEY, isNeedUpdate));
					mIsNeedUpdate = isNeedUpdate ;
				}
				// onDestroy sets the handler to null, so a run already in progress does not
				// schedule itself again.
				if(refreshHandler != null){
					refreshHandler.postDelayed(this, delaymillis);
				}
			}
		}, delaymillis);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Pending checks are removed before the handler is dropped, which stops the loop.
		refreshHandler.removeCallbacksAndMessages(null);
		refreshHandler = null ;
		feedBackController.destory();
	}
}
