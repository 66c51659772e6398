/*
 * Holds the integer status codes for UDP message states.
 */
package com.dorbebex.platform.plugin.push.udp.udp;

public class MessageState {
  public final static int OK = 0x01;//状态良好
  public final static int ERROR = 0x02;//状态错误
  public final static int SYSTEM_ERROR = 0x03;//系统错误
}
