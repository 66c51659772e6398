package com.dorbebex.platform.plugin.push.udp.udp;

import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;

public abstract interface IMessageHandler {
    public abstract void read(UDPConnect conn, UDPByteBuffer buf);
}
