/*
 * SetAction wires each button to store its code as the activity result and close, so the caller
 * that started this screen for a result gets the code back. The codes 1 and 3 match the cases
 * MainMenu.menuaction acts on.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.my.nscreen.R;

/**
 * The Menu key's translucent menu. Its result is the menu action main runs: 1 for Connect setup,
 * 3 for Exit; dismissing it gives 0.
 */
public class translucentButton extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translucent_menu);
		SetAction(R.id.menu_connect, 1);
		SetAction(R.id.menu_exit, 3);
	}

	private void SetAction(int id, final int action)
	{
		findViewById(id).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(action);
				finish();
			}
		});
	}
}
