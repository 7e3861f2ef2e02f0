/*
 * Starts main with Wi-Fi pointed at this machine and prints the label of each home tile, the
 * status bar's module name with the connected TV's name, and the connection text. It asserts
 * nothing.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.widget.GridView;
import android.widget.TextView;

import com.my.nscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches main on Robolectric with its Wi-Fi on this machine and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Phone.wifi(true);
		main m = Robolectric.buildActivity(main.class).setup().get();
		GridView grid = (GridView) ((ScrollLayout) m.findViewById(R.id.scr)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("tile: " + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText)).getText());
		TextView name = (TextView) m.findViewById(R.id.connect_name);
		System.out.println("status bar: " + ((TextView) m.findViewById(R.id.mod_name)).getText()
				+ (name.getVisibility() == android.view.View.VISIBLE ? " | " + name.getText() : " | not connected"));
		System.out.println("connection: " + m.connect_text.getText());
	}
}
