/*
 * Refuses binding by returning null from onBind, so the service can only be started and stopped.
 */
package com.ralsadex.multiscreen.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service main starts on creation and stops when it pauses. No upgrade source, version or
 * server is known, so it does no work of its own.
 */
public class UpgradeService extends Service {

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
