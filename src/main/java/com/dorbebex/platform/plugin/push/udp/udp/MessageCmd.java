/*
 * Holds the integer command codes that identify the kinds of UDP message.
 */
package com.dorbebex.platform.plugin.push.udp.udp;

//消息命令
public class MessageCmd {
    public final static int PING = 0x00;//连接测试
    public final static int LOGIN = 0x01;//登陆
    public final static int BACKMESSAGE = 0x02;//服务器回复接受收服务器消息
    public final static int MESSAGE = 0x04;//服务器发送消息
}
