/*
 * Base Activity that chooses a set of layout pages per TV type and adjusts a mouse_switch view to
 * match. onCreate takes the type from main.m_conobj and falls back to MT51_THOMSON when it is
 * UNKNOW. SkinGetViewFromLayout maps that type to one of the RC_LAYOUT_ arrays and inflates its
 * pages into a caller's list. SkinAutoAdapterMouseKeyboard instead reloads the type from the
 * "lastDev" preferences, overwriting the same field, and then shows or hides mouse_switch. Static
 * helpers shorten device names for display.
 */
package tcl.smart.multskin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.util.List;

import tcl.smart.connectapi.ApolloService;

public class MultySkin extends Activity {
    
	/**
	 * Starts as UNKNOW and is written by both onCreate and SkinAutoAdapterMouseKeyboard. Whichever
	 * ran last decides which array SkinGetViewFromLayout inflates.
	 */
	private ApolloService.TV_TYPE m_TvType = ApolloService.TV_TYPE.UNKNOW;
	
	/**
	 * Each RC_LAYOUT_ array lists, in order, the pages inflated for one TV type. This one is the
	 * default for every type not matched in SkinGetViewFromLayout, including MT51_THOMSON and
	 * UNKNOW.
	 */
	public int[] RC_LAYOUT_MT51 = {
		R.layout.rc_tab_basic,
		R.layout.rc_tab_channel,
		R.layout.rc_tab_extention,
		R.layout.rc_tab_navigation,
		R.layout.rc_tab_playback
	};
	// 0 entries are skipped when inflating
	public int[] RC_LAYOUT_RT49 = {
		R.layout.rc_rt49_tab_1,
		R.layout.rc_rt49_tab_2,
		R.layout.rc_rt49_tab_3,
		R.layout.rc_rt49_tab_4,
		0
	};
	public int[] RC_LAYOUT_MS6308 = {
		R.layout.rc_6308_tab_1,
		R.layout.rc_6308_tab_2,
		R.layout.rc_6308_tab_3,
		R.layout.rc_6308_tab_4,
		R.layout.rc_6308_tab_5
	};
	public int[] RC_LAYOUT_MS6328 = {
		R.layout.rc_gtv_tab_1,
		R.layout.rc_gtv_tab_2,
		R.layout.rc_gtv_tab_3,
		R.layout.rc_gtv_tab_4,
		R.layout.rc_gtv_tab_5
	};
	
	/**
	 * Uses the same four layouts as the first four entries of RC_LAYOUT_MS6328, which adds a
	 * fifth.
	 */
	public int[] RC_LAYOUT_GTV = {
		R.layout.rc_gtv_tab_1,
		R.layout.rc_gtv_tab_2,
		R.layout.rc_gtv_tab_3,
		R.layout.rc_gtv_tab_4
	};
	
	public int[] RC_LAYOUT_GTV_LA = {
		R.layout.rc_gtv_la_tab_1,
		R.layout.rc_gtv_la_tab_2,
		R.layout.rc_gtv_la_tab_3,
		R.layout.rc_gtv_la_tab_4
	};	
	
	public int[] RC_LAYOUT_RT92 = {
		R.layout.rc_rt92_tab_1,
		R.layout.rc_rt92_tab_2,
		R.layout.rc_rt92_tab_3
	};
	
	public int[] RC_LAYOUT_RT95 = {
		R.layout.rc_rt95_tab_1,
		R.layout.rc_rt95_tab_2,
		R.layout.rc_rt95_tab_3
	};
	
	public int[] RC_LAYOUT_IKEA = {
		R.layout.rc_mt51_ikea_tab_1,
		R.layout.rc_mt51_ikea_tab_2,
		R.layout.rc_mt51_ikea_tab_3,
		R.layout.rc_mt51_ikea_tab_4
	};

	public int[] RC_LAYOUT_MS6488 = {
		R.layout.rc_ms6448_tab_1,		
		R.layout.rc_ms6448_tab_2,
		R.layout.rc_ms6448_tab_3,		
		R.layout.rc_ms6448_tab_4,
		R.layout.rc_ms6448_tab_5
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		m_TvType = main.m_conobj.GetTvType();
		// An UNKNOW type is replaced by MT51_THOMSON, which SkinGetViewFromLayout sends to the
		// default RC_LAYOUT_MT51 pages.
		if(m_TvType == ApolloService.TV_TYPE.UNKNOW)
		{
			m_TvType = ApolloService.TV_TYPE.MT51_THOMSON;
		}
		Log.v("skinlog","Final m_TvType: " + m_TvType);
        super.onCreate(savedInstanceState);
    }
	
