/*
 * Reads the connected TV's name from main's shared ConnectObj and returns null if that object has
 * not been created yet.
 */
package com.ralsadex.multiscreen.interactive.improve;

import tcl.smart.connectapi.ApolloService;

public class SearchDeviceService
{
	/** The connected TV's name, or null when no TV is connected. */
	public static String GetDeviceName()
	{
		if (main.m_conobj == null || !main.m_conobj.GetDlnaConnectStatus())
			return null;
		ApolloService.DevConInfo info = main.m_conobj.GetConnectInfo();
		return info.sDevName;
	}
}
