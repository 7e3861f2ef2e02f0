/*
 * Holds the shared numeric and string constants for a phone-and-TV link: ports and a protocol
 * version, message and command codes, key codes in both int and enum form, event actions, error
 * codes, cipher flag bits, and media command codes and state strings. Nothing here has behaviour.
 * Every primitive and String value is a compile-time constant, so Java copies it into the classes
 * that use it, and a change here only takes effect once those classes are rebuilt. Several groups
 * reuse the same small numbers, so a code only has meaning together with the field or message it
 * arrives in.
 */
package tcl.smart.connectapi;

public class IpMessageConst {
	// 版本标识
	public static final int VERSION = 1;

	// 网络
	public static final int HTTPSERVER_PORT = 7983;
	/**
	 * Three distinct ports are defined here. Both ends of a connection must agree on them, because
	 * nothing in this class negotiates them.
	 */
	public static final int PORT = 6537;
	public static final int PORT_FOR_CONTROL = 6553;

	// 网络可用性
	public static final String ONLINE = "YES";

	// 请求IP/消息
	public static final int IPMSG_BR_ENTRY = 1;
	/**
	 * IPMSG_BR_ENTRY through IPMSG_BR_ABSENCE run from 1 to 4. These values overlap IPMSG_IP_ERROR
	 * (1), IPMSG_SOCKET_ERROR (2), IPMSG_PORT_ERROR (3) and IPMSG_GET_LOCAL_IP_ERROR (4), so a
	 * bare int cannot tell an entry message from an error.
	 */
	public static final int IPMSG_BR_EXIT = 2;
	public static final int IPMSG_ANSENTRY = 3;
	public static final int IPMSG_BR_ABSENCE = 4;

	public  static final String CLIENTTYPE="clienttype";
	/**
	 * PHONE and TV are the only two client-type strings defined here.
	 */
	public static final String PHONE = "PHONE";
	public static final String TV = "TV";
	/**
	 * ISONLINE, KEY, MOUSE, INPUTSTR, AIWI_GAME, VOICE_INPUT, GET_CLIENTTYPE and MEDIA_ROTATE sit
	 * in 149–160, next to the MEDIA_ codes at 129–148. All of these values are distinct, so one
	 * switch can handle them together without clashes.
	 */
	public static final int ISONLINE = 150;
	public static final int KEY = 149;
	public static final int MOUSE = 151;
	public static final int INPUTSTR  = 155;

	public static final int GET_CLIENTTYPE = 159;
	
	public static final int MEDIA_ROTATE=160;
	
	public static final int AIWI_GAME=156;
	public static final int VOICE_INPUT=157;

	// 遥控器按键码
	public static final int TR_KEY_1 = 1;
	/**
	 * The int key codes are one-based, and TR_KEY_0 is 10, placed after 9 rather than before 1.
	 * Each equals the ordinal of the same-named TCL_TRKEYCODE constant plus one: TR_KEY_OK is 15
	 * while TCL_TRKEYCODE.TR_KEY_OK.ordinal() is 14. This holds only up to TR_KEY_INFOWINDOW (41),
	 * because the enum goes on with keys that have no int form.
	 */
	public static final int TR_KEY_2 = 2;
	public static final int TR_KEY_3 = 3;
	public static final int TR_KEY_4 = 4;
	public static final int TR_KEY_5 = 5;
	public static final int TR_KEY_6 = 6;
	public static final int TR_KEY_7 = 7;
	public static final int TR_KEY_8 = 8;
	public static final int TR_KEY_9 = 9;
	public static final int TR_KEY_0 = 10;
	public static final int TR_KEY_UP = 11;
	public static final int TR_KEY_DOWN = 12;
	public static final int TR_KEY_LEFT = 13;
	public static final int TR_KEY_RIGHT = 14;
	public static final int TR_KEY_OK = 15;
	public static final int TR_KEY_BACK = 16;
	public static final int TR_KEY_3D = 17;
	public static final int TR_KEY_SUBMENU = 18;
	public static final int TR_KEY_MAINMENU = 19;
	public static final int TR_KEY_POWER = 20;
	public static final int TR_KEY_VOL_UP = 21;
	public static final int TR_KEY_VOL_DOWN = 22;
	public static final int TR_KEY_MUTE = 23;
	public static final int TR_KEY_EPG = 24;
	public static final int TR_KEY_DISPLAY = 25;
	public static final int TR_KEY_PLAYBACK = 26;
	public static final int TR_KEY_CH_UP = 27;
	public static final int TR_KEY_CH_DOWN = 28;
	public static final int TR_KEY_SOURCE = 29;
	public static final int TR_KEY_SCALE = 30;
	public static final int TR_KEY_PICTURE = 31;
	public static final int TR_KEY_FAVORITE = 32;
	public static final int TR_KEY_SEARCH = 33;
	public static final int TR_KEY_RED = 34;
	public static final int TR_KEY_GREEN = 35;
	public static final int TR_KEY_YELLOW = 36;
	public static final int TR_KEY_BLUE = 37;
	public static final int TR_KEY_BACKSPACE = 38;
	public static final int TR_KEY_MOUSELEFT = 39;
	public static final int TR_KEY_MOUSERIGHT = 40;
	public static final int TR_KEY_INFOWINDOW = 41;
	
