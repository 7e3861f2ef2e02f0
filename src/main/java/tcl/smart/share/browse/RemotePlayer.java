/*
 * Casts a local picture, music or movie file to a TV through the shared ConnectObj and serves as
 * the remote-control screen while it plays. onCreate builds a doubly linked playlist from the
 * file's folder, starts SendPlayThread to send the first file, and starts MainQueryThread. That
 * thread polls the TV's play status and posts codes to the hdtt handler, which updates the UI,
 * advances to the next file or exits. NextPlayThread and PrevPlayThread walk the playlist one node
 * at a time. SetMainThreadOnOff(false) pauses polling during each send, and PLAY_SENDOK resumes
 * it. Every exit path goes through go_exit, which starts Release_res to decide whether to send a
 * stop and to end polling, then finishes the activity.
 */
package tcl.smart.share.browse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.interactive.improve.ConnectActivity;
import com.ralsadex.multiscreen.interactive.improve.ShakeDetector;
import com.ralsadex.multiscreen.interactive.improve.alert;
import com.ralsadex.multiscreen.interactive.improve.main;

import tcl.smart.connectapi.ConnectObj;
import tcl.smart.connectapi.IpMessageConst;
import tcl.smart.share.browse.music.SoundView;

/**
 * Worker threads write m_node, m_filePath, title, TotalTime, Curtime and the send flags, and the
 * UI thread reads them through hdtt. Views are touched only inside hdtt, hd, myhandler and the
 * listeners, all of which run on the UI thread.
 */
public class RemotePlayer extends Activity {
	String TAG = "RemotePlayer";

	/**
	 * One progress dialog shows the waiting, preparing and caching messages. It cannot be
	 * dismissed by an outside touch. Cancelling it, for example with the back key, sets bNeedStop
	 * and exits through go_exit.
	 */
	private static ProgressDialog Progressshow = null;
	/**
	 * TotalTime, Curtime and seekto are in milliseconds, as timeFormat and timeFormat_m divide by
	 * 1000. intCounter is the played share in percent, 0 to 100, and is copied into the seek bar,
	 * whose maximum is 100.
	 */
	long CurPlayPosition;
	Handler interruptHandle;
	TextView totaltime;
	TextView playedtime;
	TextView titleview;
	String type = null;
	String path = null;
	String renderer_uuid;
	String title;
	SeekBar seekTimebar;
	/**
	 * ispause mirrors the TV's pause state. The play button sets it at once. PLAY_PAUSE and
	 * PLAY_NOTIFY from polling bring it back in line with what the TV reports.
	 */
	boolean ispause = false;
	public int intCounter = 0;
	long TotalTime = 0;
	long Curtime = 0;
	/**
	 * While isseeking is true the user is dragging the seek bar, and UpdateCurrentPoint leaves the
	 * bar and the played time alone so that polling does not move the thumb under the finger.
	 * seekRun clears it.
	 */
	boolean isseeking = false;
	int playstatus = 0;
	long seekto = 0;
	private float dx;  
    private float dy;  
	private float ux;  
    private float uy;  
	/**
	 * myhandler is created on the UI thread along with the activity, so seekRun and runSlidNext,
	 * which are posted to it, run on the UI thread.
	 */
	Handler myhandler = new Handler();
	private static final int PLAY_ERROR = 2001;
	private static final int PLAY_SENDOK = 2002;
	private static final int PLAY_WAITING = 2003;
	private static final int PLAY_NOTIFY = 2004;
	private static final int PLAY_STOP = 2005;
	private static final int PLAY_PREV = 2006;
	private static final int PLAY_NEXT = 2006;
	private static final int PLAY_PAUSE = 2007;
	private static final int PLAY_NO_NEXT = 2008;
	private static final int PLAY_NO_PREV = 2009;
	private static final int PLAY_UPDATE_UI = 2010;
	private static final int PLAY_SEEKING = 2011;
	private static final int HIDE_CONTROLER = 1019;

	private static final int NextPicPreparing_showplay = 3;
	private static final int NextMusicPreparing_showplay = 5;
	private static final int NextMoviePreparing_showplay = 6;
	private static final int DataPreparing_showplay = 7;
	
	/**
	 * TIME is the delay in milliseconds before HIDE_CONTROLER closes the volume popup after the
	 * last volume interaction.
	 */
	private static final int TIME = 6868;
	
	private static Toast mToast = null;
	private boolean isSoundShow = false;//是否显示音控
	private SoundView mSoundView = null;
	private PopupWindow mSoundWindow = null;
	/**
	 * m_mainthread_on is the loop condition of MainQueryThread. DestroyMainThread clears it, and
	 * so does the wait-count limit. NextPlayThread and PrevPlayThread also check it after each
	 * send so they stop and return once the activity is exiting.
	 */
	private boolean m_mainthread_on = true;
	private MainQueryThread m_mainthread = new MainQueryThread();
	/**
	 * m_play_waitcnt counts polls that report status 2 or 3. A playing report sets it back to 1,
	 * and pausing the poll sets it to 0. Above 30 the TV is told to stop and the activity exits.
	 */
	private int m_play_waitcnt = 0;
	/**
	 * When m_bskip_check is true, polling is paused. It starts as true, so MainQueryThread idles
	 * until the first send posts PLAY_SENDOK.
	 */
	private boolean m_bskip_check = true;
	private int m_iPlayMode = 0;

	
	private LinearLayout lay_prev = null;
	private LinearLayout lay_play = null;
	private LinearLayout lay_next = null;
	private LinearLayout lay_volume = null;
	private LinearLayout lay_playmode = null;
	private LinearLayout lay_list = null;
	private LinearLayout lay_totv = null;
	private LinearLayout music_control_layout =null;
	
	private LinearLayout lay_for_tv = null;

	private ImageButton listId = null;
	private ImageButton nextplaybutton = null;
	private ImageButton prevplaybutton = null;
	private ImageButton playId = null;
	ImageButton tvVolumeId = null;
	private ImageButton playtype = null;

	/**
	 * The playlist and its current node are static, so they are shared by every instance of this
	 * activity. onCreate replaces both.
	 */
	static DoubleLinked m_dl = new DoubleLinked();
	static Node m_node = null;

	ShakeDetector.OnShakeListener shake_listener = null;
	PowerManager.WakeLock wakeLock;
	static Context m_context = null;

	private LinearLayout linearLayout1_green = null;
	
	GestureDetector m_GestureDetector = null; 
	private ConnectObj m_conobj = null;
	String m_fileType = null;
	String m_filePath = null;
	String m_playFolder = null;
	boolean m_bFolderPlay = false;
	boolean m_bIsPhoto = false;
	boolean m_bSlidShow = false;
	/**
	 * Release_res reads bSending, bTvStatusStop and m_playlist_end to decide whether the TV still
	 * needs a stop command. bNeedStop tells a send in progress to stop the TV as soon as the send
	 * returns.
	 */
	private boolean bSending = false;
	private boolean bNeedStop = false;
	private boolean bTvStatusStop=false;
	private boolean m_playlist_end=false;

