/*
 * Handles the PING reply: reads a state number and, only for MessageState.OK, reads and logs a
 * result string; it changes no state, so ping replies never affect the login flag.
 */
package com.dorbebex.platform.plugin.push.udp.service;

import android.util.Log;

import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;
import com.dorbebex.platform.plugin.push.udp.udp.IMessageHandler;
import com.dorbebex.platform.plugin.push.udp.udp.MessageState;
import com.dorbebex.platform.plugin.push.udp.udp.UDPConnect;

public class PingHandler implements IMessageHandler {
	@Override
	public void read(UDPConnect connect, UDPByteBuffer data) {

		int state = data.readUDPNumber();
		Log.d("udp", "state:" + state);
		if(state == MessageState.OK){
		
		String result = data.readUDPUTF();
		Log.d("udp", result);
		}
	}
}