    /**
     * 
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) 
    {
        super.setContentView(layoutResID);
    }
    
    protected ApolloService.TV_TYPE SkinsetGetTvType()
    {
    	return m_TvType;
    }
    
    /**
     * Replaces the contents of list with freshly inflated views for m_TvType, and returns true
     * even when nothing was added. For RT49, the trailing 0 is skipped and four views result.
     */
    public boolean SkinGetViewFromLayout(List<View> list)
    {
    	list.clear();
    	View object;
    	LayoutInflater mInflater = getLayoutInflater();
    	int[] RC_LAYOUT;
    	if (m_TvType == ApolloService.TV_TYPE.RT49)
    	{
    		RC_LAYOUT = RC_LAYOUT_RT49;
    	}
    	else  if (m_TvType == ApolloService.TV_TYPE.MS6328_F1)
    	{
    		RC_LAYOUT = RC_LAYOUT_MS6328;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.GTV)
    	{
    		RC_LAYOUT = RC_LAYOUT_GTV;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.GTV_LA)
    	{
    		RC_LAYOUT = RC_LAYOUT_GTV_LA;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.MS6308)
    	{
    		RC_LAYOUT = RC_LAYOUT_MS6308;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.RT92)
    	{
    		RC_LAYOUT = RC_LAYOUT_RT92;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.RT95)
    	{
    		RC_LAYOUT = RC_LAYOUT_RT95;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.MT51_IKEA)
    	{
    		RC_LAYOUT = RC_LAYOUT_IKEA;
    	}
    	else if (m_TvType == ApolloService.TV_TYPE.MS6488)
    	{
    		RC_LAYOUT = RC_LAYOUT_MS6488;
    	}
    	else
    	{
    		RC_LAYOUT = RC_LAYOUT_MT51;
    	}
    	
    	for (int i = 0; i < RC_LAYOUT.length; i++) 
    	{
    		int resid = RC_LAYOUT[i];
    		if (resid == 0) 
    		{
    			continue;
    		}
    	
    		// With a null parent, the inflated root is detached and its layout_ attributes are not
    		// applied, so the caller must attach and size each view.
    		object = mInflater.inflate(resid, null);
    		
    		if (object == null) 
    		{
    			continue;
    		}
   		 
    		list.add(object);
    	}
    	
    	return true;
    }
    
    public void SkinAutoAdapterMouseKeyboard()
    {
    	// Takes the stored value without onCreate's MT51_THOMSON fallback, so a missing preference
    	// leaves UNKNOW. That still selects the default layouts and shows the switch.
    	m_TvType = GetLastTvType();
		Log.v("skinlog", "m_TvType tvtype=" + m_TvType);
    	// findViewById searches the current content view, so this must run after setContentView.
    	// If that layout has no mouse_switch, the result is null and nothing changes.
    	LinearLayout mouse_switch = (LinearLayout) findViewById(R.id.mouse_switch);
    	
    	// Only RT49, MS6308 and MS6488 hide the switch; every other type, UNKNOW included, shows
    	// it.
    	if (m_TvType == ApolloService.TV_TYPE.RT49 || 
    		m_TvType == ApolloService.TV_TYPE.MS6308 || 
    		m_TvType == ApolloService.TV_TYPE.MS6488) 
		{
			if (mouse_switch != null) 
			{
				mouse_switch.setVisibility(View.GONE);
				Log.v("skinlog", "set gone");
			}			
		}
		else
		{
			if (mouse_switch != null) 
			{
				mouse_switch.setVisibility(View.VISIBLE);
				Log.v("skinlog", "set visible");
			}
		}
    }
    
	/**
	 * The type is stored by ordinal. Reordering TV_TYPE changes what saved values mean, and a
	 * stored number past the last constant makes values() throw ArrayIndexOutOfBoundsException. A
	 * missing key yields UNKNOW.
	 */
	private ApolloService.TV_TYPE GetLastTvType()
	{
		int iTvType = ApolloService.TV_TYPE.UNKNOW.ordinal();
		
		SharedPreferences userInfo = getSharedPreferences("lastDev", MODE_PRIVATE);
		iTvType = userInfo.getInt("TvType", iTvType);

		return ApolloService.TV_TYPE.values()[iTvType];
	}
    
    public void SkinsetImageResource(ImageView imageview, int resId)
    {
		if (imageview != null) 
		{
			imageview.setImageResource(resId);
		}
	}
    public void SkinsetImageResource(int viewId, int resId)
    {
        // Looks up viewId in the current content view; a missing view is ignored rather than
        // throwing.
        ImageView imageview = (ImageView) findViewById(viewId);
		if (imageview != null) 
		{
			imageview.setImageResource(resId);
		}
	}
    
	/**
	 * Returns a single space for a null name or negative maxLen. The name comes back unchanged
	 * when maxLen is 0 or at least its length. Otherwise the result is the first maxLen chars plus
	 * "...", so "ABCDEFGHIJKLMNOP" with 14 gives "ABCDEFGHIJKLMN...".
	 */
	static  String getSubName(String oldName, int maxLen) 
	  {  
		  String newName;
		  if (oldName==null||maxLen<0)
			  return  new String(" ");

		  if (maxLen==0||maxLen>=oldName.length()) 
		  {
			  return oldName;// 不需要被裁减
		  }

		  newName = oldName.substring(0, maxLen);
		  newName += "...";

		  return newName;
	  }
    
    /**
	 * function:shorten device name; if it contains '-', keep the part before it and append " TV"
	 * 
	 * @param devicename
	 */
	public static String ReNameDevice(String devicename)
	{
		// A null name is returned as null before any string work.
		if (null == devicename) {
			return devicename;
		}

		String newName;
	    int iidex = devicename.indexOf("-");
	    
	    newName = getSubName(devicename, 14);
	   
	    // When a '-' is present, the truncated name is discarded. The result is the untruncated
	    // text before the first '-' plus " TV": "Bedroom-55" gives "Bedroom TV" and "-x" gives "
	    // TV". Without a '-', names longer than 14 chars are cut to 14 plus "...".
	    if (iidex >= 0) 
	    {
			newName = devicename.substring(0, iidex);
			newName += " TV";
		}
	    
	    return newName;
	}
}