	/**
	 * Each slideshow step asks for the next picture only when the list holds more than one node.
	 * In slideshow mode GetNextNode wraps to the head. The step is scheduled again by
	 * ToggleSlidShow when the first PLAY_NOTIFY after the send dismisses the waiting dialog.
	 */
	private Runnable runSlidNext = new Runnable() {
		public void run() {
			if (m_dl.getNodeNum() > 1) {
				new NextPlayThread().start();
			}
		}
	};
	/**
	 * Worker threads post codes here so that all view, dialog and toast work happens on the UI
	 * thread.
	 */
	private Handler hdtt = new Handler() {

		public void handleMessage(Message msg)// 重写消息处理函数
		{
			int what = msg.what;
			String sTipString = null;
			switch (what)// 判断标志位
			{
			case PLAY_UPDATE_UI:
				UpdatePlayUi();
				break;
			case PLAY_NOTIFY:
				UpdatePlayNotify();
				break;
			case PLAY_STOP:
				Log.v(TAG, "PLAY_STOP CMD");
				PlayStopNotify();
				break;
			case PLAY_PAUSE:
				PlayPauseNotify();
				break;
			case HIDE_CONTROLER:
				hideController();
				break;
			case PLAY_NO_NEXT:
				if (m_fileType.contains("picture"))
					sTipString = getString(R.string.tips_NoNextPic);
				else if (m_fileType.contains("music"))
					sTipString = getString(R.string.tips_NoNextMusic);
				else
					sTipString = getString(R.string.tips_NoNextMovie);
				ShowMessage(sTipString);
				break;
			case PLAY_NO_PREV:
				if (m_fileType.contains("picture"))
					sTipString = getString(R.string.tips_NoAbovePic);
				else if (m_fileType.contains("music"))
					sTipString = getString(R.string.tips_NoAboveMusic);
				else
					sTipString = getString(R.string.tips_NoAboveMovie);				
				ShowMessage(sTipString);
				break;
			// Only negative codes raise an alert. hd_yes and hd_no are passed to alert along with
			// the hd handler; their values 1, 10 and 11 match hd's cases for exit, open the Wi-Fi
			// settings, and open ConnectActivity. A negative code outside this switch leaves
			// sErrorMsg null and hd_yes at 1.
			case PLAY_ERROR:
				final int error_code = msg.getData().getInt("ERROR_CODE");
				int hd_yes = 1;
				int	hd_no = 1;
				

				// Closes the waiting dialog that SendPlayThread opened, so it does not sit behind
				// the alert.
				if (Progressshow.isShowing())
					Progressshow.dismiss();
				
				if (0 > error_code) {
					String sErrorMsg = null;
					switch (error_code) {
					case IpMessageConst.ERROR_WIFI:
						sErrorMsg = getString(R.string.No_WIFI);
						hd_yes = 10;
						break;
					case IpMessageConst.ERROR_TRANSMIT:
						sErrorMsg = getString(R.string.net_err);
						hd_yes = 1;
						break;
						
					case IpMessageConst.ERROR_CONNECT:
						sErrorMsg = getString(R.string.tips_DisConnectTV);
						hd_yes = 11;
						break;
					case IpMessageConst.ERROR_FILE_NOT_SUPPORT:
						sErrorMsg = getString(R.string.wrong_FileNotSupport);
						hd_yes = 1;
						break;
					}
					
	 				alert at = new alert(RemotePlayer.this, hd, getString(R.string.warmTips),sErrorMsg,hd_yes, hd_no);
					at.show();
				}
				break;
			case NextPicPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_NextPicPreparing));
				Progressshow.show();
				break;
			case NextMusicPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_NextMusicPreparing));
				Progressshow.show();
				break;
			case NextMoviePreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_NextMoviePreparing));
				Progressshow.show();
				break;
			case DataPreparing_showplay:
				Progressshow.setMessage(getString(R.string.tips_DataPreparing));
				Progressshow.show();	
				break;
			case PLAY_NEXT:
				playNext();
				break;
			// The caching message replaces any current dialog. The next PLAY_NOTIFY seen after
			// polling resumes dismisses it.
			case PLAY_SEEKING:
				if (Progressshow.isShowing())
					Progressshow.dismiss();
				Progressshow.setMessage(getString(R.string.tips_DataCaching));
				Progressshow.show();		
				break;
			// Each successful send ends here, which turns status polling back on.
			case PLAY_SENDOK:
				SetMainThreadOnOff(true);
				break;
			case PLAY_WAITING:
				if (Progressshow.isShowing()) {
					Progressshow.dismiss();
				}
				Progressshow.setMessage(getString(R.string.pleasewait));
				Progressshow.show();		
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * seekRun is posted to myhandler, so it runs on the UI thread. Polling is paused first, which
	 * also resets the wait count, so the loop does not act on the TV's state during the seek.
	 * PLAY_SENDOK then resumes polling.
	 */
	private Runnable seekRun = new Runnable() // 耗时操作run方法
	{
		public void run() {
			SetMainThreadOnOff(false);
			m_conobj.SetPlaySeek(seekto);
			Message m = new Message();
			m.what = PLAY_SENDOK;
			hdtt.sendMessage(m);
			isseeking = false;
		}
	};

	/**
	 * setContentView below replaces every view. So the sound popup, whose anchor goes away, is
	 * closed first, and init must rebind all view fields and listeners.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isSoundShow){
			mSoundWindow.dismiss();
			isSoundShow = !isSoundShow;
		}
		setContentView(R.layout.music);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			island = true;
		} else {
			island = false;
		}
		island = true;
		main.AddConnectStatusBar(this,R.string.app_name_fileshare);
		init();
		// As in onCreate, the controls this file type does not use are hidden, and a running
		// slideshow keeps the photo controls hidden too.
		initControl();
		if (m_bSlidShow)
			showPhotoCtrl(false);
	}

	/**
	 * Setup order matters here. The dialog must exist before the threads post to hdtt. The
	 * playlist and m_node must be set before SendPlayThread reads m_filePath. init must run before
	 * initControl, which uses lay_volume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music);
		Progressshow = new ProgressDialog(this);
		Progressshow.setCanceledOnTouchOutside(false);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = display.getOrientation();
		if (orientation == 0)
			island = false;
		else
			island = true;
		island = true;
		m_context = this;

		m_conobj = main.m_conobj;
		m_bSlidShow = false;

		main.AddConnectStatusBar(this,R.string.app_name_fileshare);

		// The extras "type" and "path" are required. The type is matched by substring: "folder",
		// "picture", "music", "movie", "share" and "online_movie".
		Bundle bundle = this.getIntent().getExtras();
		m_fileType = bundle.getString("type");
		m_filePath = bundle.getString("path");
		m_bIsPhoto = m_fileType.contains("picture");

		// A folder type plays the folder given as path. Otherwise the parent directory is cut at
		// the last slash. For example, "/sdcard/Music/a.mp3" gives the folder "/sdcard/Music" and,
		// further down, the title "a.mp3".
		if (m_fileType.contains("folder"))
			m_bFolderPlay = true;
		if (m_bFolderPlay) {
			m_playFolder = m_filePath;
		} else {
			m_playFolder = m_filePath.substring(0, m_filePath.lastIndexOf("/"));
		}
		// The playlist holds every file of this type in the folder. If that lookup returns null,
		// it falls back to a list holding only the chosen file.
		m_dl = BrowseActivity.GetAllFilePath(m_fileType, m_playFolder);
		if (m_dl == null)
			m_dl = BrowseActivity.GetOneFilePath(m_filePath);

		// Folder play starts at the first entry and takes its path. Otherwise the node matching
		// the chosen file becomes current.
		if (m_bFolderPlay) {
			m_node = m_dl.getHead();
			m_filePath = m_node.value.toString();
		} else {
			m_node = m_dl.getNode(m_filePath);
		}


		title = m_filePath.substring(m_filePath.lastIndexOf("/") + 1);

		type = "file";

		// The first send runs off the UI thread. Polling was already paused by the initial
		// m_bskip_check, and SendPlayThread and the call below keep it paused until PLAY_SENDOK.
		new SendPlayThread().start();
		m_mainthread.start();
		
		SetMainThreadOnOff(false);
		mSoundView =new SoundView(this,0);
		// Each volume change restarts the hide timer, so the popup stays open while the user keeps
		// adjusting.
		mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
			
			@Override
			public void setYourVolume(int index) {
				cancelDelayHide();
				updateVolume(index);
				hideControllerDelay();
			}
		});

		mSoundWindow = new PopupWindow(mSoundView,SoundView.MY_WIDTH,SoundView.MY_HEIGHT);

		seekTimebar = (SeekBar) findViewById(R.id.seekbar);
		seekTimebar.setIndeterminate(false);
		seekTimebar.setVisibility(View.VISIBLE);
		seekTimebar.setMax(100);
		seekTimebar.setProgress(0);
		
		osbcl = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Message m = Message.obtain(hdtt, PLAY_SEEKING);
				hdtt.sendMessage(m);				
				int pos = seekTimebar.getProgress();

				// For example, TotalTime 200000 ms with the thumb at 25 gives seekto = 200000 * 25
				// / 100 = 50000 ms.
				seekto = (TotalTime * pos) / 100;
				myhandler.post(seekRun);
			}

		};
		
		// Double tap toggles the slideshow, but only for pictures. It returns true, so tl sees the
		// event as consumed and skips swipe handling for it.
		m_GestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			public boolean onDoubleTap(MotionEvent e) {
				if( m_bIsPhoto ){
					if( m_bSlidShow )
						StopSlidShow();
					else
						StartSlidShow();
				}
				return true;
			}
		});

		seekTimebar.setOnSeekBarChangeListener(osbcl);
		Progressshow.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.v(TAG, "setOnCancelListener");
				bNeedStop = true;
				go_exit();
			}
		});
		init();
		initControl();
	}
	SeekBar.OnSeekBarChangeListener osbcl;

	/**
	 * 根据文件类型隐藏不用的控件
	 */
	private void initControl() {
		// Every branch hides the singer label. Picture types also hide the volume button, both
		// time labels and the seek bar, and show the photo control strip. lay_volume is set by
		// init, so init must run first.
		if (m_bFolderPlay) {
			if (m_fileType.equals("music")) {
				TextView textv = (TextView) findViewById(R.id.songer);
				textv.setVisibility(View.GONE);

			} else if (m_fileType.contains("picture")) {
				lay_volume.setVisibility(View.GONE);

				TextView textv = (TextView) findViewById(R.id.songer);
				textv.setVisibility(View.GONE);

				TextView time01 = (TextView) findViewById(R.id.time01);
				time01.setVisibility(View.GONE);
				TextView time02 = (TextView) findViewById(R.id.time02);
				time02.setVisibility(View.GONE);
				SeekBar sb = (SeekBar) findViewById(R.id.seekbar);
				sb.setVisibility(View.GONE);

				showPhotoCtrl(true);
			} else {
				TextView textv = (TextView) findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
			}
		} else {
			if (m_fileType.contains("music")) {
				TextView textv = (TextView) findViewById(R.id.songer);
				textv.setVisibility(View.GONE);
			} else if (m_fileType.contains("picture")) {
				lay_volume.setVisibility(View.GONE);

				TextView textv = (TextView) findViewById(R.id.songer);
				textv.setVisibility(View.GONE);

				TextView time01 = (TextView) findViewById(R.id.time01);
				time01.setVisibility(View.GONE);
				TextView time02 = (TextView) findViewById(R.id.time02);
				time02.setVisibility(View.GONE);
				SeekBar sb = (SeekBar) findViewById(R.id.seekbar);
				sb.setVisibility(View.GONE);

				showPhotoCtrl(true);
			} else {
				TextView textv = (TextView) findViewById(R.id.songer);
				textv.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * 初始化控制?
	 * 
	 */
	private void init() {
		// Looks up every view field from the current layout and attaches the listeners. It must
		// run again after each setContentView, because the old views are discarded.
		LinearLayout llayout = (LinearLayout) findViewById(R.id.mianlayout001);		
		// All three layouts share tl, so a horizontal swipe anywhere on them changes the track and
		// a double tap toggles the slideshow.
		llayout.setOnTouchListener(tl);
		LinearLayout guochi2=(LinearLayout) findViewById(R.id.guochi2);
		guochi2.setOnTouchListener(tl);
		LinearLayout mianlayout003=(LinearLayout) findViewById(R.id.mianlayout003);
		mianlayout003.setOnTouchListener(tl);
		titleview = (TextView) this.findViewById(R.id.titile);

		totaltime = (TextView) this.findViewById(R.id.time02);
		playedtime = (TextView) this.findViewById(R.id.time01);

		totaltime.setText("00:00");
		playedtime.setText("00:00");

		listId = (ImageButton) this.findViewById(R.id.playlist);
		nextplaybutton = (ImageButton) this.findViewById(R.id.next);
		prevplaybutton = (ImageButton) this.findViewById(R.id.last);
		playId = (ImageButton) this.findViewById(R.id.start);
		tvVolumeId = (ImageButton) this.findViewById(R.id.vio);
		playtype = (ImageButton) this.findViewById(R.id.playtype);

		freshPlayPause();// 更播放释放按?显

		lay_prev = (LinearLayout) this.findViewById(R.id.Layoutbutton1);
		lay_play = (LinearLayout) this.findViewById(R.id.Layoutbutton2);
		lay_next = (LinearLayout) this.findViewById(R.id.Layoutbutton3);
		lay_volume = (LinearLayout) this.findViewById(R.id.Layoutbutton4);
		lay_playmode = (LinearLayout) this.findViewById(R.id.Layoutbutton5);
		lay_list = (LinearLayout) this.findViewById(R.id.Layoutbutton6);
		lay_totv = (LinearLayout) this.findViewById(R.id.Layoutbutton7);
		
		music_control_layout = (LinearLayout) this.findViewById(R.id.music_control_layout);
		lay_for_tv = (LinearLayout) findViewById(R.id.layout_for_tv);
		// The TV-side layout starts hidden.
		lay_for_tv.setVisibility(View.GONE);		
		
		linearLayout1_green = (LinearLayout) this.findViewById(R.id.linearLayout1_green1);
		seekTimebar = (SeekBar) findViewById(R.id.seekbar);
		seekTimebar.setIndeterminate(false);
		seekTimebar.setVisibility(View.VISIBLE);
		seekTimebar.setMax(100);
		seekTimebar.setProgress(0);
		fresh_connect_status();

		// These touch listeners only swap the pressed and normal images. They return false, so the
		// click listeners below still fire.
		prevplaybutton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					prevplaybutton.setImageResource(R.drawable.btn_prev);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					prevplaybutton.setImageResource(R.drawable.btn_prev_s);
				}
				return false;
			}
		});
		playId.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					freshPlayPause();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					freshPlayPause();
				}
				return false;
			}
		});
		nextplaybutton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					nextplaybutton.setImageResource(R.drawable.btn_next);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					nextplaybutton.setImageResource(R.drawable.btn_next_s);
				}
				return false;
			}
		});
		tvVolumeId.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					tvVolumeId.setImageResource(R.drawable.btn_vol);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tvVolumeId.setImageResource(R.drawable.btn_vol_s);
				}
				return false;
			}
		});
		playtype.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		listId.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		tvVolumeId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDelayHide();
				if (isSoundShow) {
					mSoundWindow.dismiss();
				} else {
					// The TV reports volume in percent, which is scaled to the SoundView's index
					// range. updateVolume does the reverse scaling.
					mSoundView.freshIndex(m_conobj.GetPlayVolume() * SoundView.MAX_INDEX / 100);
					
					// The popup is centred on the button horizontally. The negative y offset lifts
					// it above the button by its own height plus one and a half button heights,
					// because showAsDropDown measures from the anchor's bottom edge.
					int win_x = v.getWidth() / 2 - SoundView.MY_WIDTH / 2;
					int win_y = -(SoundView.MY_HEIGHT + v.getHeight() * 3 / 2);
					mSoundWindow.showAsDropDown(v, win_x, win_y);
				}
				// The flag is flipped in both branches, so opening and closing alternate on each
				// click.
				isSoundShow = !isSoundShow;
				hideControllerDelay();
			}
		});
		listId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "listId.setOnClickListener");
				go_exit();
			}
		});
		nextplaybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playNext();
			}

		});
		prevplaybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playPrev();
			}

		});
		playId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For pictures the play button starts the slideshow. For audio and video it sends
				// pause or play and flips the icon at once, without waiting for the TV to confirm.
				if (m_bIsPhoto) {
					showPhotoCtrl(false);
					StartSlidShow();
				} else {
					if (ispause == false) {
						m_conobj.SetPlayPause();
						ispause = true;
					} else {
						m_conobj.SetPlayPlay();
						ispause = false;
					}
					freshPlayPause();
				}
			}

		});

		// This replaces the listener built in onCreate with one that behaves the same, so this one
		// is what stays on the bar.
		osbcl = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isseeking = true;

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Message m = Message.obtain(hdtt, PLAY_SEEKING);
				hdtt.sendMessage(m);				
				int pos = seekTimebar.getProgress();

				seekto = (TotalTime * pos) / 100;
				myhandler.post(seekRun);
			}

		};

		seekTimebar.setOnSeekBarChangeListener(osbcl);
	}
	
	
	
	private void showPhotoCtrl(boolean bShow) {
		// The strip holds the previous, play and next controls. The slideshow hides it and
		// StopSlidShow shows it again.
		music_control_layout.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Pictures always show the play icon. Audio and video show pause while playing and play while
	 * paused.
	 */
	private void freshPlayPause() {
		if (m_bIsPhoto) {
			playId.setImageResource(R.drawable.btn_play);
		} else {
			playId.setImageResource((ispause == false) ? R.drawable.btn_pause : R.drawable.btn_play);
		}
	}
	/**
	 * 隐藏音频控制?
	 */
	private void cancelDelayHide() {
		// The volume handlers call cancelDelayHide before hideControllerDelay, so only the latest
		// scheduled hide is pending.
		hdtt.removeMessages(HIDE_CONTROLER);
	}

	private void hideControllerDelay() {
		hdtt.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void hideController() {
		// The flag is cleared too, so the next volume click opens the popup instead of trying to
		// close it.
		if (mSoundWindow.isShowing()) {
			mSoundWindow.dismiss();
			isSoundShow = false;
		}
	}

	/**
	 * The preview comes from the local file at m_filePath: a video frame or album art, with a
	 * built-in image when none is found, or a downsampled copy of the picture.
	 */
	private void ShowMediaPhoto() {
		String curpath = m_filePath;

		ImageView videoView1 = (ImageView) this.findViewById(R.id.sendtotvImageView);

		if (m_fileType.contains("movie")) {
			Bitmap artAblum = BrowseActivity.getVideoPreview(this, curpath);
			if (null != artAblum) {
				videoView1.setImageBitmap(artAblum);
			} else
				videoView1.setImageResource(R.drawable.video_cq);
		} else if (m_fileType.contains("music")) {
			Bitmap artAblum = BrowseActivity.getArtAlbum(this, curpath);
			if (null != artAblum) {
				videoView1.setImageBitmap(artAblum);
			} else
				videoView1.setImageResource(R.drawable.music_cq);
		} else if (m_fileType.contains("picture")) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// 读取图片长宽?不吧图?加到?存
			options.inJustDecodeBounds = true;

			Bitmap bm = BitmapFactory.decodeFile(curpath, options);

			options.inJustDecodeBounds = false;
			// The first decode reads only the picture's dimensions. The sample size is its height
			// divided by 100, raised to 1 when smaller: a height of 1080 gives 10, and a height of
			// 99 gives 0, then 1.
			int be = (int) (options.outHeight / (float) 100);

			if (be <= 0)
				be = 1;
			options.inSampleSize = be;

			// 重新读取图片，注意这次要把options.inJustDecodeBounds 设为 false哦
			bm = BitmapFactory.decodeFile(curpath, options);
			videoView1.setImageBitmap(bm);
		}

		videoView1.setVisibility(View.VISIBLE);
	}

	/**
	 * StartSlidShow sets the flag before ToggleSlidShow, because ToggleSlidShow schedules only
	 * while the flag is set.
	 */
	private void StartSlidShow() {
		if (m_bIsPhoto) {
			m_bSlidShow = true;
			ToggleSlidShow();
			showPhotoCtrl(false);
		}
	}

	private void ToggleSlidShow() {
		if (m_bIsPhoto) {
			if (m_bSlidShow) {
				// Removing first keeps at most one pending step, so repeated calls restart the
				// 5000 ms wait instead of stacking steps.
				myhandler.removeCallbacks(runSlidNext);
				myhandler.postDelayed(runSlidNext, 5000);
			}
		}
	}

	private boolean IsSlidShowOn() {
		return m_bSlidShow;
	}

	/**
	 * Clears any pending step, so no further advance happens, and brings back the manual controls.
	 */
	private void StopSlidShow() {
		if (m_bIsPhoto && m_bSlidShow) {

			m_bSlidShow = false;
			myhandler.removeCallbacks(runSlidNext);

			showPhotoCtrl(true);
		}
	}

	// 更新播放进度界面显示
	private void UpdatePlayUi() {
		// Zeroing the counters makes a newly sent file show no progress until polling reports its
		// duration and position.
		ResetPoint();
		
		titleview.setText(title);
		ShowMediaPhoto();
		UpdateCurrentPoint();
		
	}

	/**
	 * The hour count of TotalTime picks the format for both labels. For example, 3700000 ms gives
	 * hour 1 and "01:01:40", while 200000 ms gives hour 0 and "03:20". A negative position is
	 * shown as 0.
	 */
	private void UpdateCurrentPoint() {

		if (!m_fileType.contains("picture")) {
			int hour=(int)TotalTime/1000/60/60;
			long position = Curtime;
			if (position < 0)
				position = 0;
			if (type.equals("file")) {
				titleview.setText(title);
			}
			totaltime.setText(hour>0?timeFormat(TotalTime):timeFormat_m(TotalTime));// 显示音乐总长秒数

			if (!isseeking) {
				seekTimebar.setProgress(intCounter);
				playedtime.setText(hour>0?timeFormat(position):timeFormat_m(position));
			}
		}
	}

	private void UpdateCurrentPoint_old() {

		if (m_fileType.equals("music")) {

			totaltime.setText(timeFormat_m(TotalTime));

			if (type.equals("file")) {

				titleview.setText(title);
			}

			if (!isseeking) {
				seekTimebar.setProgress(intCounter);

				if (Curtime > 0)
					playedtime.setText(timeFormat_m(Curtime));
				else
					playedtime.setText(timeFormat_m(0));
			}

		} else if (!m_fileType.contains("picture")) {

			totaltime.setText(timeFormat(TotalTime));
			if (type.equals("file")) {
				titleview.setText(title);
			}
			if (!isseeking) {
				seekTimebar.setProgress(intCounter);
				if (Curtime > 0)
					playedtime.setText(timeFormat(Curtime));
				else
					playedtime.setText(timeFormat(0));
			}
		}
	}

	/**
	 * Notifications that arrive while polling is paused are ignored, because they describe the
	 * state before a send or seek. The first one after the dialog opened closes it and schedules
	 * the next slideshow step. Each later one clears a stale pause and refreshes the progress.
	 */
	private void UpdatePlayNotify() {
		if( m_bskip_check ) {
		} else {
			if( Progressshow.isShowing() ){
				ToggleSlidShow();
				Progressshow.dismiss();
			}
			if (ispause == true) {
				Log.v(TAG, "TV set un-paused !!!");
				ispause = false;				
				freshPlayPause();
			}
			UpdateCurrentPoint();
		}
	}

	/**
	 * The TV has already stopped, so bTvStatusStop tells Release_res not to send another stop.
	 */
	private void PlayStopNotify() {// 终止播放此文件
		if (Progressshow.isShowing()) {
			Progressshow.dismiss();
		}
		Log.v(TAG, "PlayStopNotify");
		bTvStatusStop=true;
		go_exit();
	}

	private void PlayPauseNotify() {// 暂停播放
		if (ispause == false) {
			Log.v("zyd", "TV set paused !!!");
			ispause = true;
			freshPlayPause();
		}
	}

	/**
	 * Returns ERROR_WIFI without Wi-Fi and ERROR_CONNECT without a DLNA connection, before
	 * anything is sent. Otherwise it returns the result of SetPlayFile.
	 */
	public int PlayFileOnTV(String path, String type) {// 播放TV上同名文件
		int res = 0;
		if( !m_conobj.GetWifiTest() ){
			res = IpMessageConst.ERROR_WIFI;
		}else if( !m_conobj.GetDlnaConnectTest() || !m_conobj.GetDlnaConnectStatus() ){
			res = IpMessageConst.ERROR_CONNECT;
		}else{
			res = m_conobj.SetPlayFile(path, type);
			Log.v(TAG, "PlayFileOnTV : " + path + " tpye: " + type + " Res: " + res);
		}
		return res;
	}
	
	/**
	 * Moves the shared current node. At the end of the list it wraps to the head only during a
	 * slideshow. Otherwise it returns null and leaves m_node null.
	 */
	private Node GetNextNode() {
		m_node = m_node.next;
		if (m_node == null) {
			if (m_bSlidShow) {
				m_node = m_dl.getHead();
			}
		}
		return m_node;
	}

	/**
	 * Unlike GetNextNode there is no wrap: at the head, m_node becomes null.
	 */
	private Node GetPrevNode() {
		m_node = m_node.previou;
		return m_node;
	}

	/**
	 * The receiver registered in onStart is unregistered in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter();
		filter.addAction("tcl.intent.ACTION.updatedlna");
		registerReceiver(this.mNetworkStateIntentReceiver, filter);
	}

	@Override
	protected void onDestroy() {

		// Releases the wake lock taken in onResume and clears the field.
		unregisterReceiver(this.mNetworkStateIntentReceiver);
		if(mSoundWindow.isShowing()){
			mSoundWindow.dismiss();
		}
		if(wakeLock!=null){
			wakeLock.release();
			wakeLock=null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化总时间，显示格式：00:00:00
	 * 
	 * @param time
	 *            当前毫秒
	 * @return 总时间，例如：00:00:00
	 */
	private String timeFormat(long time) {
		// Example: 3725000 ms is 3725 s, which gives hour 1, minute 62 % 60 = 2 and second 5, so
		// "01:02:05". Each field is zero-padded to two digits.
		int hour = (int) time / 1000 / 60 / 60;
		int min = (int) time / 1000 / 60 % 60;
		int sec = (int) time / 1000 % 60;
		String str_hour, str_min, str_sec;
		if (hour < 10) {
			str_hour = "0" + hour;
		} else {
			str_hour = "" + hour;
		}
		if (min < 10) {
			str_min = "0" + min;
		} else {
			str_min = "" + min;
		}
		if (sec < 10) {
			str_sec = "0" + sec;
		} else {
			str_sec = "" + sec;
		}
		return str_hour + ":" + str_min + ":" + str_sec;
	}

	/**
	 * 初始化总时间，显示格式：00:00
	 * 
	 * @param time
	 *            当前毫秒
	 * @return 总时间，例如：00:00
	 */
	private String timeFormat_m(long time) {

		Log.v("mt55", "time==" + time);
		Log.v("mt55", "TotalTime==" + TotalTime);

		// Hours are dropped, because minutes are taken modulo 60. That is why UpdateCurrentPoint
		// uses this format only when the duration is under an hour. Example: 125000 ms gives
		// "02:05".
		int min = (int) time / 1000 / 60 % 60;
		int sec = (int) time / 1000 % 60;
		String str_min, str_sec;

		if (min < 10) {
			str_min = "0" + min;
		} else {
			str_min = "" + min;
		}
		if (sec < 10) {
			str_sec = "0" + sec;
		} else {
			str_sec = "" + sec;
		}
		return str_min + ":" + str_sec;
	}

	/**
	 * 设置显示的名字的长度，多余的以...符号表示，用于歌曲名
	 * 
	 * @param name
	 *            原始歌曲名
	 * @param n
	 *            要显示的最长长度
	 * @return 已处理最长的名字
	 */
	private String getSubName(String name, int n) {
		// A null name or a negative n gives a single space, and n equal to 0 returns the name
		// unchanged. Otherwise a longer name is cut to n characters plus "...": ("Yesterday", 4)
		// gives "Yest...".
		if (name == null || n < 0) {
			name = " ";
		} else if (n == 0) {

		} else {
			if (n < name.length()) {
				String s = name.substring(0, n);
				name = s + "...";
			}
		}
		return name;
	}

	/**
	 * On each update broadcast it refreshes the connection bar. If the DLNA link is down, it posts
	 * PLAY_STOP, which exits.
	 */
	private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("tcl.intent.ACTION.updatedlna")) {

				fresh_connect_status();
				Log.v(TAG, "############### Play activity updated!");

				if (!main.m_conobj.GetDlnaConnectStatus()) {
					Log.v(TAG, "GetDlnaConnectStatus is false");
					Message m = Message.obtain(hdtt, PLAY_STOP);
					hdtt.sendMessage(m);
				}
			}
		}
	};

	private boolean island = true;
	/**
	 * A swipe is a horizontal move of more than 60 px between down and up, with the gesture
	 * detector checked first. Example: dx 300 and ux 200 is a left swipe of 100, which plays the
	 * next file. A rightward swipe plays the previous one. For share and online_movie types no
	 * change happens and false is returned.
	 */
	private View.OnTouchListener tl = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean bret = true;
			int me = event.getAction();
	        float x = event.getX();
	        if (!m_GestureDetector.onTouchEvent(event))
	        {
	            switch (me)
	            {
	                case MotionEvent.ACTION_DOWN: {
	                    dx = x;
	                    break;
	                }
	 
	                case MotionEvent.ACTION_MOVE: {
	                    ux = x;
	                    break;
	                }
	 
	                case MotionEvent.ACTION_UP: {
	                    ux = x;

	                    if (ux - dx > 60) {
	                    	if(m_fileType.contains("share") || m_fileType.contains("online_movie")){
	                    		bret = false;
	                    	}else {
	                    		playPrev();
	                    	}
	                    	
	                    }
	                    if (dx - ux > 60) {
	                    	if(m_fileType.contains("share") || m_fileType.contains("online_movie")){
	                    		bret =false;
	                    	}else {
	                    		playNext();
	                    	}
	                    	
	                    }
	                    break;
	                }
	            }
	        }
			return bret;
		}
	};

	private void fresh_connect_status() {
		main.fresh_connect_status(this);
	}

	// set up listener for shaker
	private void create_shake_listener() {
		// Shakes are ignored while the progress dialog is showing or a slideshow runs. Otherwise a
		// tone plays and direction true goes back one file, false goes forward one.
		shake_listener = new ShakeDetector.OnShakeListener() {
			public void onShake(boolean direction) {
				if (Progressshow.isShowing() == false) {
					if (IsSlidShowOn()) {
						return;
					} else {
						main.mShakeDetector.start_shake_tone();
						if (direction)
							playPrev();
						else
							playNext();
						if (direction)
							Log.v("zyd", "Shake Detected remote play ===> Prev");
						else
							Log.v("zyd", "Shake Detected remote play ===> Next");
					}
				}
			}
		};
	}

	private void set_shake_listener( boolean bOn ) {
		
		// The listener is created once, on first use. It is registered when the window gains focus
		// and removed when it loses focus, so shakes act only on the screen in front.
		if( null == shake_listener ){
			create_shake_listener();			
		}
		
		if( shake_listener == null || main.mShakeDetector == null ) return;
		
		if( bOn ) main.mShakeDetector.registerOnShakeListener(shake_listener);
		else main.mShakeDetector.unregisterOnShakeListener(shake_listener);	
	}
	
	//监听Activity视图
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		set_shake_listener(hasFocus);
	}
	
	/**
	 * The partial wake lock keeps the CPU running, so polling and sends go on with the screen off.
	 * It is taken only once per activity and released in onDestroy.
	 */
	@Override
	protected void onResume() {

		fresh_connect_status();
		
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
		            | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
		    wakeLock.acquire();
		}
		
		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bret = false;
		// Only the first back press, not an auto-repeat, exits through go_exit, and the event is
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Log.v(TAG, "Back Button is clicked");
			go_exit();
			bret = true;
		} else {
			bret = super.onKeyDown(keyCode, event);
		}

		return bret;
	}

	/**
	 * go_exit closes the dialog and cancels any pending slideshow step. The stop decision and the
	 * end of polling run on Release_res, which is a worker thread, and the activity finishes right
	 * away.
	 */
	private void go_exit() {
		
		if( Progressshow.isShowing() )
			Progressshow.dismiss();

		if (m_bIsPhoto) {
			if (m_bSlidShow) {
				myhandler.removeCallbacks(runSlidNext);
			}
		}
		
		new Release_res().start();   	
		
		finish();
	}

	public void updateVolume(int index) {
		// The SoundView index is scaled to the TV's 0 to 100 range. For a full slider the index
		// equals MAX_INDEX, which sends 100.
		m_conobj.SetPlayVolume(index * 100 / SoundView.MAX_INDEX);
	}

	public void ResetPoint() {
		Curtime = 0;//音乐播放进度
		TotalTime = 0;//音乐总长
		intCounter = 0;
	}
	
    /**
     * The flag is inverted: bOn false sets m_bskip_check and pauses MainQueryThread polling, and
     * it also clears the wait count. bOn true resumes polling. PLAY_SENDOK is what turns polling
     * back on. Either way MainQueryThread is woken from its sleep.
     */
    public void SetMainThreadOnOff( boolean bOn ) {    	
    	m_bskip_check = !bOn;
    	if( m_bskip_check )
    		m_play_waitcnt = 0;
    	m_mainthread.interrupt();
    }
    
    /**
     * Clearing the flag ends the loop. The interrupt cuts the current sleep short, so the thread
     * ends without waiting out the delay.
     */
    public void DestroyMainThread() {    	
    	m_mainthread_on = false;
    	m_mainthread.interrupt();
    	Log.v( "zyd", "##### DestroyMainThread" );
    }
    
    //用于在手机弹出小Toast??实施更新使用。
    public void ShowMessage( String msg ) {   
    	// A single toast is reused, so a new message replaces the text shown instead of queueing
    	// behind it.
    	if (mToast == null) {
    		mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    	}else{
    		mToast.setText(msg);
    	}
    	mToast.show();
    }

    /**
     * Ignored during a slideshow, which advances on its own. At the last node it only shows a tip.
     * Otherwise NextPlayThread does the move and the send. It always returns 0.
     */
    private int playNext() {
   	 	int res = 0;
   	 	if( !IsSlidShowOn() ){
   	 		if( m_node.next == null ){
   	 			Message m = Message.obtain(hdtt, PLAY_NO_NEXT);
   	 			hdtt.sendMessage(m);
   	 			res = 0;
   	 		}else{
   	 			new NextPlayThread().start();
   	 		}	 		
   	 	}
   	 	return res;
    }

    /**
     * It mirrors playNext: during a slideshow nothing happens, at the first node only a tip is
     * shown, and otherwise PrevPlayThread runs.
     */
    private int playPrev() {
    	int res = 0;
    	if( !IsSlidShowOn() ){
    		if( m_node.previou == null ){
   	 			Message m = Message.obtain(hdtt, PLAY_NO_PREV);
   	 			hdtt.sendMessage(m);
   	 			res = 0;
   	 		}else{
   	 			new PrevPlayThread().start(); 
   	 		}
   	 	}
    	return res;
    }

    //播放进度更新Thread??
    class MainQueryThread extends Thread {
        public MainQueryThread( ) {
        }
        
        /**
         * The loop polls every 800 ms, or idles in 1 s sleeps while paused. It turns the TV's
         * status into PLAY_NOTIFY, PLAY_PAUSE, PLAY_STOP or an automatic next.
         */
        @Override
        public void run() {
			int playstatus = 0;
			Curtime = 0;
			TotalTime = 0;
			long last_curtime=0;
			long last_systime=0;
            while (m_mainthread_on == true) {
       			try {
					if( m_bskip_check ){
						Thread.sleep( 1000 );
						Log.v(TAG, "MainQueryThread loop");
						continue;
					}
    				playstatus = m_conobj.GetPlayStatus();
    				Log.v(TAG, "MainQueryThread playstatus: " + playstatus+ " cnt: " + m_play_waitcnt);
    				// While status is 1, the duration is fetched until a positive value arrives,
    				// and the position is fetched on each poll. Example: Curtime 30000 and
    				// TotalTime 120000 give intCounter 25.
    				if( playstatus == 1 ) {
    					m_play_waitcnt = 1;
         				if (TotalTime <= 0 && !m_fileType.contains("picture")) {      					
   							TotalTime = m_conobj.GetPlayDuration();	
         				}			
         				if (!m_fileType.contains("picture")) {
        					Curtime = m_conobj.GetPlayPosition();   
        					if( TotalTime>0 && Curtime >0 )
        						intCounter = (int)(Curtime*100/TotalTime);
        					Log.v(TAG, "TotalTime: " + TotalTime + " Curtime: " + " " + Curtime);	
         				}
         			    // last_curtime keeps an estimated position. When the TV reports none, the
         			    // estimate is advanced by the wall time since the last poll, rounded to
         			    // whole seconds: 2400 ms elapsed adds (2400 + 500) / 1000 * 1000 = 2000.
         			    if(Curtime>0){  
         			    	last_curtime=Curtime;
         			    	last_systime=System.currentTimeMillis();
         			    }else if(last_curtime>0){
         			    	long thistime =System.currentTimeMillis();
         			    	last_curtime += (((thistime-last_systime+500)/1000))*1000;
         			    	last_systime = thistime; 
         			    }       					
     					Message  m = Message.obtain(hdtt, PLAY_NOTIFY);
    					hdtt.sendMessage(m);
    				} else if( playstatus == 2 ) {       					
    					if(m_conobj.IsTvExit()==true)
    					{
    						Log.v(TAG, "IsTvExit is true");
        					Message  m = Message.obtain(hdtt, PLAY_STOP);
    						hdtt.sendMessage(m);
    						break;
    					}
    					
    					if(m_play_waitcnt>1 )
    					{
    						    						
    						if(TotalTime>0  && TotalTime - last_curtime <5000)   						
    							new NextPlayThread().start();
    						else{
    							Log.v(TAG, "IsTvExit is true");
            					Message  m = Message.obtain(hdtt, PLAY_STOP);
        						hdtt.sendMessage(m);
    						}
    					}
    					m_play_waitcnt++;
    				} else if( playstatus == 3 ) {
    					m_play_waitcnt++;   					
    				} else if( playstatus == 4 ) {
    					Message  m = Message.obtain(hdtt, PLAY_PAUSE);
    					hdtt.sendMessage(m);             					
    				} else if (playstatus == ConnectObj.PLAY_STATUS_ERROR || playstatus == -4 || playstatus==-5001)			 
    				{ 					
    					Log.v(TAG, "playstatus is " + playstatus);
    					m_conobj.SetPlayStop();
    					Message  m = Message.obtain(hdtt, PLAY_STOP);
    					hdtt.sendMessage(m);
    				} else if (playstatus == ConnectObj.PLAY_STATUS_NO_REPLY && last_curtime > 0) {
    					long thistime =System.currentTimeMillis();
    					last_curtime += (((thistime-last_systime+500)/1000))*1000;
    					last_systime = thistime;
    				}
					Log.v(TAG, "XXX - TotalTime: " + TotalTime + " Latesttime: "+last_curtime+"-"+ Curtime );
	    			// 31 counted polls of status 2 or 3, with no playing report in between, give
	    			// up. That is about 25 s at 800 ms each. The loop ends, the TV is stopped and
	    			// the activity exits.
	    			if( m_play_waitcnt > 30 ) {
	    				m_mainthread_on = false;
						m_conobj.SetPlayStop();
						Message  m = Message.obtain(hdtt, PLAY_STOP);
    					hdtt.sendMessage(m);						
					}else {
						Thread.sleep( 800 );
					}
        		} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
            }
        } 
    }
    
    /**
     * NextPlayThread pauses polling and shows the wait dialog, then walks forward. For each node
     * it stops the TV, posts the new title to the UI and sends the file.
     */
    private class NextPlayThread  extends Thread {
        @Override 
        public void run() {
        	int ret = -1;
        	SetMainThreadOnOff(false);
        	Message m = Message.obtain(hdtt, PLAY_WAITING);
			hdtt.sendMessage(m);
			Message m1;
        	// Nodes whose send returns ERROR_FILE_NOT_SUPPORT are removed from the list and the
        	// next one is tried. Any other result ends the search. If the list runs out, ret stays
        	// negative, the playlist is marked ended, and the activity exits through hd case 1.
        	// m_node is then null.
        	while( GetNextNode() != null ) {
        		Log.v(TAG, "NextPlayThread GetNextNode()!=null");
        		bSending = true;
        		m_conobj.SetPlayStop();
 			    m_filePath = m_node.value.toString();
 			    title = m_filePath.substring(m_filePath.lastIndexOf("/")+1);
 			    m1 = Message.obtain(hdtt, PLAY_UPDATE_UI);
			    hdtt.sendMessage(m1);
  
    			ret = PlayFileOnTV(m_filePath, m_fileType);
    		    bSending=false;
    			// If the dialog was cancelled during the send, the playback that was just started
    			// is stopped.
    			if (bNeedStop) {
    				bNeedStop = false;
    				m_conobj.SetPlayStop();
    			}
    			// The activity is exiting, so it stops the TV and returns without posting, because
    			// no handler result is wanted.
    			if( m_mainthread_on == false ) {
    				m_conobj.SetPlayStop();
    				return;
    			}
    			if( ret == IpMessageConst.ERROR_FILE_NOT_SUPPORT ) {
    				m_dl.deleteNode( m_node );
    			}else{
    				break;
    			}
    		}
    		Log.v(TAG, "NextPlayThread ret=" + ret);
  		    if(ret<0){
  		    	m_playlist_end=true;
    			m1= new Message();
	   			m1.what = 1;
	   			hd.sendMessage(m1);
 		    }else{
	  		    // A send that succeeded resumes polling.
	  		    Message	m2 = new Message();
				m2.what = PLAY_SENDOK;
				hdtt.sendMessage(m2);
  		    }
        }
    }
    
    /**
     * PrevPlayThread stops the TV once before the walk, rather than before each node as
     * NextPlayThread does.
     */
    private class PrevPlayThread  extends Thread {
        @Override 
        public void run() {
        	int ret = -1;
        	SetMainThreadOnOff(false);
        	Message m = Message.obtain(hdtt, PLAY_WAITING);
			hdtt.sendMessage(m);

			m_conobj.SetPlayStop();
			Message m1;
        	// Unlike the next direction, nodes that return ERROR_FILE_NOT_SUPPORT are skipped but
        	// stay in the list.
        	while( GetPrevNode() != null ) { 
        		Log.v(TAG, "NextPlayThread GetNextNode()!=null");
        		bSending = true;
 			    m_filePath = m_node.value.toString();
 			    title = m_filePath.substring(m_filePath.lastIndexOf("/")+1);
 			    m1 = Message.obtain(hdtt, PLAY_UPDATE_UI);
			    hdtt.sendMessage(m1);
  
    			ret = PlayFileOnTV(m_filePath, m_fileType);
    			bSending=false;
    			if (bNeedStop) {
    				bNeedStop = false;
    				m_conobj.SetPlayStop();
    			}
    			if( m_mainthread_on == false ) {
    				m_conobj.SetPlayStop();
    				return;
    			}
    			if( ret != IpMessageConst.ERROR_FILE_NOT_SUPPORT ) {
    				break;
    			}
    		}   		
    		
    		Log.v(TAG, "PrevPlayThread ret=" + ret);
    		// m_playlist_end is not set on this path, so Release_res still sends a stop when
    		// go_exit runs.
    		if( ret < 0 ) {
    			m1= new Message();
    			m1.what = 1;
    			hd.sendMessage(m1);
    		} else {
	  		    Message m2 = new Message();
				m2.what = PLAY_SENDOK;
				hdtt.sendMessage(m2);
  		    }  		    
        }
    }
    
	/**
	 * hd takes the codes set by the alert's buttons and by the playlist threads. Codes 1 and 2
	 * just exit. Code 10 opens the Wi-Fi settings and code 11 opens ConnectActivity, and both then
	 * exit.
	 */
	Handler hd = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			Log.v(TAG, "Handler what=" + what);
			switch (what) {
			
			case 1:
				go_exit();
				break;
			case 2:
				go_exit();
				break;
			case 10:
				Intent it=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(it);
				go_exit();
				break;
			case 11:
				Intent intent = new Intent();
				intent.setClass(m_context, ConnectActivity.class);
				startActivity(intent);
				go_exit();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Release_res runs off the UI thread because it calls the TV. It sends a stop only when no
	 * send is in flight, the playlist did not run out, and the TV did not report the stop itself.
	 * In the other case it clears m_playlist_end and bTvStatusStop instead. Either way it ends
	 * polling.
	 */
	class Release_res extends Thread {
		public Release_res(){
		}


		public void run() {

			Log.i(TAG,"m_playlist_end="+m_playlist_end);
			Log.i(TAG,"bSending="+bSending);
			Log.v(TAG,"11bNeedStop="+bNeedStop);
			Log.v(TAG,"bTvStatusStop="+bTvStatusStop);
			if (!m_playlist_end && !bSending && !bTvStatusStop) {
				m_conobj.SetPlayStop();
			}else{
				m_playlist_end=false;
				bTvStatusStop=false;
			}
			 
			DestroyMainThread();
			Thread.currentThread().interrupt();

		}
	}

    /**
     * SendPlayThread makes the first send. It posts the title and the wait dialog, stops whatever
     * the TV is playing, then sends. A negative result goes to PLAY_ERROR with its code in
     * "ERROR_CODE", and anything else resumes polling.
     */
    private class SendPlayThread  extends Thread {
        @Override 
        public void run() {
        	SetMainThreadOnOff(false);
        	bSending = true;
        	Message m1 = Message.obtain(hdtt, PLAY_UPDATE_UI);
			hdtt.sendMessage(m1);
			m1 = Message.obtain(hdtt, PLAY_WAITING);
			hdtt.sendMessage(m1);
			 
			m_conobj.SetPlayStop();
    		int ret = -1;
    		Log.i(TAG, "PlayFileOnTV");
    		ret = PlayFileOnTV(m_filePath, m_fileType);

    		bSending=false;
    		    		
    	    Log.i(TAG,"bNeedStop="+bNeedStop);
    		// If the dialog was cancelled while the send was in flight, the playback it just
    		// started is stopped.
    		if (bNeedStop) {
    			bNeedStop = false;
    			m_conobj.SetPlayStop();
    		}
    		
    		if (ret < 0) {
				Message m2 = new Message();
				m2.what = PLAY_ERROR;
				Bundle bundle = new Bundle();
				bundle.putInt("ERROR_CODE", ret);
				m2.setData(bundle);
				hdtt.sendMessage(m2);
			} else {
  		    	Message m2 = new Message();
    			m2.what = PLAY_SENDOK;
				hdtt.sendMessage(m2);
  		    }  	        	
        }
    }
}
