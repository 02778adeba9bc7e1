/*
 * Runs the app once against a seeded EventsServer to show and save what the feed looks like. It
 * reuses AppTestBase.fill, settle and rows but not its setup, so no static Data caches are
 * cleared, and the server is stopped only at the end.
 */
package com.app.meetsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.app.meetsfeed.api.APICallAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import eventsservice.EventsServer;

/**
 * Starts the app (not part of the test run: `mvn test -Dtest=StartApp`). The events service
 * stand-in is started with sample events, the app is started the way Android does (MyApplication,
 * then the launcher activity of the manifest), and the feed's rows are printed and its screen saved
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		EventsServer server = new EventsServer();
		server.start();
		AppTestBase.fill(server);
		APICallAddress.serverURL = server.url();
		System.out.println("Events service stand-in at " + server.url());

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Builds whatever activity the manifest's launcher intent names, using that intent, rather
		// than a fixed class.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Settles, waits a second of real time for delayed work, then settles again to drain what
		// that work queued.
		AppTestBase.settle();
		Thread.sleep(1000);
		AppTestBase.settle();

		System.out.println("Feed rows:");
		for (String row : AppTestBase.rows((ListView) activity.findViewById(R.id.home_listView))) {
			System.out.println("  " + row);
		}
		// NATIVE graphics mode makes drawing produce real pixels; the bitmap takes the decor
		// view's size as laid out by setup.
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/screen.png");
		server.stop();
	}
}
