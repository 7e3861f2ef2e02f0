/*
 * Holds the link state: the ApolloService socket, the connected TV and whether its player has
 * exited. InitConnectObj must run before any search or request, since every call checks m_apollo
 * and does nothing without it. SearchDevice then finds TVs, ConnectDevice picks one, and the play
 * and key methods send requests to it through the two Request helpers, which recheck Wi-Fi each
 * time. SetPlayFile also starts the shared MediaServer kept in main.ms, which DeinitConnectObj
 * stops along with the socket.
 */
package tcl.smart.connectapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.ralsadex.multiscreen.interactive.improve.main;
import com.ralsadex.multiscreen.mediaserver.MediaServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the screens call to find, connect to and command a TV, built on ApolloService. The
 * phone's address and the broadcast address come from the Wi-Fi DhcpInfo; without it nothing is
 * sent.
 */
public class ConnectObj {
	private static final String TAG = "ConnectObj";
	/**
	 * Negative statuses, kept apart from the 1 to 4 that GetPlayStatus returns for real states.
	 */
	public static final int PLAY_STATUS_ERROR = -2010;
	public static final int PLAY_STATUS_NO_REPLY = -2110;

	private Context m_context;
	private ApolloService m_apollo = null;
	private ApolloService.DevConInfo m_devConInfo = null;
	/**
	 * Set when GetPlayStatus sees the player-exit state, and cleared when SetPlayFile starts a new
	 * file.
	 */
	private boolean m_bTvExit = false;

	public ConnectObj(Context context)
	{
		m_context = context.getApplicationContext();
	}

	public int InitConnectObj()
	{
		try {
			InetAddress local = GetLocalAddress();
			// Opens the socket. Without a Wi-Fi address, the host field of every message is empty.
			m_apollo = new ApolloService(Build.MODEL, local == null ? "" : local.getHostAddress());
		} catch (SocketException e) {
			Log.e(TAG, "InitConnectObj", e);
			return IpMessageConst.ERROR_SERVICE_NULL;
		}
		return IpMessageConst.ERROR_NONE;
	}

	public void DeinitConnectObj()
	{
		// After the socket is closed here, later calls return early on the null m_apollo until
		// InitConnectObj runs again.
		if (m_apollo != null)
			m_apollo.Close();
		m_apollo = null;
		if (main.ms != null)
		{
			main.ms.stop();
			main.ms = null;
		}
	}

	/** The phone's Wi-Fi address, or null when Wi-Fi has no DhcpInfo. */
	private InetAddress GetLocalAddress()
	{
		DhcpInfo dhcp = GetDhcpInfo();
		return dhcp == null ? null : IntToAddress(dhcp.ipAddress);
	}

	private DhcpInfo GetDhcpInfo()
	{
		WifiManager wifi = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		// An address of 0 counts as no Wi-Fi address.
		return (dhcp == null || dhcp.ipAddress == 0) ? null : dhcp;
	}

