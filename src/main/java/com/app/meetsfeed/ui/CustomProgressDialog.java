package com.app.meetsfeed.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class CustomProgressDialog extends ProgressDialog {
	private final int DEFAULT_TIMEOUT = 15; 
	
	private int timeout;

	public CustomProgressDialog(Context context) {
		super(context);
		setTitle("Loading");
		setMessage("Please wait...");
	}
	
	public CustomProgressDialog(Context context, int timeout) {
		super(context);
		this.timeout = timeout;
	}
	
	public CustomProgressDialog(Context context, String type) {
		super(context);
		
		// A null type throws here. An unrecognised type leaves the title and message unset.
		if (type.equals("get")) {
			setTitle("Getting event listings");
			setMessage("Please wait...");
		}
		if (type.equals("more")) {
			setTitle("Getting more events");
			setMessage("Please wait...");
		}
	}

	public CustomProgressDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
	}

	/**
	 * The timeout is in seconds. A timeout of zero or less, including the unset value from
	 * constructors that take none, falls back to DEFAULT_TIMEOUT. The value is kept, so later calls
	 * reuse it.
	 */
	public void showWithTimeout() {
		if (timeout <= 0) {
			timeout = DEFAULT_TIMEOUT; 
		}
		
		show();

		// Created on the calling thread, so this must run on a thread with a Looper. The dismiss
		// is posted to that thread's queue.
		Handler closeHandler = new Handler();
		closeHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, timeout * 1000);
	}
}
