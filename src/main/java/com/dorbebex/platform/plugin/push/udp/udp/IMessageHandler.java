/*
 * Declares the callback that handles a received UDP message.
 */
package com.dorbebex.platform.plugin.push.udp.udp;

import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;

public interface IMessageHandler {
    void read(UDPConnect conn, UDPByteBuffer buf);
}
