/*
 * Stand-in for the smart TV: a plain replacement of the real device, for runs and tests on this
 * machine. It listens on the loopback address only, answers the app's UDP messages from its own
 * small state and prints each command it gets. Its player fetches the file it is asked to play
 * over HTTP; a song or movie lasts as long as its bytes take at 128 kbit/s.
 *
 *   java stubs/TvStandIn.java [name] [type]     (type: a TV_TYPE name such as RT49)
 *
 * Typing "exit" on its console leaves the player, as a TV user pressing Exit would.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TvStandIn {
	static final int PORT = 6537;
	static final int PORT_FOR_CONTROL = 6553;
	static final int IPMSG_BR_ENTRY = 1;
	static final int IPMSG_ANSENTRY = 3;
	static final int KEY = 149;
	static final int ISONLINE = 150;
	static final int MEDIA_stop = 129;
	static final int MEDIA_setVolume = 130;
	static final int MEDIA_seek = 132;
	static final int MEDIA_preparePlay = 133;
	static final int MEDIA_play = 134;
	static final int MEDIA_pause = 135;
	static final int MEDIA_getVolume = 136;
	static final int MEDIA_getPlayState = 139;
	static final int MEDIA_getMediaDuration = 141;
	static final int MEDIA_getCurPlayPosition = 142;
	/** Bytes of a song or movie played in one millisecond: 128 kbit/s. */
	static final long BYTES_PER_MS = 16;

	private final String m_name;
	private final String m_type;
	private DatagramSocket m_search;
	private DatagramSocket m_control;
	private final List<Thread> m_threads = new ArrayList<Thread>();

	private String m_state = "STOPPED";
	private String m_url = null;
	private long m_duration = 0;
	private long m_position = 0;
	private long m_since = 0;
	private int m_volume = 50;
	private final List<Integer> m_keys = new ArrayList<Integer>();

	public TvStandIn(String name, String type) {
		m_name = name;
		m_type = type;
	}

	public static void main(String[] args) throws IOException {
		TvStandIn tv = new TvStandIn(args.length > 0 ? args[0] : "Living-Room", args.length > 1 ? args[1] : "RT49");
		tv.start();
		System.out.println(tv.m_name + " (" + tv.m_type + ") is on; type exit to leave the player");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("exit"))
				tv.exitPlayer();
		}
	}

	public void start() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		m_search = new DatagramSocket(new InetSocketAddress(loopback, PORT));
		m_control = new DatagramSocket(new InetSocketAddress(loopback, PORT_FOR_CONTROL));
		serve(m_search);
		serve(m_control);
	}

	/** Closes both ports and waits until they are free again. */
	public void stop() throws InterruptedException {
		m_search.close();
		m_control.close();
		for (Thread thread : m_threads)
			thread.join();
	}

	private void serve(final DatagramSocket socket) {
		Thread thread = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				while (!socket.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(packet);
						String[] msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(":", 6);
						if (msg.length < 6)
							continue;
						int command = Integer.parseInt(msg[4]);
						System.out.println(m_name + " got " + command + " " + msg[5]);
						String reply = command == IPMSG_BR_ENTRY ? m_type : handle(command, msg[5]);
						if (reply == null)
							continue;
						byte[] data = (msg[0] + ":" + msg[1] + ":" + m_name + ":" + socket.getLocalAddress().getHostAddress() + ":"
								+ (command == IPMSG_BR_ENTRY ? IPMSG_ANSENTRY : command) + ":" + reply).getBytes(StandardCharsets.UTF_8);
						socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
					} catch (IOException | NumberFormatException e) {
						if (!socket.isClosed())
							System.out.println(m_name + ": " + e);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		m_threads.add(thread);
	}

	private synchronized String handle(int command, String extra) {
		switch (command) {
		case ISONLINE:
			return "YES";
		case KEY:
			m_keys.add(Integer.valueOf(extra));
			return "OK";
		case MEDIA_preparePlay:
			return prepare(extra);
		case MEDIA_play:
			if (m_url != null && !m_state.equals("PLAYING") && !m_state.equals("PLAYER_EXIT")) {
				m_state = "PLAYING";
				m_since = System.currentTimeMillis();
			}
			return "OK";
		case MEDIA_pause:
			if (m_state.equals("PLAYING")) {
				m_position = position();
				m_state = "PAUSED_PLAYBACK";
			}
			return "OK";
		case MEDIA_stop:
			m_state = "STOPPED";
			m_position = 0;
			return "OK";
		case MEDIA_seek:
			m_position = Math.max(0, Math.min(Long.parseLong(extra), m_duration));
			m_since = System.currentTimeMillis();
			return "OK";
		case MEDIA_setVolume:
			m_volume = Math.max(0, Math.min(100, Integer.parseInt(extra)));
			return "OK";
		case MEDIA_getVolume:
			return String.valueOf(m_volume);
		case MEDIA_getPlayState:
			position();
			return m_state;
		case MEDIA_getMediaDuration:
			return String.valueOf(m_duration);
		case MEDIA_getCurPlayPosition:
			return String.valueOf(position());
		default:
			return null;
		}
	}

	/** Fetches url|type and makes it the player's file; a failed fetch or another type is an error. */
	private String prepare(String extra) {
		int bar = extra.lastIndexOf('|');
		String type = bar < 0 ? "" : extra.substring(bar + 1);
		if (!type.equals("Image") && !type.equals("Audio") && !type.equals("Video"))
			return "ERROR_OCCURRED";
		long bytes = 0;
		try {
			URLConnection conn = new URL(extra.substring(0, bar)).openConnection();
			conn.setConnectTimeout(500);
			conn.setReadTimeout(500);
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[65536];
				int n;
				while ((n = in.read(buf)) > 0)
					bytes += n;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			System.out.println(m_name + " cannot fetch " + extra + ": " + e);
			return "ERROR_OCCURRED";
		}
		m_url = extra.substring(0, bar);
		m_duration = type.equals("Image") ? 0 : bytes / BYTES_PER_MS;
		m_position = 0;
		m_state = "TRANSITIONING";
		return "OK";
	}

	/** The play position now; a song or movie that reached its end stops there. */
	private long position() {
		long pos = m_position;
		if (m_state.equals("PLAYING")) {
			long now = System.currentTimeMillis();
			pos += now - m_since;
			if (m_duration > 0 && pos >= m_duration) {
				pos = m_duration;
				m_state = "STOPPED";
			}
			m_position = pos;
			m_since = now;
		}
		return pos;
	}

	public synchronized void exitPlayer() {
		m_state = "PLAYER_EXIT";
	}

	public synchronized String getUrl() {
		return m_url;
	}

	public synchronized String getState() {
		return m_state;
	}

	public synchronized int getVolume() {
		return m_volume;
	}

	public synchronized List<Integer> getKeys() {
		return new ArrayList<Integer>(m_keys);
	}
}
