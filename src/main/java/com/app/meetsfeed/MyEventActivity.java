/*
 * Lists the events the signed-in user is going to, with the shared side menu. When online,
 * setContent starts GetGoingEventsHandler with the stored user id. handleGetGoingEvents then shows
 * whatever is in Data.events_list at the moment it is called. Offline, no request is made and the
 * list stays empty.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.meetsfeed.api.GetGoingEventsHandler;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

public class MyEventActivity extends Activity implements View.OnClickListener {

    private TextView top_title;
    private ImageButton top_option;
    private ListView going_listview;
    private SideMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite);

        top_title = (TextView) findViewById(R.id.top_title);
        top_option = (ImageButton) findViewById(R.id.top_option);
        going_listview = (ListView) findViewById(R.id.favourite_listview);

        setContent();
        applyOnClickListener();

    }

    public void setContent() {
        top_title.setText("My Event");

        if (Util.hasInternetConnection(this)) {
            GetGoingEventsHandler handler = new GetGoingEventsHandler(this, User.getUserId(this));
            handler.execute();
        }

        mSlidingMenu = new SideMenu(this);
        mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

    }


    /**
     * Builds a new adapter on each call, in the mode the true flag selects, over the shared
     * Data.events_list instead of appending to an old one.
     */
    public void handleGetGoingEvents() {
        CommonListAdapter adapter = new CommonListAdapter(this, Data.events_list, true);
        going_listview.setAdapter(adapter);
    }

    public void applyOnClickListener() {
        top_option.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_option:
                mSlidingMenu.toggleRightDrawer();
                break;
            default:
                break;
        }
    }

}
