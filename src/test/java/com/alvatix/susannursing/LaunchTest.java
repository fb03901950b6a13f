/*
 * Drives the launcher, the guide pages and the home screen through AppDriver, each test starting
 * from server(), which reloads the seed data. Branches are chosen by writing preferences directly,
 * such as first_open and userid, before a screen is opened. Screens that pick their layout when
 * created are opened again after such a write.
 */
package com.alvatix.susannursing;

import static com.alvatix.susannursing.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.allthelucky.common.view.ImageIndicatorView;
import com.alvatix.susannursing.util.MySharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchShowsTheGuidePagesThenHome() {
		server();
		open(StartActivity.class);
		// next() follows the intent StartActivity fired, so with first_open unset this is the
		// guide; the guide is also expected to store "1", which makes later launches skip it.
		Activity first = next();
		assertTrue(first instanceof FirstActivity);
		assertEquals("1", MySharedPreference.get("first_open", "-1", first));
		ImageIndicatorView pages = first.findViewById(R.id.view);
		assertEquals(3, pages.getTotalCount());
		// The same tap is tried twice: on page 0 of 3 it must start nothing, and after
		// setCurrentItem(2), the last page, it must start MainActivity.
		pages.getChildAt(0).performClick();
		assertNull("the first page leads nowhere", started());
		pages.setCurrentItem(2);
		pages.getChildAt(0).performClick();
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void laterLaunchGoesStraightHome() {
		server();
		// Storing "1" before the launch is the only thing that separates this path from the
		// first-launch test above.
		MySharedPreference.save("first_open", "1", RuntimeEnvironment.getApplication());
		open(StartActivity.class);
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void homeShowsLoginOrTheNurseAndHerNoticeCount() {
		server();
		MainActivity home = open(MainActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.login).getVisibility());
		HorizontalScrollView menu = home.findViewById(R.id.id_menu);
		// closed is the menu's scroll offset before any tap; one tap must move it and a second
		// must bring back exactly this value.
		int closed = menu.getScrollX();
		click(home, R.id.id_item_btn);
		assertNotEquals(closed, menu.getScrollX());
		click(home, R.id.id_item_btn);
		assertEquals(closed, menu.getScrollX());

		// Writing userid stands in for a completed login, and MainActivity is opened again because
		// the first instance already chose the logged-out layout.
		MySharedPreference.save("userid", "1", home);
		MySharedPreference.save("name", "王丽华", home);
		home = open(MainActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.user).getVisibility());
		assertEquals("王丽华", ((TextView) home.findViewById(R.id.name)).getText().toString());
		TextView badge = home.findViewById(R.id.myMessageNum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		MySharedPreference.save("userid", "2", home);
		assertEquals("2", ((TextView) open(MainActivity.class).findViewById(R.id.myMessageNum)).getText().toString());
		// JsonObject.add replaces the existing notices member with an empty array, so this user
		// now has no notices and the badge must be hidden instead of showing 0.
		server().state().add("notices", new com.google.gson.JsonArray());
		assertEquals(View.GONE, open(MainActivity.class).findViewById(R.id.myMessageNum).getVisibility());
	}
}
