package com.dorbebex.stubs.push;

/*
 * STAND-IN for the UDP push server, not a part of the SDK.
 * It listens on 127.0.0.1:PORT and speaks UDPByteBuffer's format (first byte the command):
 * login (cmd 1: sign, time, user names; the sign must be md5(time + user names)) is answered
 * with cmd 1 state 1 and a text, or state 2 for a wrong sign; ping (cmd 0) with cmd 0 state 1
 * and a text; send() pushes a message (cmd 4: user id, message id, text) to the client that
 * logged in last; an acknowledgement (cmd 2: sign, time, user id, message id) with a right sign
 * is recorded in acked.
 */

import com.dorbebex.common.utils.EncryptUtil;
import com.dorbebex.platform.plugin.push.udp.io.UDPByteBuffer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    public static final int PORT = 18632;

    private static PushServer server;

    /** 登录成功的用户名，按到达顺序 */
    public final List<String> logins = new CopyOnWriteArrayList<>();
    /** 已确认的消息id，按到达顺序 */
    public final List<String> acked = new CopyOnWriteArrayList<>();

    private final DatagramSocket socket;
    private volatile SocketAddress client;

    public static synchronized PushServer start() throws IOException {
        if (server == null) {
            server = new PushServer();
        }
        return server;
    }

    private PushServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        Thread thread = new Thread(this::serve, "push-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void reset() {
        logins.clear();
        acked.clear();
        client = null;
    }

    /** 向最后登录的客户端推送一条消息 */
    public void send(long userId, String messageId, String text) throws IOException {
        UDPByteBuffer data = new UDPByteBuffer();
        data.writeUDPByte(4);
        data.writeUDPLong(userId);
        data.writeUDPUTF(messageId);
        data.writeUDPUTF(text);
        reply(client, data);
    }

    private void serve() {
        byte[] buffer = new byte[65500];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(packet.getSocketAddress(), new UDPByteBuffer(packet.getData(), packet.getOffset(), packet.getLength()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(SocketAddress from, UDPByteBuffer in) throws IOException {
        int cmd = in.readUDPNumber();
        UDPByteBuffer out = new UDPByteBuffer();
        out.writeUDPByte(cmd);
        if (cmd == 1) {
            String sign = in.readUDPUTF();
            long time = in.readUDPLong();
            String userName = in.readUDPUTF();
            if (!sign.equals(EncryptUtil.md5(time + userName))) {
                out.writeUDPByte(2);
            } else {
                logins.add(userName);
                client = from;
                out.writeUDPByte(1);
                out.writeUDPUTF("login ok: " + userName);
            }
            reply(from, out);
        } else if (cmd == 0) {
            out.writeUDPByte(1);
            out.writeUDPUTF("pong");
            reply(from, out);
        } else if (cmd == 2) {
            String sign = in.readUDPUTF();
            long time = in.readUDPLong();
            long userId = in.readUDPLong();
            String messageId = in.readUDPUTF();
            if (sign.equals(EncryptUtil.md5(time + "" + userId + messageId))) {
                acked.add(messageId);
            }
        }
    }

    private void reply(SocketAddress to, UDPByteBuffer data) throws IOException {
        byte[] bytes = data.toArray();
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }
}
