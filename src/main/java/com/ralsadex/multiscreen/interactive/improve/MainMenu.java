/*
 * Turns a menu action code into a screen start or a broadcast, using the context given at
 * construction. The codes are the results translucentButton returns.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.content.Intent;

/**
 * The main screen's menu actions: 1 opens the connect screen, 3 exits the app through the exit
 * broadcast that main handles. Other codes do nothing.
 */
public class MainMenu
{
	private Context m_context;

	public MainMenu(Context context)
	{
		m_context = context;
	}

	public void menuaction(int action)
	{
		switch (action)
		{
		case 1:
			m_context.startActivity(new Intent(m_context, ConnectActivity.class));
			break;
		case 3:
			m_context.sendBroadcast(new Intent("tcl.intent.ACTION.exit"));
			break;
		default:
			break;
		}
	}
}
