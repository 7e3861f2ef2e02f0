/*
 * Runs the app's launcher screen: a one-page grid of feature icons (file sharing, remote control,
 * YouTube, connection setup) that starts other activities, plus a status area showing whether a
 * device is connected. onCreate sets up the process-wide ConnectObj, builds the grid's adapter
 * from apps_tab and binds it into the ScrollLayout. It then adds the connection status bar and
 * either warns about missing Wi-Fi or begins a pending share. Sharing is a small state machine
 * kept in shareActivity.g_iShareCall and advanced through share_check, a delayed Runnable and
 * onResume. Broadcast receivers, the shake detector and an upgrade service are started and stopped
 * across the lifecycle callbacks.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.mediaserver.MediaServer;
import com.ralsadex.multiscreen.upgrade.UpgradeService;

import java.util.ArrayList;
import java.util.HashMap;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.ConnectObj;
import tcl.smart.multskin.MultySkin;
import tcl.smart.share.browse.BrowseActivity;
import tcl.smart.share.browse.RemotePlayer;
import tcl.smart.share.browse.shareActivity;
import tcl.smart.share.rc_new.RcNewMain;

public class main extends Activity
{
	/**
	 * Icons per grid page; gridListener multiplies by the same 9 when it turns a page and position
	 * into a row of apps_tab.
	 */
	private static final float PAGE_SIZE = 9;
	private int PageCount;
	private int PageCurrent;
	public static Context ct=null;

	private ScrollLayout curPage;

	private LinearLayout layoutBottom;

	private ImageView imgCur;

	Button btn_multiscreen, btn_connect;
	TextView connect_text;
	ImageView connect_status;
	ImageView tip;
	TextView tip_text;
	public GridView gridview;
	private GridView gridView;
	SimpleAdapter saImageItems_page1, saImageItems_page2;

	private Handler handler = new Handler();

	private int gridID = -1;
	
    public static int m_AndroidVer = 0;
    /**
     * Static, so one ConnectObj serves the whole process; onCreate creates it only when it is
     * still null, and the static status helpers read it.
     */
    public static ConnectObj m_conobj = null;
    public static MediaServer ms;
	
    /**
     * Fixed to false, so apps_tab below always selects the four-entry pro table.
     */
    public final boolean bBasicVersion = false;
    
	/**
	 * Each row is {icon drawable, label string}; gridListener picks the action by the icon in
	 * column 0, not by the row's position.
	 */
	final private int[][]apps_tab_basic = {
    		{R.drawable.icon_sharefile,	   R.string.app_name_fileshare},
    		{R.drawable.icon_controller,   R.string.app_name_controller},
    		{R.drawable.icon_connetseting, R.string.connect_setup},
	};
	final private int[][]apps_tab_pro = {
    		{R.drawable.icon_sharefile,	   R.string.app_name_fileshare},
    		{R.drawable.icon_controller,   R.string.app_name_controller},
    		{R.drawable.youtube, 		   R.string.app_name_youtube},
    		{R.drawable.icon_connetseting, R.string.connect_setup},
	};
    
	private int[][]apps_tab = bBasicVersion ? apps_tab_basic : apps_tab_pro;

    public static  String m_devuuid;
    public static String m_devname;
    public static boolean m_devonline;
	
	final private static boolean m_mod_dbg_en = true;
	
	public static boolean isNotificationRunning = false;
	
	Intent intent = new Intent();
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10 dip at density 1.5
	 * gives 15.5, which becomes 15.
	 */
	public static int dip2px(Context context, float dipValue) 
	{ 
	    final float scale = context.getResources().getDisplayMetrics().density; 
	    return (int) (dipValue * scale + 0.5f); 
	}
	
	/**
	 * Reverse of dip2px with the same rounding, e.g. 45 px at density 1.5 gives 30.5, which
	 * becomes 30.
	 */
	public static int px2dip(Context context, float pxValue)
	{
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
	private Handler h_share_check = new Handler();
	/**
	 * First step of the share flow: when g_iShareCall is 1, r_share_check runs after 100 ms,
	 * performs menu action 1 and moves the state to 2.
	 */
	public void share_check()
	{
		if(shareActivity.g_iShareCall==1)
			h_share_check.postDelayed(r_share_check,100);
	}
	/**
	 * Second step, called from onResume: state 2 becomes 3 before the DLNA check, so a later
	 * resume does not launch RemotePlayer again. The player gets the shared path and type only
	 * while DLNA is connected.
	 */
	public void share_check_sendfile()
	{
		if(shareActivity.g_iShareCall==2)
		{
			shareActivity.g_iShareCall = 3;
			if(m_conobj.GetDlnaConnectStatus())
			{
				Intent intent = new Intent();
				intent.setClass(main.this, RemotePlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", shareActivity.g_sSharePath);
				bundle.putString("type", shareActivity.g_sType);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	Runnable r_share_check = new Runnable()
	{
		@Override
		public void run()
		{
			new MainMenu(main.this).menuaction(1);
			shareActivity.g_iShareCall = 2;
		}
	};
	
	/**
	 * The context must be an Activity, or the cast throws. The method returns quietly when the
	 * current layout has no TvStatus container; otherwise the inflated bar takes over the
	 * container's layout params and the module title is set.
	 */
	public static void AddConnectStatusBar(Context context, int title_resid)
	{
		Activity act = (Activity)context;
        View statusview = act.getLayoutInflater().inflate(R.layout.connect_status, null);
        LinearLayout constatus = (LinearLayout) act.findViewById(R.id.TvStatus);
        if(constatus == null)
        	return;
        statusview.setLayoutParams(constatus.getLayoutParams());
        constatus.addView(statusview);
        TextView modname = (TextView) act.findViewById(R.id.mod_name);
        modname.setText(title_resid);
	}
	
	/**
	 * m_conobj must already exist, since it is dereferenced without a check. The connected icon
	 * and device name are shown only when connection info exists and bMainConnect is set; in every
	 * other case the name is hidden.
	 */
	public static void fresh_connect_status(Context context)
	{
		Activity act = (Activity)context;
        TextView connect_state = (TextView) act.findViewById(R.id.connect_name);
        ImageView connect_icon = (ImageView) act.findViewById(R.id.connect_icon);
        ApolloService.DevConInfo devConInfo = m_conobj.GetConnectInfo();
        
        if(devConInfo != null && devConInfo.bMainConnect)
        {
        	connect_icon.setImageResource(R.drawable.connected);
        	connect_state.setText(MultySkin.ReNameDevice(devConInfo.sDevName));
        	connect_state.setVisibility(View.VISIBLE);
        }
        else
        {
        	connect_icon.setImageResource(R.drawable.disconnected);
        	connect_state.setVisibility(View.GONE);
        }
	}
	
    private void fresh_connect_status()
    {
    	fresh_connect_status(this);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		m_AndroidVer = Build.VERSION.SDK_INT;
		ct=this;
		
		start_upgradeserver();
		
		// The null check keeps a recreated activity, for example after rotation, from building a
		// second ConnectObj.
		if(m_conobj==null)
		{
			m_conobj = new ConnectObj(this);
			m_conobj.InitConnectObj();
		}
		// container must be found before showPortUi, which clears it and adds views to it.
		container = (LinearLayout) findViewById(R.id.linearLayout2);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			showPortUi();

		}
		
	    // Builds one map per apps_tab row; SimpleAdapter binds the "ItemImage" and "ItemText" keys
	    // to the matching views in R.layout.item.
	    ArrayList<HashMap<String, Object>> lstImageItem_page1 = new ArrayList<HashMap<String, Object>>();

	    for(int i = 0;i < apps_tab.length;i++)  
	    {  
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	    	map.put("ItemImage", apps_tab[i][0]);
	    	map.put("ItemText", getText(apps_tab[i][1]));
	    	lstImageItem_page1.add(map);  
	    }

	    saImageItems_page1 = new SimpleAdapter(this,lstImageItem_page1,R.layout.item,
	    		new String[] {"ItemImage","ItemText"}, 
	    		new int[] {R.id.ItemImage,R.id.ItemText});

		Log.e("zxs", "OnCreat");
		// Order matters: findViews fetches curPage, setGrid binds the adapter built above and sets
		// PageCount, and setCurPage then reads PageCount.
		findViews();
		setGrid();
		setCurPage(0);

		curPage.setPageListener(new ScrollLayout.PageListener()
		{
			public void page(int page)
			{
				setCurPage(page);
			}
		});

		// The status bar is added before fresh_connect_status reads the connection views.
		AddConnectStatusBar(this, R.string.app_name);
		fresh_connect_status();
		
		mShakeDetector = new ShakeDetector(this);
		mShakeDetector.start();
		
        // no Wi-Fi and no pending share: warn the user
		if(checkNetworkInfo() == false && shareActivity.g_iShareCall<1)
		{
			alert at = new alert(this,hd,getString(R.string.warmTips),getString(R.string.No_WIFI),1,2);
			at.show();
		}
		else
		{
			share_check();
		}
	}
	
	/**
	 * Releases the ConnectObj before ending the process.
	 */
	protected void go_exit()
	{
		m_conobj.DeinitConnectObj();
		System.exit(0);
		finish();
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // Only the first press counts (repeat count 0). Returning true consumes the key, so the menu
      // action replaces the default back behaviour.
      if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
      {  
      	MainMenu mainmenu = new MainMenu(this);
      	mainmenu.menuaction(3);
      	return true;  
      }  
      return super.onKeyDown(keyCode, event);  
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch carrying FLAG_ACTIVITY_CLEAR_TOP ends the app.
        if((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0){
            go_exit();
        }
    }
    
	private final BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent)
		{ 
			// Only the two custom actions trigger work: "updatedlna" refreshes the status bar and
			// "exit" ends the app. Connectivity broadcasts lead to no action here.
			if (!intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) 
			{ 
				if (intent.getAction().equals("tcl.intent.ACTION.updatedlna"))
				{
					fresh_connect_status();
				}
				else if (intent.getAction().equals("tcl.intent.ACTION.exit"))
				{
					go_exit();
				}
				return;
			}
		} 
	}; 
	
    @Override
	protected void onStart(){

    	super.onStart();
    	// Registered in onStart and unregistered in onDestroy.
    	IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("tcl.intent.ACTION.updatedlna");
		intentFilter.addAction("tcl.intent.ACTION.exit");
		this.registerReceiver(mNetworkStateIntentReceiver, intentFilter);
    	Dbg_print("lyr","Exit onStart()");
    }
    @Override
	protected void onResume() {
		super.onResume();
    	share_check_sendfile();

		Dbg_print("lyr", "Exit onResume()");
	}
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mNetworkStateIntentReceiver);
		if(mShakeDetector != null)
		{
			mShakeDetector.stop();
		}
		super.onDestroy();
		Dbg_print("zyd", "Exit onDestroy()");
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			showLandUi();
		} else {

			showPortUi();
		}
	}

	TextView connect_state;
	ImageView dis_line;

	public LinearLayout container;
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens translucentButton for a result; onActivityResult passes its
			// result code on to MainMenu as the action number.
			startActivityForResult(new Intent(this, translucentButton.class), 0);
			overridePendingTransition(R.anim.menu_in, R.anim.menu_out);
		}
		return super.onKeyUp(keyCode, event);
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		MainMenu mainmenu = new MainMenu(this);
		mainmenu.menuaction(resultCode);

	}
	
	/**
	 * Messages with what 1 or 3 open the system Wi-Fi settings; all other values are ignored.
	 */
	Handler hd = new Handler() 
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

			case 1:
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

				break;
			case 3:
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * True only when the Wi-Fi network is in the CONNECTED state; other network types do not
	 * count.
	 */
	public boolean isNetworkOK()
	{
		ConnectivityManager conMan = (ConnectivityManager)(getSystemService(CONNECTIVITY_SERVICE));

		NetworkInfo.State mNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if ( mNetworkInfo == NetworkInfo.State.CONNECTED ) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	/**
	 * Returns the same value as isNetworkOK.
	 */
	public boolean checkNetworkInfo()
	{
		boolean rvalue = false;
		if(isNetworkOK())
		{
			WifiManager wifiManager = (WifiManager)(getSystemService(WIFI_SERVICE));
			wifiManager.getConnectionInfo();

			rvalue = true;
		}
		else
		{          
			rvalue = false;
		}

		return rvalue;
	}

	TextView wifidev_text;

	/**
	 * Rebuilds the portrait status area from SearchDeviceService's device name: null means the
	 * disconnected icon and text, otherwise "Connected" plus the name. The container is cleared
	 * first, so repeated calls on orientation changes do not pile up views.
	 */
	void showPortUi()
	{
		String devname = SearchDeviceService.GetDeviceName();

		connect_status = new ImageView(main.this);
		//========ImageView
		LinearLayout.LayoutParams imgview_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgview_layout.gravity=Gravity.CENTER_HORIZONTAL;
		// Margins set on LayoutParams are raw pixels, not dip.
		imgview_layout.topMargin=98;
		connect_status.setLayoutParams(imgview_layout);
		if(devname==null)
			connect_status.setImageResource(R.drawable.device_disconnected);
		else
			connect_status.setImageResource(R.drawable.device_connected);


		//============TextView
		connect_text = new TextView(main.this);
		LinearLayout.LayoutParams connect_text_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		connect_text_layout.gravity=Gravity.CENTER_HORIZONTAL;
		connect_text_layout.topMargin=92;
		connect_text.setLayoutParams(connect_text_layout);
		connect_text.setTextColor(Color.BLACK);
		// Interpreted as scaled pixels, the TextView default unit.
		connect_text.setTextSize(18);

		if(devname==null)
			connect_text.setText(getString(R.string.disconnect_text));
		else{
			connect_text.setText(getString(R.string.Connected)+"  "+devname);
		}
		container.removeAllViews();
		container.addView(connect_status);
		container.addView(connect_text);
	}

	void showLandUi()
	{
	}

	@Override
	protected void onPause() 
	{
		Dbg_print("lyr", "main onPause");
		super.onPause();
		// Paired with start_upgradeserver in onCreate, so the upgrade service stops whenever the
		// screen leaves the foreground.
		stop_upgradeserver();
	}
	
	public void start_upgradeserver()
	{
		Intent serviceIntent=new Intent(main.this,UpgradeService.class);
		Dbg_print("zxs", "start service");
		startService(serviceIntent);
	}
	
	public void stop_upgradeserver()
	{
		Intent serviceIntent = new Intent();
		// Targets the service by action name, limited to this package through setPackage.
		serviceIntent.setAction("com.ralsadex.multiscreen.upgrade.UpgradeService");
		serviceIntent.setPackage(getPackageName());
		stopService(serviceIntent);
	}
	
	/**
	 * Started in onCreate and stopped in onDestroy.
	 */
	public static ShakeDetector mShakeDetector;
	/**
	 * m_mod_dbg_en is constant true, so every call logs at verbose level.
	 */
	private static final void Dbg_print(String tag, String content) {
		if (m_mod_dbg_en) {
			Log.v(tag, content);
		}
	}


	/* Inits views */
	private void findViews()
	{
		Log.e("zxs","findViews");
		curPage = (ScrollLayout) findViewById(R.id.scr);
		layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);

		// The pager takes 70% of the display height, e.g. 1280 becomes 8960 and then 896.
		// Multiplying before dividing keeps integer division from losing precision.
		int iHeight = getWindowManager().getDefaultDisplay().getHeight();
		Log.e("zyd", "001 iHeight " + iHeight);
	    iHeight *= 7;
	    iHeight /= 10;
		Log.e("zyd", "002 iHeight " + iHeight);
		curPage.getLayoutParams().height = iHeight;
	}

	/* bind the grid adapters to curPage */
	private void setGrid()
	{
		// PageCount is fixed at 1, so only the i == 0 branch runs and saImageItems_page2 is never
		// bound.
		PageCount = 1;
		// A non-null gridView means a grid was already added, so curPage is cleared to avoid a
		// duplicate on a repeated call.
		if (gridView != null)
		{
			curPage.removeAllViews();
		}

		for (int i = 0; i < PageCount; i++)
		{
			if (i == 0)
			{
				gridView = new GridView(this);
				gridView.setAdapter(saImageItems_page1);
				gridView.setNumColumns(3);
				gridView.setSelector(R.drawable.gridview_selector);
				gridView.setOnItemClickListener(gridListener);
				curPage.addView(gridView);
			}

			else if (i == 1)
			{
				gridView = new GridView(this);
				gridView.setAdapter(saImageItems_page2);
				gridView.setNumColumns(3);
				gridView.setSelector(R.drawable.gridview_selector);
				gridView.setOnItemClickListener(gridListener);
				curPage.addView(gridView);
			}
		}
	}

	
	public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() 
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Turns the page and tapped position into an apps_tab row, e.g. page 0 and position 2
			// give row 2, the YouTube entry in the pro table. The row must be below
			// apps_tab.length, or the lookup throws.
			PageCurrent = curPage.getCurScreen();
			gridID = PageCurrent * 9 + position;
			Dbg_print("zxs", "you click====" + gridID);
			int IconResId = apps_tab[gridID][0];
			if (IconResId == R.drawable.icon_sharefile) 
			{
				Intent mIntent = new Intent();
				mIntent.setClass(main.this, BrowseActivity.class);
				startActivity(mIntent);
			} 
			else if (IconResId == R.drawable.icon_controller)
			{
				Intent mIntent = new Intent();
				mIntent.setClass(main.this, RcNewMain.class);
				startActivity(mIntent);
			} 
			else if (IconResId == R.drawable.youtube) 
			{
				RunYoutube();
			} 
			else if (IconResId == R.drawable.icon_connetseting)
			{
				Intent mIntent = new Intent();
				mIntent.setClass(main.this, ConnectActivity.class);
				startActivity(mIntent);
			} 
			else if (gridID == 3)
			{
				MainMenu mainmenu = new MainMenu(main.this);
				mainmenu.menuaction(4);
			}
			else if (gridID == 4)
			{
				new MainMenu(main.this).menuaction(2);
			}
		}
	};

	public final String youtube_package = "com.google.android.youtube";
	
	/**
	 * Without Wi-Fi it shows the warning alert. If YouTube is not installed, it opens the market
	 * details page when some activity can handle that URI, and otherwise shows a "no app" alert.
	 * If installed, it brings YouTube's launch activity to the front, or does nothing when the
	 * package has no launch intent.
	 */
	private void RunYoutube()
	{
        if(checkNetworkInfo() == false  )
		{
			alert at = new alert(main.this,hd,getString(R.string.warmTips),getString(R.string.No_WIFI),3,4);
			at.show();
		}
		else
		{
			PackageManager pm = getPackageManager();
	        try {
	            pm.getApplicationInfo(youtube_package,PackageManager.GET_ACTIVITIES);
	        } catch (PackageManager.NameNotFoundException e) {
	            //should download youtube apk from googleplay
				Uri marketUri = Uri.parse("market://details?id="+youtube_package);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                // resolveActivity returns null when no installed app handles market URIs, so the
                // intent is started only when it can be delivered.
                if(marketIntent.resolveActivity(pm) != null)
                {
    	            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            startActivity(marketIntent);
    	            return;
                }
				alert at = new alert(main.this,hd,getString(R.string.warmTips),getString(R.string.PadTvNoApp),2,2);
				at.show();
				Log.v("zxs","Fail to install the apk!");
				return;
	        }
	        Intent intent = pm.getLaunchIntentForPackage(youtube_package);
	        if (intent != null) 
			{
	            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);
	        }
		}
	}
	
	/**
	 * Replaces the page indicator with a single ImageView: page 0 shows page_num_1 and any other
	 * page shows page_num_2. The loop sets the same view's background each time, so only one image
	 * is ever added.
	 */
	public void setCurPage(int page)
	{
		layoutBottom.removeAllViews();
		imgCur = new ImageView(this);

		for (int i = 0; i < PageCount; i++)
		{
			if (page == 0)
				imgCur.setBackgroundResource(R.drawable.page_num_1);
			else
				imgCur.setBackgroundResource(R.drawable.page_num_2);
		}
		layoutBottom.addView(imgCur);
	}
}
