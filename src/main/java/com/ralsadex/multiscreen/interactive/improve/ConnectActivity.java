/*
 * Lets the user pick a TV. onCreate checks Wi-Fi, then runs the blocking search on a worker thread
 * and hands the result to ShowDevices on the UI thread through m_handler. A tap connects through
 * main's shared ConnectObj and closes the screen on success; on failure the screen stays open and
 * shows a toast.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.nscreen.R;

import java.util.ArrayList;
import java.util.List;

import tcl.smart.connectapi.ApolloService;

/**
 * Searches the Wi-Fi for TVs, lists them by name, and connects to the one tapped before going
 * back to the screen before.
 */
public class ConnectActivity extends Activity
{
	private List<ApolloService.DevConInfo> m_devs = new ArrayList<ApolloService.DevConInfo>();
	/**
	 * Created while the activity is constructed on the UI thread, so posts to it run there, where
	 * the views may be touched.
	 */
	private Handler m_handler = new Handler();
	private TextView m_tips;
	private ListView m_list;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);
		main.AddConnectStatusBar(this, R.string.connect_setup);
		main.fresh_connect_status(this);
		m_tips = (TextView) findViewById(R.id.connect_tips);
		m_list = (ListView) findViewById(R.id.dev_list);
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes m_devs because ShowDevices builds the adapter's names from that
				// same list, in the same order.
				if (main.m_conobj.ConnectDevice(m_devs.get(position)))
					finish();
				else
					Toast.makeText(ConnectActivity.this, R.string.tips_DisConnectTV, Toast.LENGTH_SHORT).show();
			}
		});
		// Without Wi-Fi the search never starts, and the list stays empty under the tip.
		if (!main.m_conobj.GetWifiTest())
		{
			ShowTips(R.string.No_WIFI);
			return;
		}
		// The search waits on the network for up to its reply timeout, so it runs off the UI
		// thread.
		new Thread()
		{
			public void run()
			{
				final List<ApolloService.DevConInfo> devs = main.m_conobj.SearchDevice();
				m_handler.post(new Runnable()
				{
					public void run()
					{
						ShowDevices(devs);
					}
				});
			}
		}.start();
	}

	private void ShowTips(int resid)
	{
		m_tips.setText(resid);
		m_tips.setVisibility(View.VISIBLE);
	}

	private void ShowDevices(List<ApolloService.DevConInfo> devs)
	{
		m_devs = devs;
		// An empty result still gets an empty adapter, so the tip shows over an empty list.
		if (devs.isEmpty())
			ShowTips(R.string.no_tv_found);
		List<String> names = new ArrayList<String>();
		for (ApolloService.DevConInfo dev : devs)
			names.add(dev.sDevName);
		m_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
