package com.dorbebex.platform.plugin.push.udp.udp;

import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;

public class UDPConnect {
	/**
	 * DatagramSocket.receive drops any bytes of a datagram beyond this length.
	 */
	public static int DEFAULT_RECIVE_LENGTH = 65500;// 默认的 收取消息时的 缓存的字节长度
	public static int DEFAULT_RECIVE_TIMEOUT = 10000;// 默认的 收取消息时的 超时时间

	private String ip;// 服务器ip地址
	private int port;// 服务器端端口

	private DatagramSocket ds;// 用于消息收发的 UDP链接
	private DatagramPacket sendDP;// 发送消息时包装 UDP链接的类
	private DatagramPacket reciveDP;// 接受消息时包装 UDP链接的类
	private int reciveLength;// 收取消息时的 缓存的字节长度
	private byte[] reciveBuffer;// 接受消息的 缓存

	private HashMap<Integer,IMessageHandler> handlerMap = new HashMap<Integer,IMessageHandler>();
	
	/**
	 * 一个 udp的连接
	 * 
	 * @param ip
	 *            服务器地址
	 * @param port
	 *            服务器 端口
	 * @param reciveLength
	 *            udp数据包的长度
	 */
	public UDPConnect(String ip, int port, int reciveLength)
	{
		this.ip = ip;
		this.port = port;
		this.reciveLength = reciveLength;

		// The buffer is sized once here, so later changes to DEFAULT_RECIVE_LENGTH do not affect
		// this instance.
		this.initReciveBuffer();
	}

	/**
	 * 一个 udp的连接
	 * 
	 * @param ip
	 *            服务器地址
	 * @param port
	 *            服务器 端口
	 */
	public UDPConnect(String ip, int port)
	{

		this.ip = ip;
		this.port = port;

		this.reciveLength = DEFAULT_RECIVE_LENGTH;

		this.initReciveBuffer();
	}

	/**
	 * 创建 udp 链接
	 * 
	 * @throws SocketException
	 */
	public void connect() throws SocketException
	{
		// Calling connect again keeps the same socket and local port. After close, it creates a
		// new socket.
		if (ds == null)
		{
			ds = new DatagramSocket();
		}
		if (reciveDP == null)
		{
			reciveDP = new DatagramPacket(reciveBuffer, reciveBuffer.length);
		}

	}

	/**
	 * 发送数据
	 * 
	 * @param bytes
	 *            数据
	 * @param timeOut
	 *            发送消息的 超时时间
	 * @throws IOException
	 */
	public void send(final byte[] bytes, int timeOut) throws IOException
	{
		// Each call starts its own thread and returns at once, so send errors never reach the
		// caller. connect() must run first because ds is read inside the thread.
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// 各发送线程共用一个包，依次填入并发出
					synchronized (UDPConnect.this)
					{
						// The address is resolved from ip only on the first send after connect or
						// close. The lock keeps each thread's setData paired with its own send.
						if (sendDP == null)
						{
							sendDP = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port);
						}
						else
						{
							sendDP.setData(bytes);
						}
						ds.send(sendDP);
					}
				}
				catch (Exception e)
				{
				}
			}
		}, "udpsend").start();
	}

	/**
	 * 发送数据
	 * 
	 * @param bytes
	 *            数据
	 * @throws IOException
	 */
	public void send(byte[] bytes) throws IOException
	{
		this.send(bytes, DEFAULT_RECIVE_TIMEOUT);
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void send(UDPByteBuffer data) throws IOException
	{
		this.send(data.toArray(), DEFAULT_RECIVE_TIMEOUT);
	}

	/**
	 * 接受数据
	 */
	public void recive()
	{
		try
		{
			//服务器 发一条消息 触发一次 读取
			ds.receive(reciveDP);
			//接收到的 字节缓存
			UDPByteBuffer data = new UDPByteBuffer(reciveDP.getData(), reciveDP.getOffset(), reciveDP.getLength());
			//获取 命令 
			int cmd = data.readUDPNumber();
			//调用对应读取器 读取
			if(handlerMap.containsKey(cmd)){
				IMessageHandler handler = handlerMap.get(cmd);
				if(handler != null){
					handler.read(this, data);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 关闭连接
	 */
	public void close()
	{
		ds.close();
		ds = null;
		sendDP = null;
		reciveDP = null;
	}

	/**
	 * 获取本地端口
	 * 
	 * @return
	 */
	public int getLocalPort()
	{
		// This returns 0 before connect and after close.
		if (ds == null)
		{
			return 0;
		}
		return ds.getLocalPort();
	}

	/**
	 * 初始化 缓存
	 */
	private void initReciveBuffer()
	{
		reciveBuffer = new byte[reciveLength];
	}
	
	/**
	 * 设置读取器
	 * @param cmd  对应的命令
	 * @param handler  读取器
	 */
	public void setHandler(int cmd,IMessageHandler handler)
	{
		// The first handler registered for a command stays. Later calls for the same command are
		// ignored.
		if (!handlerMap.containsKey(cmd))
			handlerMap.put(cmd,handler);
	}
	
}