    /**
     * Declaration order fixes each constant's ordinal(), counting from 0. Any code that converts
     * keys to or from ordinals depends on this order, and inserting a constant shifts every key
     * after it.
     */
    public enum TCL_TRKEYCODE{
    	TR_KEY_1,
        TR_KEY_2,
        TR_KEY_3,
        TR_KEY_4,
        TR_KEY_5,
        TR_KEY_6,
        TR_KEY_7,
        TR_KEY_8,
        TR_KEY_9,
        TR_KEY_0,
        TR_KEY_UP,
        TR_KEY_DOWN,
        TR_KEY_LEFT,
        TR_KEY_RIGHT,
        TR_KEY_OK,
        TR_KEY_BACK,
        TR_KEY_3D,
        TR_KEY_SUBMENU,
        TR_KEY_MAINMENU,
        TR_KEY_POWER,
        TR_KEY_VOL_UP,
        TR_KEY_VOL_DOWN,
        TR_KEY_MUTE,
        TR_KEY_EPG,
        TR_KEY_DISPLAY,
        TR_KEY_PLAYBACK,
        TR_KEY_CH_UP,
        TR_KEY_CH_DOWN,
        TR_KEY_SOURCE,
        TR_KEY_SCALE,
        TR_KEY_PICTURE,
        TR_KEY_FAVORITE,
        TR_KEY_SEARCH,
        TR_KEY_RED,
        TR_KEY_GREEN,
        TR_KEY_YELLOW,
        TR_KEY_BLUE,
        TR_KEY_BACKSPACE,
        TR_KEY_MOUSELEFT,
        TR_KEY_MOUSERIGHT,
        TR_KEY_INFOWINDOW,
        TR_KEY_VOICEINPUT,
        TR_KEY_VOICEREAD,
        TR_KEY_VOICESEARCH,
        TR_KEY_SMARTTV,
        TR_KEY_HOME,
        TR_KEY_EXIT,
        TR_KEY_USB,
        TR_KEY_ZOOM_UP,
        RE_KEY_ZOOM_DOWN,
        TR_KEY_PRE_CH,
        TR_KEY_LIST,
        TR_KEY_OPTION,
        TR_KEY_TV,
        TR_KEY_NETFLIX,
        TR_KEY_YOUTUBE,
        TR_KEY_LANG,
        TR_KEY_TEXT,
        TR_KEY_PREVIOUS,
        TR_KEY_NEXT,
        TR_KEY_SUSPEND,
        TR_KEY_PLAYPAUSE,
        TR_KEY_REW,
        TR_KEY_FF,
        TR_KEY_REC,
        TR_KEY_SUBTITLE,
        TR_KEY_ZOOM_DOWN,
        TR_KEY_MEDIA,
        TR_KEY_GUIDE,
        TR_KEY_ECO,
        TR_KEY_SOUND,
        TR_KEY_FREEZE,
        TR_KEY_MTS,
        TR_KEY_INPUT,
        TR_KEY_DOT,
        TR_KEY_AMAZON,
        TR_KEY_MGO,
        TR_KEY_HULU,
        TR_KEY_SLEEP_UP,
        TR_KEY_SLEEP_DOWN,
        TR_KEY_VUDU,
        TR_KEY_TUNER,
        TR_KEY_CC,
        TR_KEY_SLEEP,
        TR_KEY_APP,
        TR_KEY_AT,
        TR_KEY_AIRCABLE,
        TR_KEY_I,
        TR_KEY_FORMAT,
        TR_KEY_PLAY,
        TR_KEY_PAUSE,
        TR_KEY_APPSTORE,
        TR_KEY_ALLAPP,
    }
  
    /**
     * Ordinals follow declaration order: TR_DOWN 0, TR_UP 1, TR_MOVE 2, TR_PRESS 3.
     */
    public enum TCL_TREVENTACTION{
    	TR_DOWN,		// 按键按下事件
    	TR_UP,			// 按键弹起事件
    	TR_MOVE,		// 鼠标移动事件
    	TR_PRESS,		// 单击事件
    }

	// 消息定义
	public static final int IPMSG_GET_LOCAL_IP_ERROR = 4;
	/**
	 * These errors continue the IPMSG_ error numbering at 4 to 8, after the three errors below at
	 * 1 to 3.
	 */
	public static final int IPMSG_GET_UDP_DATA_ERROR = 5;
	public static final int IPMSG_DATA_IS_NULL_ERROR = 6;
	public static final int IPMSG_SEND_UDP_DATA_ERROR = 7;
	public static final int IPMSG_DECODE_ERROR = 8;
	
