/*
 * Builds and shows the dialog in one call from the values fixed at construction. The answer comes
 * back later as an empty message carrying the chosen code on the given handler, not as a return
 * value.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * A dialog with a title, a message and two buttons: OK sends the yes code to the handler,
 * Cancel the no code.
 */
public class alert
{
	private Context m_context;
	private Handler m_handler;
	private String m_title;
	private String m_message;
	private int m_yes;
	private int m_no;

	public alert(Context context, Handler handler, String title, String message, int yes, int no)
	{
		m_context = context;
		m_handler = handler;
		m_title = title;
		m_message = message;
		m_yes = yes;
		m_no = no;
	}

	public void show()
	{
		// Back presses and outside taps do not close the dialog, so it ends through one of the two
		// buttons, each of which sends its code.
		new AlertDialog.Builder(m_context)
			.setTitle(m_title)
			.setMessage(m_message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					m_handler.sendEmptyMessage(m_yes);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					m_handler.sendEmptyMessage(m_no);
				}
			})
			.show();
	}
}
