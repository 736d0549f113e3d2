/*
 * The helpers drive Robolectric's main looper while the app's AsyncTasks run on real background
 * threads and the GraphStub answers over real sockets. launch writes the settings before building
 * Launcher, because onCreate reads them only once; it then waits for the adapter and for page 0's
 * counts. idleUntil and settle alternate simulated main-thread time with short real sleeps, so
 * background work can finish and post its results.
 */
package com.facebook.home.aliaswow;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import graph.GraphStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, under Robolectric as the host: starts the Graph stand-in with a feed file (-Dfeed,
 * else stubs/feed.json), puts its address and token into the app's settings, launches Launcher,
 * lets loading finish, then prints each page's name, time and message and writes the screen at
 * that page to target/screen-N.png. Run by the README's start command, not with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/** Stands in for the token that a login would give. */
	static final String TOKEN = "stand-in-token";

	@Test
	public void start() throws Exception
	{
		GraphStub graph = new GraphStub(new File(System.getProperty("feed", "stubs/feed.json")), TOKEN);
		Launcher launcher = launch(graph);
		for (int i = 0; i < Launcher.adapter.getCount(); i++)
		{
			Launcher.mainpager.setCurrentItem(i, false);
			showPage(i);
			// A second of settling gives the page's images time to load before the screenshot is
			// taken.
			settle(1000);
			System.out.println("Page " + i + ": " + text(i, R.id.txt_Name) + " | " + text(i, R.id.txt_time) + " | "
					+ text(i, R.id.txt_message) + " | likes " + text(i, R.id.txt_noOfLike) + ", comments " + text(i, R.id.txt_noOfComment));
			screen(launcher, "target/screen-" + i + ".png");
		}
		graph.stop();
	}

	/** Points the app's settings at the stand-in and starts Launcher, until page 0 is shown. */
	static Launcher launch(GraphStub graph)
	{
		// commit writes at once, so the settings are in place before onCreate reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("alias_sp", Context.MODE_PRIVATE).edit()
				.putString("graph", graph.base()).putString("access_token", TOKEN).commit();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// A pager with an adapter means loadFeed's onPostExecute has run.
		idleUntil(() -> Launcher.mainpager.getAdapter() != null);
		showPage(0);
		return launcher;
	}

	/** Waits until the page's counts have come, which come after its text. */
	static void showPage(int position)
	{
		// Empty count text means the page's GraphTasks have not answered yet.
		idleUntil(() -> !text(position, R.id.txt_noOfLike).isEmpty() && !text(position, R.id.txt_noOfComment).isEmpty());
	}

	static String text(int position, int id)
	{
		return text(Launcher.adapter.getView(position), id);
	}

	static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the main thread, with its clock, while background work goes on, until `done`. */
	static void idleUntil(BooleanSupplier done)
	{
		// After ten seconds of real time, the wait fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			settle(20);
		}
	}

	static void settle(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			// Advances the simulated clock by 50 ms, running due main-thread tasks and animations;
			// the 10 ms sleep gives real time to background threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		while (System.currentTimeMillis() < end);
	}

	static void screen(Launcher launcher, String file) throws Exception
	{
		View screen = launcher.getWindow().getDecorView();
		// Draws the window's decor view at its laid-out size; PNG is lossless, so the quality of
		// 100 is ignored.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