	public static final int IPMSG_IP_ERROR = 1;
	public static final int IPMSG_SOCKET_ERROR = 2;
	public static final int IPMSG_PORT_ERROR = 3;
	
	/**
	 * The ERROR_ results use 0 for success and negative values for failure: -1 when unspecified
	 * and -1001 to -1006 for specific causes. A test of result < 0 therefore catches every failure
	 * listed.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKONWN = -1;
	public static final int ERROR_SERVICE_NULL = -1001;
	public static final int ERROR_FILE_NOT_SUPPORT = -1002;
	public static final int ERROR_CONNECT = -1003;
	public static final int ERROR_TRANSMIT = -1004;
	public static final int ERROR_WIFI = -1005;
	public static final int ERROR_HTTPSEV = -1006;

	/**
	 * Each cipher and signature flag is a single distinct bit: RSA at 0x1–0x4, RC2 at
	 * 0x1000–0x8000, Blowfish at 0x20000–0x40000 and MD5 signing at 0x10000000. They can be
	 * combined with | and tested with &; for example, IPMSG_RSA_1024 | IPMSG_BLOWFISH_128 is
	 * 0x00020002.
	 */
	public static final int IPMSG_SIGN_MD5 = 0x10000000;
	public static final int IPMSG_RSA_512 = 0x00000001;
	public static final int IPMSG_RSA_1024 = 0x00000002;
	public static final int IPMSG_RSA_2048 = 0x00000004;

	public static final int IPMSG_RC2_40 = 0x00001000;
	public static final int IPMSG_RC2_128 = 0x00004000;
	public static final int IPMSG_RC2_256 = 0x00008000;

	public static final int IPMSG_BLOWFISH_128 = 0x00020000;
	public static final int IPMSG_BLOWFISH_256 = 0x00040000;
	
	//for media player or other player
	public static final int MEDIA_setMute = 131;
	/**
	 * The MEDIA_ command codes fill 129 to 148 with no gaps, but they are not ordered by name. A
	 * get code and its matching set code are not adjacent, for example MEDIA_getPlayStatus 138 and
	 * MEDIA_setPlayStatus 144, so look each one up.
	 */
	public static final int MEDIA_setVolume = 130;
	public static final int MEDIA_stop = 129;
	public static final int MEDIA_getVolume = 136;
	public static final int MEDIA_getMute = 140;
	public static final int MEDIA_seek = 132;
	public static final int MEDIA_preparePlay = 133;
	public static final int MEDIA_play = 134;
	public static final int MEDIA_pause = 135;
	public static final int MEDIA_getCurrentTransportActions = 143;
	public static final int MEDIA_getSupportedMediaType = 137;
	public static final int MEDIA_getPlayStatus = 138;
	public static final int MEDIA_setPlayStatus = 144;
	public static final int MEDIA_getPlayState = 139;
	public static final int MEDIA_setPlayState = 145;
	public static final int MEDIA_getMediaDuration = 141;
	public static final int MEDIA_setMediaDuration = 146;
	public static final int MEDIA_getCurPlayPosition = 142;
	public static final int MEDIA_setCurPlayPosition = 147;
	public static final int MEDIA_setCurrentTransportActions = 148;
	
	/**
	 * PM_ values are a separate numbering from 0 to 4 that overlaps ERROR_NONE and the IPMSG_
	 * codes, so they only mean something in their own field.
	 */
	public static final int PM_GETSTATE		= 0;
	public static final int PM_GETVOL		= 1;
	public static final int PM_GETDURATION	= 2;
	public static final int PM_GETPOSITION	= 3;
	public static final int PM_GETTVSTATUS	= 4;
	
	/**
	 * These are plain strings, so any equals() check against received text is case-sensitive:
	 * "playing" would not match MEDIA_STATE_PLAYING.
	 */
	public static final String MEDIA_TYPE_IMAGE="Image";
	public static final String MEDIA_TYPE_VIDEO="Video";
	public static final String MEDIA_TYPE_AUDIO="Audio";
	
	public static final String MEDIA_STATUS_OK="OK";
	public static final String MEDIA_STATUS_ERROR_OCCURRED="ERROR_OCCURRED";
	
	public static final String MEDIA_STATE_PLAYING="PLAYING";
	public static final String MEDIA_STATE_STOPPED="STOPPED";
	public static final String MEDIA_STATE_TRANSITIONING="TRANSITIONING";
	public static final String MEDIA_STATE_PAUSED_PLAYBACK="PAUSED_PLAYBACK";
	public static final String MEDIA_STATE_PLAYER_EXIT="PLAYER_EXIT";//player exit
}
