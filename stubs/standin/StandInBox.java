/*
 * Stand-in for the TV recorder box (an MTV8000 on the user's network). It is not the device: it is
 * a small UDP server on 127.0.0.1 that answers the app's box protocol (../shared/PROTOCOL.md) from
 * its own state (name, power, session, channels, recordings, what it streams, UPnP), and changes
 * that state when the app asks. Tests and StartApp start it in-process.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class StandInBox implements Runnable {
	public static class Channel {
		public final int id;
		public final String name, info;

		Channel(int id, String name, String info) {
			this.id = id;
			this.name = name;
			this.info = info;
		}
	}

	public static class Recording {
		public final int id, number;
		public final long recordedAt, duration, size, keepUntil;
		public final String channel, description;
		public volatile String name;

		Recording(int id, int number, String name, String channel, long recordedAt, long duration, long size,
				long keepUntil, String description) {
			this.id = id;
			this.number = number;
			this.name = name;
			this.channel = channel;
			this.recordedAt = recordedAt;
			this.duration = duration;
			this.size = size;
			this.keepUntil = keepUntil;
			this.description = description;
		}
	}

	public final List<Channel> channels = Arrays.asList(
			new Channel(81, "Jade", "Evening News"),
			new Channel(31, "RTHK 31", "Nature Hour"),
			new Channel(0x1001, "now News", "World Report"),
			new Channel(0x7001, "AV Input 1", "External input"));
	public final List<Recording> recordings = Arrays.asList(
			new Recording(0x00000001, 81, "Evening News", "81-Jade", 1765540800L, 3725, 1536L << 20, 0,
					"The day's news."),
			new Recording(0x01000002, 31, "Nature Hour", "31-RTHK 31", 1765627200L, 1800, 3L << 30,
					1797163200L, "Wild birds of the wetlands."),
			new Recording(0x00000003, 0x1001, "World Report", "4097-now News", 1765713600L, 45, 1536,
					1797249600L, "Headlines from abroad."));

	public volatile String name = "Living Room";
	public final byte[] serial = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80,
			(byte) 0x90, (byte) 0xa0, (byte) 0xb0, (byte) 0xc0, (byte) 0xd0, (byte) 0xe0, (byte) 0xf0, 0x01};
	public volatile boolean canStream = true;
	public volatile boolean standby = false;
	/** The status code 0..6 that GetUPnPSetting answers instead of the address, or -1. */
	public volatile int upnpStatus = -1;
	public volatile String upnpAddress = "127.0.0.1";
	public volatile int upnpPort;
	/** Answer StartStreaming with NACK 1 (not supported). */
	public volatile boolean nackStart = false;

	/** What it streams: type (0 live, 1 recording, -1 nothing), the id and the quality. */
	public volatile int streamType = -1, streamId, quality;
	public volatile int currentChannel = 81;
	private byte[] session;
	private int sessions = 0;

	private final DatagramSocket socket;

	public StandInBox(int port) throws SocketException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		upnpPort = socket.getLocalPort();
		Thread t = new Thread(this, "stand-in box");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void close() {
		socket.close();
	}

	public void run() {
		byte[] buf = new byte[5120];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				byte[] reply = answer(Arrays.copyOf(in.getData(), in.getLength()));
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, in.getAddress(), in.getPort()));
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	static int word(byte[] d, int i) {
		return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
	}

	static int dword(byte[] d, int i) {
		return word(d, i) | word(d, i + 2) << 16;
	}

	static void put(ByteArrayOutputStream o, long v, int bytes) {
		for (int i = 0; i < bytes; i++)
			o.write((int) (v >> (8 * i)));
	}

	static void text(ByteArrayOutputStream o, String s, int size) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		o.write(b, 0, Math.min(b.length, size));
		for (int i = b.length; i < size; i++)
			o.write(0);
	}

	/** A 2-byte length, then the text. */
	static void counted(ByteArrayOutputStream o, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		put(o, b.length, 2);
		o.write(b, 0, b.length);
	}

	static byte[] frame(int id, byte[] payload) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x55);
		put(o, 0, 4);
		put(o, 4 + payload.length, 2);
		put(o, id, 2);
		put(o, payload.length, 2);
		o.write(payload, 0, payload.length);
		o.write(0xaa);
		return o.toByteArray();
	}

	static byte[] nack(int cmd, int reason) {
		return frame(0x1002, new byte[] {(byte) cmd, (byte) (cmd >> 8), (byte) reason});
	}

	static boolean sessionCommand(int cmd) {
		return (cmd >= 0x0103 && cmd <= 0x010e) || cmd == 0x0008 || cmd == 0x0202 || cmd == 0x0208
				|| cmd == 0x0209 || cmd == 0x020a || cmd == 0x0210;
	}

	Recording recording(int id) {
		for (Recording r : recordings)
			if (r.id == id)
				return r;
		return null;
	}

	String channelText(int id, boolean name) {
		for (Channel c : channels)
			if (c.id == id)
				return name ? c.name : c.info;
		return "";
	}

	synchronized byte[] answer(byte[] d) {
		if (d.length < 12 || (d[0] & 0xff) != 0x55 || (d[d.length - 1] & 0xff) != 0xaa)
			return null;
		int cmd = word(d, 7);
		int p = 11;
		if (sessionCommand(cmd)) {
			p = 19;
			if (cmd == 0x0209 || cmd == 0x020a) // fire-and-forget: no reply
				return null;
			if (session == null || !Arrays.equals(session, Arrays.copyOfRange(d, 9, 17)))
				return nack(cmd, 2);
		}
		int plen = word(d, p - 2);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		switch (cmd) {
		case 0x0004: // Recovery
			text(o, "MTV8000", 16);
			text(o, name, 32);
			put(o, 0, 22);
			o.write(serial, 0, 16);
			o.write(0);
			o.write((canStream ? 0x10 : 0) | (standby ? 0x08 : 0));
			put(o, 0, 2);
			return frame(0x1004, o.toByteArray());
		case 0x0003: // Authentication
			sessions++;
			session = new byte[] {(byte) sessions, 0x5a, 0x11, 0x22, 0x33, 0x44, 0x55, (byte) (sessions >> 8)};
			return frame(0x1003, session);
		case 0x0108: // GetCurrentStreamInfo
			o.write(streamType >= 0 ? 1 : 0);
			o.write(quality);
			put(o, streamType >= 0 ? streamId : 0, 4);
			return frame(0x1108, o.toByteArray());
		case 0x0008: // StartStreaming
			if (nackStart)
				return nack(cmd, 1);
			if (!canStream)
				return nack(cmd, 4);
			standby = false;
			streamType = d[p];
			quality = d[p + 1] & 0xff;
			streamId = dword(d, p + 2);
			if (streamId == 0)
				streamId = currentChannel;
			if (streamType == 0)
				currentChannel = streamId;
			o.write(10);
			o.write(d[p + 7]);
			text(o, (streamType == 1 ? "rec" : "live") + Integer.toHexString(streamId) + ".m3u8", 26);
			return frame(0x1008, o.toByteArray());
		case 0x010f: // GetUPnPSetting: address, then the port big-endian (or a status code)
			byte[] ip = upnpStatus >= 0 ? new byte[4] : addr(upnpAddress);
			int port = upnpStatus >= 0 ? upnpStatus : upnpPort;
			o.write(ip, 0, 4);
			o.write(port >> 8);
			o.write(port);
			return frame(0x110f, o.toByteArray());
		case 0x0103: // ChannelList
			for (Channel c : channels)
				put(o, c.id, 2);
			return frame(0x1103, o.toByteArray());
		case 0x0104: // GetChannelName
		case 0x0105: // GetChannelInformation
			for (int i = 0; i + 1 < plen; i += 2) {
				int id = word(d, p + i);
				put(o, id, 2);
				byte[] t = channelText(id, cmd == 0x0104).getBytes(StandardCharsets.UTF_8);
				o.write(t, 0, t.length);
				o.write(0);
			}
			return frame(cmd + 0x1000, o.toByteArray());
		case 0x010a: // GetVideoList
			for (Recording r : recordings)
				put(o, r.id, 4);
			return frame(0x110a, o.toByteArray());
		case 0x010b: // GetVideoInformation
		case 0x010d: // GetVideoDescription
			for (int i = 0; i + 3 < plen; i += 4) {
				Recording r = recording(dword(d, p + i));
				if (r == null)
					continue;
				put(o, r.id, 4);
				if (cmd == 0x010d) {
					counted(o, r.description);
					continue;
				}
				put(o, r.recordedAt, 4);
				put(o, r.duration, 4);
				counted(o, r.name);
				put(o, r.number, 2);
				counted(o, r.channel);
				put(o, r.size, 8);
				put(o, 0, 2);
				put(o, r.keepUntil, 4);
				put(o, 0, 38);
			}
			put(o, 0xffffffffL, 4);
			return frame(cmd + 0x1000, o.toByteArray());
		case 0x0210: // RenameVideoRequest: id, old name, new name
			Recording r = recording(dword(d, p));
			int old = word(d, p + 4);
			int len = word(d, p + 6 + old);
			if (r != null)
				r.name = new String(d, p + 8 + old, len, StandardCharsets.UTF_8);
			break;
		case 0x020b: // ChangeNameRequest
			int end = p;
			while (end < p + 32 && d[end] != 0)
				end++;
			name = new String(d, p, end - p, StandardCharsets.UTF_8);
			break;
		case 0x0203: // power_off
			standby = true;
			streamType = -1;
			break;
		case 0x0201: // stop_cmd
			streamType = -1;
			break;
		case 0x0202: // quit_cmd
			streamType = -1;
			session = null;
			break;
		}
		return frame(cmd + 0x1000, new byte[0]);
	}

	static byte[] addr(String host) {
		try {
			return InetAddress.getByName(host).getAddress();
		} catch (Exception e) {
			return new byte[4];
		}
	}
}
