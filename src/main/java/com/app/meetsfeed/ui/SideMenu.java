/*
 * Builds a panel from a layout, adds it over the right three quarters of the activity's content,
 * and shows or hides it by changing its visibility. Each screen makes one SideMenu after
 * setContentView and must call setRightBehindContentView before the first toggle, because the
 * panel view is null until then. The login item also serves as log out: its text is refreshed each
 * time the panel opens, and a tap on it logs out when a token is present.
 */
package com.app.meetsfeed.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.meetsfeed.EventFilterListActivity;
import com.app.meetsfeed.FavouriteActivity;
import com.app.meetsfeed.LoginActivity;
import com.app.meetsfeed.MainActivity;
import com.app.meetsfeed.MyEventActivity;
import com.app.meetsfeed.R;
import com.app.meetsfeed.api.LogoutHandler;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.util.Util;

/**
 * The menu panel that slides over the right side of a screen. It starts closed; picking an item
 * closes it and opens that item's screen.
 */
public class SideMenu implements View.OnClickListener {

	private Activity activity;
	private View menu;

	public SideMenu(Activity activity) {
		this.activity = activity;
	}

	public void setRightBehindContentView(int layout) {
		menu = activity.getLayoutInflater().inflate(layout, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Util.getScreenWidth(activity) * 3 / 4, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		// below the 48dp top bar, so its top_option button stays there to close the menu
		params.topMargin = (int) (48 * activity.getResources().getDisplayMetrics().density);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(menu, params);
		menu.setVisibility(View.GONE);

		// Every id listed must exist in the inflated layout, because findViewById is used here
		// without a null check.
		int[] items = {R.id.sidemenu_events, R.id.sidemenu_today, R.id.sidemenu_upcoming, R.id.sidemenu_nextweek,
				R.id.sidemenu_favourite, R.id.sidemenu_myevent, R.id.sidemenu_login};
		for (int id : items) {
			menu.findViewById(id).setOnClickListener(this);
		}
	}

	public void toggleRightDrawer() {
		if (isClosed()) {
			((TextView) menu.findViewById(R.id.sidemenu_login)).setText(User.isLoggedIn(activity) ? "Log out" : "Log in");
			menu.setVisibility(View.VISIBLE);
		} else {
			closeRightSide();
		}
	}

	public boolean isClosed() {
		// The menu counts as closed before setRightBehindContentView has run.
		return menu == null || menu.getVisibility() != View.VISIBLE;
	}

	public void closeRightSide() {
		menu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The panel is hidden before acting, so it is already closed if this activity is shown
		// again.
		closeRightSide();
		int id = v.getId();
		// Logging out needs a connection. Offline, the tap only closes the panel and the user
		// stays logged in.
		if (id == R.id.sidemenu_login && User.isLoggedIn(activity)) {
			if (Util.hasInternetConnection(activity)) {
				new LogoutHandler(activity).execute();
			}
			return;
		}
		Intent intent;
		if (id == R.id.sidemenu_events) {
			intent = new Intent(activity, MainActivity.class);
		} else if (id == R.id.sidemenu_favourite) {
			intent = new Intent(activity, FavouriteActivity.class);
		} else if (id == R.id.sidemenu_myevent) {
			intent = new Intent(activity, MyEventActivity.class);
		} else if (id == R.id.sidemenu_login) {
			intent = new Intent(activity, LoginActivity.class);
		} else {
			// Any other item is one of the date filters: today and upcoming are matched by id, and
			// every remaining id becomes "next-week".
			intent = new Intent(activity, EventFilterListActivity.class);
			intent.putExtra("filter", id == R.id.sidemenu_today ? "today" : id == R.id.sidemenu_upcoming ? "upcoming" : "next-week");
		}
		activity.startActivity(intent);
	}
}
