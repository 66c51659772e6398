/*
 * Process-wide singleton around one UDPConnect that logs in to the push server and keeps the link
 * alive. init creates or replaces the instance and must run before getIntence, which returns null
 * until then. login starts two threads once per instance: one polls connect.recive every second,
 * the other sends PING every 20 s once PushService.islogin is true. It then sends a signed LOGIN
 * packet. The public isRun flag ends both loops, and close closes the connection and interrupts
 * the threads. backMessage sends a signed BACKMESSAGE acknowledgement.
 */
package com.dorbebex.platform.plugin.push.udp.pushNotice;

import android.util.Log;

import com.dorbebex.platform.plugin.push.udp.android.service.PushService;
import com.dorbebex.platform.plugin.push.udp.android.utl.Util;
import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;
import com.dorbebex.platform.plugin.push.udp.udp.IMessageHandler;
import com.dorbebex.platform.plugin.push.udp.udp.MessageCmd;
import com.dorbebex.platform.plugin.push.udp.udp.UDPConnect;

import java.net.SocketException;

public class PushNoticeClient {

	private UDPConnect connect;

	private Thread thread;
	private Thread pingThread;
	private static PushNoticeClient pushNoticeClient;
	private static String username;
	private static String server;

	/**
	 * Both thread loops read this flag; setting it false lets them exit after the current pass,
	 * and makes the next init build a new client.
	 */
	public boolean isRun = true;

	/**
	 * 在 login空 之前调用此方法；全局初始化
	 */
	public static synchronized void init(String serverIp, int port, String userName) throws SocketException {
		// 服务器地址变了或旧连接已停止时换新连接
		String address = serverIp + ":" + port;
		if (null == pushNoticeClient || !pushNoticeClient.isRun || !address.equals(server)) {
			// A client that is still running is stopped and closed before it is replaced; a
			// stopped one is just dropped.
			if (null != pushNoticeClient && pushNoticeClient.isRun) {
				pushNoticeClient.setRun(false);
				pushNoticeClient.close();
			}
			pushNoticeClient = new PushNoticeClient(serverIp, port);
			server = address;
		}
		// Updated on every call, even when the client is reused, so the next login uses the newest
		// user list.
		username = userName;
		isInit = true;
	}

	public void setRun(boolean flag) {
		isRun = flag;
	}

	private static boolean isInit = false;

	/**
	 * 在 init(String serverIp, int port, String userName) 之后调用
	 */
	public static PushNoticeClient getIntence() {

		if (!isInit) {
			System.err.println("PushNoticeClient not init");
			return null;
		}

		return pushNoticeClient;
	}

	private PushNoticeClient(String serverIp, int port) throws SocketException {
		connect = new UDPConnect(serverIp, port);
		connect.connect();
	}

	public synchronized void login() throws Exception {
		if (null != connect) {
			connect.connect();

			// The thread fields are never cleared, so each instance starts its threads at most
			// once; reLogin reuses them.
			if (thread == null) {
				thread = new Thread(new UdpreciverRunnable(), "udpreciver");
				thread.start();
			}
			if (pingThread == null) {

				pingThread = new Thread(new UdpPingRunnable(), "udpping");
				pingThread.start();
			}

			long time = System.currentTimeMillis();
			// The same time value is written into the packet next to the sign.
			String sign = Util.md5(time + "" + username);
			UDPByteBuffer data = new UDPByteBuffer();
			// Packet order: command byte, sign, time, user name.
			data.writeUDPByte(MessageCmd.LOGIN);
			data.writeUDPUTF(sign);
			data.writeUDPLong(time);
			data.writeUDPUTF(username);

			Log.d("udp", "1");
			Log.d("udp", sign);
			Log.d("udp", time + "");
			Log.d("udp", username);

			connect.send(data);

		}
	}

	public void close() {

		if (null != connect) {
			connect.close();
		}

		if (null != thread) {
			thread.interrupt();
		}

		if (null != pingThread) {
			pingThread.interrupt();
		}
	}

	public void reLogin() throws Exception {
		close();
		login();
	}

	public void setHandler(int cmd, IMessageHandler handler) {
		connect.setHandler(cmd, handler);
	}

	public void backMessage(String backmessage, long backuserid) throws Exception {

		// An empty id or a user id of 0 sends nothing.
		if (backmessage == null || "".equals(backmessage) || backuserid == 0) {
			Log.d("udp", "backmessage:" + backmessage);
			Log.d("udp", "backuserid:" + backuserid);
			return;
		}

		long time = System.currentTimeMillis();
		Log.d("udp", "md5str:" + time + backuserid + backmessage);
		// Sign covers time, user id and message id, concatenated in that order; the packet then
		// carries sign, time, user id and id after the command byte.
		String sign = Util.md5(time + "" + backuserid + backmessage);

		Log.d("udp", "sign:" + sign);

		UDPByteBuffer data = new UDPByteBuffer();
		data.writeUDPByte(MessageCmd.BACKMESSAGE);
		data.writeUDPUTF(sign);
		data.writeUDPLong(time);
		data.writeUDPLong(backuserid);
		data.writeUDPUTF(backmessage);

		connect.send(data);
		Log.d("udp", "backmessage:" + backmessage);
		Log.d("udp", "backuserid:" + backuserid);
	}

	class UdpreciverRunnable implements Runnable {

		public void run() {

			while (isRun) {
				try {
					// An interrupt from close is caught and the loop carries on, so only isRun
					// ends it.
					Thread.sleep(1 * 1000);

					if (connect != null) {
						connect.recive();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class UdpPingRunnable implements Runnable {

		public void run() {

			while (isRun) {
				try {
					// Pings go out every 20000 ms, but only after a successful login.
					Thread.sleep(20000);

					if (null != connect && PushService.islogin) {
						UDPByteBuffer data = new UDPByteBuffer();
						data.writeUDPByte(MessageCmd.PING);
						connect.send(data);
						Log.d("udp", "ping");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
