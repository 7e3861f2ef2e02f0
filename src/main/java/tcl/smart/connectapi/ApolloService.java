/*
 * Sends text requests to TVs over one UDP socket and waits for the matching reply. SearchDevice
 * broadcasts and collects many answers, while SendRequest sends to one TV and takes the first
 * match. Both take a number from the shared counter, build the request through Send, then loop
 * over Receive until a common deadline, letting ParseMessage drop anything malformed. Both are
 * synchronized on the instance because they share the socket, its timeout setting and the counter.
 * Close ends the socket for good.
 */
package tcl.smart.connectapi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The UDP link to the TVs. Each message is one datagram of UTF-8 text,
 * VERSION:packetNo:senderName:senderHost:command:extra, and a reply repeats the packetNo of its
 * request. Waiting uses the socket timeout only, so a caller whose thread is interrupted still
 * gets its reply.
 */
public class ApolloService {

	public enum TV_TYPE {
		UNKNOW,
		MT51_THOMSON,
		RT49,
		MS6328_F1,
		GTV,
		GTV_LA,
		MS6308,
		RT92,
		RT95,
		MT51_IKEA,
		MS6488,
	}

	public static class DevConInfo {
		public String sDevName;
		public boolean bMainConnect = false;
		public InetAddress devAddr;
		public TV_TYPE eTvType = TV_TYPE.UNKNOW;
	}

	/**
	 * Milliseconds that one search or request waits, counted from sending.
	 */
	private static final int REPLY_TIMEOUT = 1000;

	private DatagramSocket m_socket;
	/**
	 * Each request takes a new number, so a late reply to an earlier request carries a stale
	 * number and is skipped.
	 */
	private int m_packetNo = 0;
	private String m_sName;
	private String m_sHost;

	public ApolloService(String sName, String sHost) throws SocketException
	{
		m_sName = sName;
		m_sHost = sHost;
		m_socket = new DatagramSocket();
		m_socket.setBroadcast(true);
	}

	public void Close()
	{
		m_socket.close();
	}

	/**
	 * Sends IPMSG_BR_ENTRY to the broadcast address and gathers the IPMSG_ANSENTRY answers that
	 * come within the reply timeout, one DevConInfo per TV.
	 */
	public synchronized List<DevConInfo> SearchDevice(InetAddress broadcast)
	{
		List<DevConInfo> list = new ArrayList<DevConInfo>();
		int packetNo = ++m_packetNo;
		if (!Send(broadcast, IpMessageConst.PORT, packetNo, IpMessageConst.IPMSG_BR_ENTRY,
				IpMessageConst.CLIENTTYPE + "=" + IpMessageConst.PHONE))
			return list;
		// Fixed once, so a stream of unrelated datagrams cannot stretch the wait past one second.
		long deadline = System.currentTimeMillis() + REPLY_TIMEOUT;
		DatagramPacket packet;
		while ((packet = Receive(deadline)) != null)
		{
			String[] msg = ParseMessage(packet);
			// Keeps only answers to this broadcast. A late reply to a previous request, or any
			// other command, is skipped but still uses up part of the time.
			if (msg == null || Integer.parseInt(msg[1]) != packetNo
					|| Integer.parseInt(msg[4]) != IpMessageConst.IPMSG_ANSENTRY)
				continue;
			DevConInfo info = new DevConInfo();
			info.sDevName = msg[2];
			info.devAddr = packet.getAddress();
			// The extra names the TV type by its enum constant; an unknown name leaves UNKNOW.
			for (TV_TYPE type : TV_TYPE.values())
			{
				if (type.name().equals(msg[5]))
					info.eTvType = type;
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * Sends one request to the TV's control port and returns the extra of its reply, or null when
	 * no reply with the same packetNo comes in time. Requests from several threads take turns.
	 */
	public synchronized String SendRequest(InetAddress addr, int command, String extra)
	{
		int packetNo = ++m_packetNo;
		if (!Send(addr, IpMessageConst.PORT_FOR_CONTROL, packetNo, command, extra))
			return null;
		long deadline = System.currentTimeMillis() + REPLY_TIMEOUT;
		DatagramPacket packet;
		while ((packet = Receive(deadline)) != null)
		{
			String[] msg = ParseMessage(packet);
			// Takes the first reply with this number whatever its command, and returns its extra
			// unchanged.
			if (msg != null && Integer.parseInt(msg[1]) == packetNo)
				return msg[5];
		}
		return null;
	}

	private boolean Send(InetAddress addr, int port, int packetNo, int command, String extra)
	{
		byte[] data = (IpMessageConst.VERSION + ":" + packetNo + ":" + m_sName + ":" + m_sHost + ":"
				+ command + ":" + extra).getBytes(StandardCharsets.UTF_8);
		try {
			m_socket.send(new DatagramPacket(data, data.length, addr, port));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private DatagramPacket Receive(long deadline)
	{
		byte[] buf = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		long left = deadline - System.currentTimeMillis();
		// Stops at the deadline before calling setSoTimeout, where a timeout of 0 would mean
		// waiting forever.
		if (left <= 0)
			return null;
		try {
			m_socket.setSoTimeout((int) left);
			m_socket.receive(packet);
			return packet;
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException e) {
			// Any other receive failure, such as a closed socket, ends the wait the same way a
			// timeout does.
			return null;
		}
	}

	/**
	 * Splits a message into its six fields; the extra keeps any ':' it holds. Returns null for
	 * a message of another version or shape.
	 */
	private static String[] ParseMessage(DatagramPacket packet)
	{
		// The limit of 6 keeps ':' inside the extra, so VERSION:7:Tv:host:3:a:b gives the extra
		// a:b.
		String[] msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(":", 6);
		// Checks that packetNo and command are digits before the callers parse them as numbers.
		if (msg.length < 6 || !msg[0].equals(String.valueOf(IpMessageConst.VERSION))
				|| !msg[1].matches("\\d+") || !msg[4].matches("\\d+"))
			return null;
		return msg;
	}
}
