/*
 * Shows the main event feed in a pull-to-refresh list, with live search, a right-hand side menu,
 * and a hand-off to ResetActivity when opened from a reset link. Event lists and paging flags live
 * in the static Data store, which this screen reads and writes. The public methods updateListView,
 * handleGetMoreEvents and UpdateScrollViewPosition redraw the list from that store.
 * Data.isSearching, Data.hasMoreEvents and Data.downloadingEvents together decide when another
 * page is fetched. The scroll path and the after-update path both fetch only when the feed holds
 * at least a full page, more events remain, no download is running and no search is active.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.meetsfeed.api.GetEventCategoriesHandler;
import com.app.meetsfeed.api.GetEventStatusesHandler;
import com.app.meetsfeed.api.GetInitEventsHandler;
import com.app.meetsfeed.api.GetMoreEventsHandler;
import com.app.meetsfeed.api.SearchHandler;
import com.app.meetsfeed.database.Data;
import com.app.meetsfeed.object.Event;
import com.app.meetsfeed.object.User;
import com.app.meetsfeed.ui.SideMenu;
import com.app.meetsfeed.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    Toast backtoast;
    public static int event_count;
    private SwipeRefreshLayout home_refresh_layout;
    private ListView homeListView;
    private TextView top_title, home_pull_textview;
    private ImageButton top_option;
    private ProgressBar top_progressbar;
    private EditText home_search_edittext;
    private ImageView home_search_cross;
    private Button home_search_cancel;


    /**
     * Last preLastItem value passed to UpdateScrollViewPosition; it is compared so that the same
     * value is not handled twice.
     */
    private int preLast = 0;
    private static boolean USER_IS_GOING_TO_EXIT = false;
    /**
     * Stays null until the first updateListView call, which creates it; later calls reuse it and
     * swap its data.
     */
    private CommonListAdapter adapter = null;
    List<Map<String, Event>> todayEvents;
    List<Map<String, Event>> upcomingEvents;
    private SideMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        USER_IS_GOING_TO_EXIT = true;

        // activate reset_password
        Uri data = getIntent().getData();

        // Reset-link handling: only a link with the checked scheme and host, and a path of the
        // form key/<value>, is acted on.
        if (data != null) {
            if (data.getScheme().equals("http") && data.getHost().equals("meetsfeed")) {
                List<String> params = data.getPathSegments();
                // An empty path gives "", so nothing matches; segments [key, abc] would store
                // "abc" as the reset key.
                String first_segment = params.isEmpty() ? "" : params.get(0);

                if (first_segment.equals("key") && params.size() > 1) {
                    String reset_key = params.get(1);
                    Data.reset_key = reset_key;
                    Log.d("reset key", reset_key);
                    // ResetActivity opens on top, but this method still goes on to build the feed
                    // underneath.
                    Intent intent = new Intent(this, ResetActivity.class);
                    startActivity(intent);
                }
            }
        }

        setContentView(R.layout.activity_main);

        top_progressbar = (ProgressBar) findViewById(R.id.top_progressbar);
        top_title = (TextView) findViewById(R.id.top_title);
        top_option = (ImageButton) findViewById(R.id.top_option);


        event_count = Util.event_display_limit;

        home_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.home_refresh_layout);
        homeListView = (ListView) findViewById(R.id.home_listView);
        home_pull_textview = (TextView) findViewById(R.id.home_pull_textview);

        home_search_edittext = (EditText) findViewById(R.id.home_search_edittext);
        home_search_cross = (ImageView) findViewById(R.id.home_search_cross);
        home_search_cancel = (Button) findViewById(R.id.home_search_cancel);


        home_refresh_layout.setOnRefreshListener(this);
        home_refresh_layout.setColorScheme(R.color.holo_blue_bright,
                R.color.holo_blue_bright,
                R.color.holo_blue_bright,
                R.color.holo_blue_bright);
        Log.d("token", User.getToken(this));

        mSlidingMenu = new SideMenu(this);
        mSlidingMenu.setRightBehindContentView(R.layout.sidemenu);

        home_search_edittext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                home_search_cancel.setVisibility(View.VISIBLE);
                // Returning false lets the EditText still handle the touch itself, for focus and
                // the cursor.
                return false;
            }

        });

        home_search_edittext.addTextChangedListener(new TextWatcher() {
            // Replaced on every non-empty edit, because a cancelled Timer cannot schedule new
            // tasks.
            private Timer timer = new Timer();
            // Set in beforeTextChanged to whether the text was empty before the current edit.
            private boolean wasEmpty = false;

            public void afterTextChanged(final Editable edit) {

                if (edit.toString().length() != 0) {
                    Data.isSearching = true;
                    home_search_cross.setVisibility(View.VISIBLE);
                    // search only after typing pauses for half a second
                    timer.cancel();
                    // Typing "a" then "b" 100 ms apart cancels the first task, so only one search
                    // runs for "ab", 500 ms after the last key.
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's background thread, so the
                                    // views and the handler are reached through the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Util.hasInternetConnection(MainActivity.this)) {
                                                // The Editable is live, so this reads the text as it
                                                // is when the timer fires; if it was cleared
                                                // meanwhile, no search starts.
                                                if (edit.toString().length() != 0) {
                                                    SearchHandler handler = new SearchHandler(MainActivity.this, top_progressbar, edit.toString());
                                                    handler.execute();
                                                }
                                            }
                                        }
                                    });
                                }
                            },
                            500
                    );
                } else {
                    Data.isSearching = false;
                    home_search_cross.setVisibility(View.GONE);

                    // The feed is reloaded only when the text goes from non-empty to empty, as
                    // when a search is cleared; an edit that leaves empty text empty does not
                    // refetch.
                    if (wasEmpty == false) {
                        if (Util.hasInternetConnection(MainActivity.this)) {
                            GetInitEventsHandler handler = new GetInitEventsHandler(MainActivity.this);
                            handler.execute();
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (s.toString().length() == 0) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });


        // Data is static and can outlive this activity, so the screen always starts in feed mode,
        // not search mode.
        Data.isSearching = false;

        setContent();
        applyOnClickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open side menu so it is not still showing when the user comes back.
        if (mSlidingMenu.isClosed() == false) {
            mSlidingMenu.closeRightSide();
        }
    }

    public void setContent() {
        top_title.setText("Events");

        if (Util.hasInternetConnection(this)) {

            // Resets paging so that scrolling may fetch more pages after this first load.
            Data.hasMoreEvents = true;
            GetInitEventsHandler handler = new GetInitEventsHandler(this);
            handler.execute();
            // Categories and statuses are fetched only here, not on pull-to-refresh.
            new GetEventCategoriesHandler(this).execute();
            new GetEventStatusesHandler(this).execute();
        }
    }

    public void applyOnClickListener() {
        top_option.setOnClickListener(this);

        home_search_cross.setOnClickListener(this);
        home_search_cancel.setOnClickListener(this);

        homeListView.setOnScrollListener(this);
    }

    public void updateListView(boolean isSearch) {
        ArrayList<Event> temp_list;

        // Search results and the main feed share one adapter; the flag picks which list it shows.
        if (isSearch) {
            temp_list = Data.search_events;
        } else {
            temp_list = Data.main_events_list;
        }

        if (adapter == null) {

            adapter = new CommonListAdapter(MainActivity.this, temp_list, false);
            homeListView.setAdapter(adapter);
        } else {
            adapter.updateListDataAndRefresh(temp_list);

            Log.d("listview count info", "last visible: " + homeListView.getLastVisiblePosition() + ", getCount: " + homeListView.getAdapter().getCount());
            // After new data, the list may already sit at its last row; no scroll event follows
            // then, so the load-more check is repeated here.
            if (Data.main_events_list.size() >= Util.event_display_limit) {

                // flow of triggering load more events manually
                if (homeListView.getLastVisiblePosition() == homeListView.getAdapter().getCount() - 1 &&
                        Data.hasMoreEvents == true &&
                        Data.downloadingEvents == false &&
                        Data.isSearching == false) {

                    // Queued on the list's message queue, so it runs after the current update has
                    // finished.
                    homeListView.post(new Runnable() {
                        @Override
                        public void run() {

                            if (Util.hasInternetConnection(MainActivity.this)) {

                                // Set before the request starts, so neither this path nor onScroll
                                // starts a second download while it is set.
                                Data.downloadingEvents = true;
                                GetMoreEventsHandler handler = new GetMoreEventsHandler(MainActivity.this, top_progressbar, Util.getMainListLastDate());
                                handler.execute();
                            }
                        }
                    });
                }
            }
        }

        // Ends the pull-to-refresh spinner if onRefresh started it.
        home_pull_textview.setVisibility(View.VISIBLE);

        if (home_refresh_layout.isRefreshing()) {
            home_refresh_layout.setRefreshing(false);
        }
    }

    public void handleGetMoreEvents(ArrayList<Event> events) {
        // Needs the adapter that updateListView creates; it starts null.
        adapter.add(events);

        adapter.notifyDataSetChanged();
    }

    public void UpdateScrollViewPosition(final int scrollto, int preLastItem) {
        Log.d("scrollto", scrollto + "");
        Log.d("preLastItem", preLastItem + "");
        // Waits 500 ms before moving the selection, then jumps to row scrollto.
        homeListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeListView.setSelection(scrollto);
            }
        }, 500);

        if (preLast != preLastItem) { //to avoid multiple calls for last item
            Log.d("Last", "Last");
            preLast = preLastItem;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_option:
                mSlidingMenu.toggleRightDrawer();
                break;
            case R.id.home_search_cross:
                Data.isSearching = false;
                // Clearing the text fires the TextWatcher's empty branch, which reloads the feed.
                home_search_edittext.setText("");
                break;
            case R.id.home_search_cancel:

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only hides the keyboard and the cancel button; the search text stays.
                imm.hideSoftInputFromWindow(home_search_edittext.getWindowToken(), 0);
                home_search_cancel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row: first row 15 with 5 visible gives 20.
        final int preLastItem = firstVisibleItem + visibleItemCount;

        // This block only writes log lines; it changes no state.
        if (preLastItem == Data.events.size() - 1) {
            if (totalItemCount >= Util.event_display_limit) {
                Log.d("totalItemCount >= 20", "true");
            }
            if (preLastItem == Data.main_events_list.size() - 1) {
                Log.d("preLastItem == Data.events.size()-1", "true");
            }
            if (Data.hasMoreEvents) {
                Log.d("Data.hasMoreEvents", "true");
            }
            if (Data.downloadingEvents) {
                Log.d("Data.downloadingEvents", "true");
            }
        }


        if (Data.main_events_list.size() >= Util.event_display_limit) {

            // flow of loading more events by scrolling events
            if (view.getLastVisiblePosition() == view.getCount() - 1 &&
                    Data.hasMoreEvents == true &&
                    Data.downloadingEvents == false &&
                    Data.isSearching == false) {

                if (Data.main_events_list.size() != 0) {
                    for (int i = 0; i < Data.main_events_list.size(); i++) {
                        Log.d("event from", Data.main_events_list.get(i).getFromDate());
                    }
                }

                if (Util.hasInternetConnection(this)) {
                    // Guards against repeated onScroll calls starting duplicate page requests
                    // while one is pending.
                    Data.downloadingEvents = true;
                    GetMoreEventsHandler handler = new GetMoreEventsHandler(this, top_progressbar, Util.getMainListLastDate());
                    handler.execute();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    @Override
    public void onRefresh() {

        if (Util.hasInternetConnection(this)) {
            Data.hasMoreEvents = true;
            GetInitEventsHandler handler = new GetInitEventsHandler(this);
            handler.execute();
        } else {
            // Offline, no request is started, so the spinner is stopped here; nothing else in this
            // class would clear it.
            if (home_refresh_layout.isRefreshing()) {
                home_refresh_layout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen, finishes this activity and ends the whole
        // process with System.exit.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }

}
