/*
 * Builds the remote-control screen. After the layout and status bar are set up, the skin fills a
 * list with one view per tab, and each view becomes a page of the rc_scroll ScrollLayout. Every
 * view in the content tree whose tag names a key is then wired to send that key through
 * main.m_conobj.
 */
package tcl.smart.share.rc_new;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.my.nscreen.R;
import com.ralsadex.multiscreen.interactive.improve.ScrollLayout;
import com.ralsadex.multiscreen.interactive.improve.main;

import java.util.ArrayList;
import java.util.List;

import tcl.smart.connectapi.IpMessageConst;
import tcl.smart.multskin.MultySkin;

/**
 * The remote control: the connected TV type's tabs, one page each, and the mouse keys. Each view
 * whose tag names a TCL_TRKEYCODE constant sends that key when clicked.
 */
public class RcNewMain extends MultySkin {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_main);
		main.AddConnectStatusBar(this, R.string.app_name_controller);
		main.fresh_connect_status(this);
		SkinAutoAdapterMouseKeyboard();
		List<View> tabs = new ArrayList<View>();
		SkinGetViewFromLayout(tabs);
		ScrollLayout pages = (ScrollLayout) findViewById(R.id.rc_scroll);
		for (View tab : tabs)
			pages.addView(tab);
		// Binding has to come after the pages are added, because BindKeys only reaches views
		// already inside the content view. Pages added later would get no click listeners.
		BindKeys(findViewById(android.R.id.content));
	}

	/**
	 * Walks the tree depth first and binds a group's children before the group itself. A tag such
	 * as "TR_KEY_VOL_UP" becomes the TCL_TRKEYCODE constant of exactly that name.
	 */
	private void BindKeys(View view)
	{
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				BindKeys(group.getChildAt(i));
		}
		if (!(view.getTag() instanceof String))
			return;
		// A tag that is not a String, or a string that names no constant (valueOf throws
		// IllegalArgumentException), leaves the view without a listener.
		final IpMessageConst.TCL_TRKEYCODE key;
		try {
			key = IpMessageConst.TCL_TRKEYCODE.valueOf((String) view.getTag());
		} catch (IllegalArgumentException e) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				main.m_conobj.SendKey(key);
			}
		});
	}
}
