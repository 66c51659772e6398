/*
 * Turns a MESSAGE packet into a BACK_SERVER_MESSAGE for the service, reading user id, message id
 * and text in that fixed order and putting them in a Bundle under the keys the service's handler
 * reads.
 */
package com.dorbebex.platform.plugin.push.udp.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dorbebex.platform.plugin.push.udp.android.service.PushService;
import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;
import com.dorbebex.platform.plugin.push.udp.udp.IMessageHandler;
import com.dorbebex.platform.plugin.push.udp.udp.UDPConnect;

public class MessageHandler implements IMessageHandler {

	@Override
	public void read(UDPConnect connect, UDPByteBuffer data) {

		long userid = data.readUDPLong();
		String messageid = data.readUDPUTF();
		String message = data.readUDPUTF();
		Log.d("udp", "messageHandler userid" + userid);
		Log.d("udp", "messageHandler id" + messageid);
		Log.d("udp", "messageHandler message:" + message);

		Bundle bun = new Bundle();

		bun.putString("message", message);
		bun.putString("id", messageid);
		bun.putLong("userid", userid);
		Message msg = new Message();
		msg.what = PushService.BACK_SERVER_MESSAGE;
		msg.setData(bun);

		// Acknowledging, duplicate checks and notifying then run on the service handler's thread;
		// this requires onlineService to have been set.
		PushService.onlineService.handler.sendMessage(msg);
	}

}
