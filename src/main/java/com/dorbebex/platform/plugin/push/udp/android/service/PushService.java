/*
 * Keeps a UDP push client logged in and relays pushed messages to the user, storing the server
 * address, port and a pipe-separated list of user ids in the "udp" shared preferences.
 * onStartCommand merges intent values with stored ones, and startServer saves them, sets up the
 * PushNoticeClient singleton with its handlers, and sends a login or relogin. Each attempt queues
 * an IS_LOGIN_SUCCESS check five minutes later, which retries while islogin is still false. After
 * more than 20 attempts counted from a call that found islogin true, SERVICE_OUTTIME stops the
 * service. BACK_SERVER_MESSAGE acknowledges a message, skips ids seen recently, and notifies the
 * user.
 */
package com.dorbebex.platform.plugin.push.udp.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dorbebex.platform.plugin.push.NotificationReceiver;
import com.dorbebex.platform.plugin.push.udp.android.utl.Util;
import com.dorbebex.platform.plugin.push.udp.pushNotice.PushNoticeClient;
import com.dorbebex.platform.plugin.push.udp.service.LoginHandler;
import com.dorbebex.platform.plugin.push.udp.service.MessageHandler;
import com.dorbebex.platform.plugin.push.udp.service.PingHandler;
import com.dorbebex.platform.plugin.push.udp.udp.MessageCmd;

import java.net.SocketException;
import java.net.UnknownHostException;

@SuppressLint("NewApi")
public class PushService extends Service {
	/** 在线Service */
	public static PushService onlineService;

	/**
	 * Also used as the log tag.
	 */
	private static final String FILENAME = "udp";
	public static final String SERVERIP = "serverIp";
	public static final String SERVERPROT = "serverPort";
	public static final String USERNAME = "userName";

	private static final String MESSAGEID = "messageid";

	/**
	 * 300000 ms, the delay before the login check queued by startServer runs.
	 */
	public static final int UDP_LOGIN_TIME_OUT = 5 * 60 * 1000;

	/** 后台推送消息 */
	public static final int BACK_SERVER_MESSAGE = 0;
	/** 是否登陆成功标志 */
	public static final int IS_LOGIN_SUCCESS = 1;
	/** 退出service */
	public static final int SERVICE_OUTTIME = 2;
	String serverIp;
	String serverPort;
	String userName;
	String cmd;
	/**
	 * Cleared before each login attempt and set true by LoginHandler on an OK reply; read by the
	 * ping thread and by the IS_LOGIN_SUCCESS check.
	 */
	public static boolean islogin = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		onlineService = this;

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stored values are read first, so a sticky restart with a null intent can log in again
		// without new input.
		SharedPreferences sharedPreferences = getSharedPreferences(FILENAME, MODE_PRIVATE);
		serverIp = sharedPreferences.getString(SERVERIP, "");
		serverPort = sharedPreferences.getString(SERVERPROT, "");
		userName = sharedPreferences.getString(USERNAME, "");

		if (intent == null) {
			Log.d(FILENAME, "onStartCommand: null");
			cmd = "START";
		} else {
			// Any CMD other than "START" keeps the stored values and leads to reLogin in
			// startServer.
			cmd = intent.getStringExtra("CMD");

			if ("START".equals(cmd)) {
				serverIp = intent.getStringExtra(SERVERIP);
				serverPort = intent.getStringExtra(SERVERPROT);
				String userid = intent.getStringExtra(USERNAME);

				// The new id is put in front only if it is not already in the list; for example,
				// stored "7|3" with incoming "3" stays "7|3", while incoming "9" gives "9|7|3".
				if (!"".equals(userName.trim())) {
					String[] userids = userName.split("\\|");
					for (int i = 0; i < userids.length; i++) {
						if (userid.equals(userids[i])) {
							userid = "";
							break;
						}
					}

					if (!"".equals(userid)) {
						userName = userid + "|" + userName;
					}
				} else {
					userName = userid;
				}

			}
		}

		startServer(serverIp, serverPort, userName, cmd);

