package com.bririlor.app.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.IBinder;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brinelio.android.base.utils.GsonTransformer;
import com.bririlor.app.R;
import com.bririlor.app.bean.student.BaseData;
import com.bririlor.app.main.student.NoticeActivity;
import com.bririlor.app.util.App;

import java.util.List;

/**
 * Started service that keeps asking the server for the user's notice count and compares it with
 * the value stored under "Notice".
 */
public class MessageService extends Service {
	public  App app;
	private  SharedPreferences sp;
	private AQuery query;
	
	private Intent intent = new Intent("com.example.communication.RECEIVER");
	private int noticeCount;
	//polls the server for the notice count
	
	class MessageThread extends Thread
	{
		public boolean isRunning = true;
		
		public void run()
		{
			// Each pass builds a new URL and callback. The ajax call returns at once, and the
			// callback runs later.
			while(isRunning)
			{
				try {
					
					String url = String.format("http://notice-server.example/pdapp/res/nfyy/noticeCount?userFlow=%s&roleId=%s",
							app.getUserInfoEntity().getUserFlow(), app.getUserInfoEntity().getRoleId());
					AjaxCallback<BaseData> cb = new AjaxCallback<BaseData>() {

						@Override
						public void callback(String url, BaseData result, AjaxStatus status) {
							if (result != null && status.getCode() == 200 && result.getResultId() == 200) {
								// Only an increase reacts. For example, stored 5 and server 8 give
								// noticeCount 3, and 8 is stored. A lower count leaves the stored
								// value unchanged.
								if(result.getDataCount()>sp.getInt("Notice", 0)){
								noticeCount=  result.getDataCount()-sp.getInt("Notice", 0) ;
									sp.edit().putInt("Notice", result.getDataCount()).commit();
								// check if the application is in the background.
								if (isApplicationBroughtToBackground(getApplicationContext()))
								{
									// first, get the message text
									String serverMessage = getServerMessage();
									// if there is no message text, do nothing
									if (serverMessage == null || "".equals(serverMessage))
									{
										
									}
									else
									{
										// set up new status bar information 
										messageNotification = new Notification.Builder(MessageService.this)
												.setSmallIcon(R.drawable.appicon).setTicker("新消息")
												.setDefaults(Notification.DEFAULT_SOUND).setContentTitle("new message")
												.setContentText("you have new thing" + serverMessage)
												.setContentIntent(messagePendingIntent).build();
										// send and display on status bar
										messageNotificatioManager.notify(messageNotificationID , messageNotification);
										// Incrementing the ID gives each notification its own
										// status bar entry instead of replacing the previous one.
										messageNotificationID++;
									}
								}
								else
								{
									// the application is in the foreground, so pass the count by broadcast
									intent.putExtra("noticeCount",noticeCount);
									// While the app is in the foreground, receivers of this action
									// get the new count in the "noticeCount" extra.
									sendBroadcast(intent);
								}
									}

							}

							else {
								if (result != null) {
									Toast.makeText(getApplicationContext(), result.getResultType(), Toast.LENGTH_LONG).show();

								} else {
									Toast.makeText(getApplicationContext(), "fuwu.....................获取数据失败!", Toast.LENGTH_LONG).show();
								}
							}
						}
					};
					
					cb.url(url).type(BaseData.class);
					query.transformer(new GsonTransformer()).ajax(app.createNoHead(cb));
					// wait a minute before the next poll
					Thread.sleep(60000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
		}
	}

	private MessageThread messageThread = null;
	
	private Intent messageIntent = null;

	private PendingIntent messagePendingIntent = null;

	private int messageNotificationID = 1000;

	private Notification messageNotification = null;

	private NotificationManager messageNotificatioManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		query = new AQuery(getApplicationContext());

		app = (App) getApplication();
		// Every start command reinitialises these fields and replaces the MessageThread.
		sp = getApplicationContext().getSharedPreferences("Notice", Context.MODE_PRIVATE);
		//create notification
		messageNotification = new Notification();
		
		//set the icon that appears on the status bar
		messageNotification.icon = R.drawable.appicon;
		//message on the status bar
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		
		//create an object to manage the notification
		messageNotificatioManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		//create pending intent for intent and run when the notification is clicked
		messageIntent = new Intent(this, NoticeActivity.class);
		messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, 0);
		
		//end the thread of an earlier start
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		//run a thread to download message from server
		messageThread = new MessageThread();
		//set the flag to true
		messageThread.isRunning = true;
		//run message thread
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
	}

	//function to check if the application is running on the background
	public static boolean isApplicationBroughtToBackground(final Context context)
	{
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns true only when the top task's activity belongs to another package. An empty task
		// list counts as foreground.
		List<RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName()))
				return true;
		}
		return false;
	}
	
	//fixed text appended to the notification
	public String getServerMessage()
	{
		// Always returns non-empty text, so the background branch always posts a notification.
		return "YES!";
	}

}