	/** DhcpInfo keeps an address with its first byte lowest. */
	private static InetAddress IntToAddress(int ip)
	{
		// Example: 0x0101A8C0 gives the bytes C0 A8 01 01, which is 192.168.1.1.
		byte[] b = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			return InetAddress.getByAddress(b);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/** Wi-Fi is connected and has an address. */
	public boolean GetWifiTest()
	{
		ConnectivityManager conMan = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED && GetDhcpInfo() != null;
	}

	/** Asks every TV on the Wi-Fi to answer; an empty list without Wi-Fi. */
	public List<ApolloService.DevConInfo> SearchDevice()
	{
		DhcpInfo dhcp = GetDhcpInfo();
		if (m_apollo == null || !GetWifiTest())
			return new ArrayList<ApolloService.DevConInfo>();
		return m_apollo.SearchDevice(IntToAddress((dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask));
	}

	/**
	 * Connects to a TV found by SearchDevice: it must answer ISONLINE with YES. The TV's type is
	 * kept in "lastDev" for the remote control, and the screens are told by updatedlna.
	 */
	public boolean ConnectDevice(ApolloService.DevConInfo dev)
	{
		// The TV must pass the online check before any state changes, so a failed connect keeps
		// the previous TV.
		if (!IpMessageConst.ONLINE.equals(Request(dev, IpMessageConst.ISONLINE, "")))
			return false;
		// Only one entry is flagged as connected, so the previous TV is unflagged first.
		if (m_devConInfo != null)
			m_devConInfo.bMainConnect = false;
		dev.bMainConnect = true;
		m_devConInfo = dev;
		SharedPreferences.Editor editor = m_context.getSharedPreferences("lastDev", Context.MODE_PRIVATE).edit();
		// Stores the ordinal, so reordering TV_TYPE changes what saved values mean.
		editor.putInt("TvType", dev.eTvType.ordinal());
		editor.commit();
		m_context.sendBroadcast(new Intent("tcl.intent.ACTION.updatedlna"));
		return true;
	}

	public ApolloService.DevConInfo GetConnectInfo()
	{
		return m_devConInfo;
	}

	public ApolloService.TV_TYPE GetTvType()
	{
		return GetDlnaConnectStatus() ? m_devConInfo.eTvType : ApolloService.TV_TYPE.UNKNOW;
	}

	/** A TV is connected. */
	public boolean GetDlnaConnectStatus()
	{
		return m_devConInfo != null && m_devConInfo.bMainConnect;
	}

	/** The connected TV still answers. */
	public boolean GetDlnaConnectTest()
	{
		return IpMessageConst.ONLINE.equals(Request(IpMessageConst.ISONLINE, ""));
	}

	public int SendKey(IpMessageConst.TCL_TRKEYCODE key)
	{
		// Key codes are the enum position plus one, so the first key sends 1, and reordering the
		// enum changes every code.
		return ToResult(Request(IpMessageConst.KEY, String.valueOf(key.ordinal() + 1)));
	}

	private String Request(int command, String extra)
	{
		return GetDlnaConnectStatus() ? Request(m_devConInfo, command, extra) : null;
	}

	private String Request(ApolloService.DevConInfo dev, int command, String extra)
	{
		// m_apollo is read once, so the null check and the call use the same object even if
		// DeinitConnectObj runs meanwhile.
		ApolloService apollo = m_apollo;
		if (apollo == null || !GetWifiTest())
			return null;
		return apollo.SendRequest(dev.devAddr, command, extra);
	}

	private static int ToResult(String reply)
	{
		// Any reply, whatever its text, counts as success.
		return reply == null ? IpMessageConst.ERROR_TRANSMIT : IpMessageConst.ERROR_NONE;
	}

	private static long ToNumber(String reply)
	{
		try {
			// No reply (null) and a non-number both read as 0.
			return Long.parseLong(reply);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Serves the file from MediaServer and has the TV play it. type names the kind of file as
	 * RemotePlayer has it ("music", "picture_folder", "movie_share", ...).
	 */
	public int SetPlayFile(String path, String type)
	{
		String sMediaType;
		// Types are matched by substring in this order, so picture_folder counts as an image. A
		// type naming none of the three is rejected before any network use.
		if (type.contains("picture"))
			sMediaType = IpMessageConst.MEDIA_TYPE_IMAGE;
		else if (type.contains("music"))
			sMediaType = IpMessageConst.MEDIA_TYPE_AUDIO;
		else if (type.contains("movie"))
			sMediaType = IpMessageConst.MEDIA_TYPE_VIDEO;
		else
			return IpMessageConst.ERROR_FILE_NOT_SUPPORT;
		InetAddress local = GetLocalAddress();
		if (!GetWifiTest())
			return IpMessageConst.ERROR_WIFI;
		// A class-wide lock keeps two callers from both starting a server. A failed start leaves
		// main.ms null, and the next call tries again.
		synchronized (ConnectObj.class) {
			if (main.ms == null)
			{
				try {
					MediaServer ms = new MediaServer();
					ms.start();
					main.ms = ms;
				} catch (IOException e) {
					Log.e(TAG, "MediaServer", e);
					return IpMessageConst.ERROR_HTTPSEV;
				}
			}
		}
		// Uri.encode keeps '/' and escapes the rest, so /sdcard/My Song.mp3 becomes
		// /sdcard/My%20Song.mp3 after the phone's address and HTTPSERVER_PORT.
		String url = "http://" + local.getHostAddress() + ":" + IpMessageConst.HTTPSERVER_PORT + Uri.encode(path, "/");
		String reply = Request(IpMessageConst.MEDIA_preparePlay, url + "|" + sMediaType);
		if (reply == null)
			return IpMessageConst.ERROR_TRANSMIT;
		// The TV's error status means it could not take the file, which is reported as not
		// supported.
		if (reply.equals(IpMessageConst.MEDIA_STATUS_ERROR_OCCURRED))
			return IpMessageConst.ERROR_FILE_NOT_SUPPORT;
		// A new file clears the exit flag before the play command is sent.
		m_bTvExit = false;
		return SetPlayPlay();
	}

	public int SetPlayPlay()
	{
		return ToResult(Request(IpMessageConst.MEDIA_play, ""));
	}

	public int SetPlayPause()
	{
		return ToResult(Request(IpMessageConst.MEDIA_pause, ""));
	}

	public int SetPlayStop()
	{
		return ToResult(Request(IpMessageConst.MEDIA_stop, ""));
	}

	public int SetPlaySeek(long position)
	{
		return ToResult(Request(IpMessageConst.MEDIA_seek, String.valueOf(position)));
	}

	public int SetPlayVolume(int volume)
	{
		return ToResult(Request(IpMessageConst.MEDIA_setVolume, String.valueOf(volume)));
	}

	/** The TV's volume, 0 to 100. */
	public int GetPlayVolume()
	{
		// Narrowed from the parsed reply; no reply reads as 0.
		return (int) ToNumber(Request(IpMessageConst.MEDIA_getVolume, ""));
	}

	public long GetPlayDuration()
	{
		return ToNumber(Request(IpMessageConst.MEDIA_getMediaDuration, ""));
	}

	public long GetPlayPosition()
	{
		return ToNumber(Request(IpMessageConst.MEDIA_getCurPlayPosition, ""));
	}

	/**
	 * 1 playing, 2 stopped, 3 transitioning, 4 paused. A TV that left its player counts as
	 * stopped and IsTvExit turns true; -2010 for a state the TV reports as an error, -2110 when
	 * it does not answer.
	 */
	public int GetPlayStatus()
	{
		String state = Request(IpMessageConst.MEDIA_getPlayState, "");
		if (state == null)
			return PLAY_STATUS_NO_REPLY;
		if (state.equals(IpMessageConst.MEDIA_STATE_PLAYING))
			return 1;
		if (state.equals(IpMessageConst.MEDIA_STATE_STOPPED))
			return 2;
		if (state.equals(IpMessageConst.MEDIA_STATE_TRANSITIONING))
			return 3;
		if (state.equals(IpMessageConst.MEDIA_STATE_PAUSED_PLAYBACK))
			return 4;
		if (state.equals(IpMessageConst.MEDIA_STATE_PLAYER_EXIT))
		{
			m_bTvExit = true;
			return 2;
		}
		return PLAY_STATUS_ERROR;
	}

	public boolean IsTvExit()
	{
		return m_bTvExit;
	}
}