		return super.onStartCommand(intent, START_STICKY, startId);
	}
	/**
	 * Static, so the count survives a new service instance in the same process.
	 */
	private static int startCount = 0;
	protected void startServer(String serverIp, String serverPort, String userName, String cmd) {

		Log.d(FILENAME, "serverIp:" + serverIp);
		Log.d(FILENAME, "serverPort:" + serverPort);
		Log.d(FILENAME, "userName:" + userName);
		Log.d(FILENAME, "cmd:" + cmd);
		Log.d(FILENAME, "i:" + startCount);
		
		// Example: if 21 calls in a row find islogin false, the 21st raises the count to 21 and
		// stops the service instead of logging in.
		if (islogin) {
			startCount = 0;// 上次登录成功，重新计数
		}
		startCount ++;
		if (startCount > 20) {
			handler.sendEmptyMessage(SERVICE_OUTTIME);
			return;
		}
		// Returning here queues no login check, so no retry loop starts until valid values arrive.
		if (serverIp == null || serverIp.trim().length() == 0 || "".equals(serverIp.trim()) || serverPort == null || serverPort.trim().length() == 0 || "".equals(serverPort.trim()) || userName == null || userName.trim().length() == 0 || "".equals(userName.trim())) {
			Log.d(FILENAME, "serverIp serverPort userName is null");
			return;
		}
		// Saved before connecting so that the retry check and sticky restarts read the same
		// values.
		SharedPreferences mySharedPreferences = getSharedPreferences(FILENAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(SERVERIP, serverIp);
		editor.putString(SERVERPROT, serverPort);
		editor.putString(USERNAME, userName);
		editor.commit();

		// 登录服务器
		int port = Integer.parseInt(serverPort);
		try {

			// init reuses the running client when the address is unchanged and only updates the
			// user name.
			PushNoticeClient.init(serverIp, port, userName);

			client = PushNoticeClient.getIntence();

			client.setHandler(MessageCmd.LOGIN, new LoginHandler());
			client.setHandler(MessageCmd.MESSAGE, new MessageHandler());
			client.setHandler(MessageCmd.PING, new PingHandler());

			// Cleared before sending, so only a LOGIN reply that arrives after this point marks
			// success.
			islogin = false;
			if ("START".equals(cmd)) {
				Log.d(FILENAME, "START");
				client.login();
			} else {
				Log.d(FILENAME, "reLogin");
				client.reLogin();
			}

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The check is queued whether login returned normally or threw.
			handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);
		}
	}

	/**
	 * Holds the last client fetched in startServer; used to stop it on timeout and on destroy.
	 */
	private PushNoticeClient client = null;

	/**
	 * Created with no Looper argument, so it runs on the thread that built the service;
	 * receive-thread handlers post here instead of touching the service directly.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_SERVER_MESSAGE:
				Bundle bundle = msg.getData();

				// Keys match the ones MessageHandler puts into the Bundle.
				String message = bundle.getString("message");
				String messageid = bundle.getString("id");
				long userid = bundle.getLong("userid");
				try {

					// The acknowledgement is sent before the duplicate check, so repeated ids are
					// still acknowledged but not shown again.
					PushNoticeClient.getIntence().backMessage(messageid, userid);

					SharedPreferences sharedPreferences = getSharedPreferences(FILENAME, MODE_PRIVATE);
					String id = sharedPreferences.getString(MESSAGEID, "");

					if (!"".equals(id.trim())) {
						String[] temp = id.split("\\|");
						for (int i = 0; i < temp.length; i++) {
							if (messageid.equals(temp[i])) {
								return;
							}
						}
						// With 10 or more stored ids, the oldest (the text up to the first pipe)
						// is dropped before the new id is appended; for example, ten ids "a|…|j"
						// become "b|…|j" and then "b|…|j|new".
						if (temp.length >= 10) {
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString(MESSAGEID, id.substring(id.indexOf("|") + 1));
							editor.commit();
						}
					}

					// The notification is sent only when Util.isTopActivity returns false.
					if(!Util.isTopActivity(getApplicationContext())){
						NotificationReceiver.sendNotification(getApplicationContext(), "", message);
					}
					

					// Read again because the trim above may have changed the stored list.
					id = sharedPreferences.getString(MESSAGEID, "");
					if (!"".equals(id.trim())) {

						id = id + "|" + messageid;
					} else {
						id = messageid;
					}
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(MESSAGEID, id);
					editor.commit();

				} catch (Exception e) {
					e.printStackTrace();
					Log.d(FILENAME, e.toString());
				}

				break;
			case IS_LOGIN_SUCCESS:
				Log.d(FILENAME, "IS_LOGIN_SUCCESS");

				// Removes any other queued checks so that only the one scheduled by the next
				// startServer call remains.
				handler.removeMessages(IS_LOGIN_SUCCESS);
				// When not logged in, retry with the saved values as a full START login rather
				// than a relogin.
				if(!islogin){
					SharedPreferences sharedPreferences = getSharedPreferences(FILENAME, MODE_PRIVATE);
					serverIp = sharedPreferences.getString(SERVERIP, "");
					serverPort = sharedPreferences.getString(SERVERPROT, "");
					userName = sharedPreferences.getString(USERNAME, "");

					cmd = "START";

					startServer(serverIp, serverPort, userName, cmd);
				}else{
					Log.d(FILENAME, "login success");
				}

				break;
			case SERVICE_OUTTIME:
				Log.d(FILENAME, "stopSelf  service");
				// client is still null if no attempt got past the input checks.
				if (client != null) {
					client.setRun(false);
				}
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		if (client != null) {
			client.setRun(false);
			client.close();
		}
		super.onDestroy();
	}
}
