/*
 * Each test gets a fresh GraphStub serving stubs/feed.json and a Launcher started by Start.launch,
 * which returns once page 0's counts are shown. The stub is stopped after each test. Pages are
 * reached through the static Launcher.adapter and mainpager, and every step that waits on a Graph
 * call polls with Start.idleUntil rather than sleeping for a fixed time.
 */
package com.facebook.home.aliaswow;

import static com.facebook.home.aliaswow.Start.idleUntil;
import static com.facebook.home.aliaswow.Start.launch;
import static com.facebook.home.aliaswow.Start.showPage;
import static com.facebook.home.aliaswow.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import graph.GraphStub;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each screen and action from the start, on the stand-in's default feed: a birthday wish to Ann
 * (2 likes, 2 comments), Ann's photo (liked by Ann, the user), Cid's place post and Bob's YouTube
 * video.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	private GraphStub graph;
	private Launcher launcher;

	@Before
	public void start() throws Exception
	{
		graph = new GraphStub(new File("stubs/feed.json"), Start.TOKEN);
		launcher = launch(graph);
	}

	@After
	public void stop()
	{
		graph.stop();
	}

	private View page(int position, int id)
	{
		return Launcher.adapter.getView(position).findViewById(id);
	}

	private static int resource(View imageView)
	{
		// Compares images by the drawable resource id they were created from, as read from
		// Robolectric's shadow.
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void feedShowsOnePagePerPostWithComposedText()
	{
		// Four posts in the feed give four pages.
		assertEquals(4, Launcher.adapter.getCount());
		assertEquals("Bob Roy", text(0, R.id.txt_Name));
		assertTrue(text(0, R.id.txt_time).endsWith("ago"));
		assertEquals("Bob Roy wishes a very happy Birthday to Ann Lee by saying Happy birthday Ann Lee! Have a great day.",
				text(0, R.id.txt_message));
		// Pages 1 and 2 are read only after the pager has moved to page 2 and that page's counts
		// have arrived.
		Launcher.mainpager.setCurrentItem(2, false);
		showPage(2);
		assertEquals("Sunset at the pier Ann Lee added a new photo.", text(1, R.id.txt_message));
		assertEquals("Cid Moe was at the market. Blue Cafe", text(2, R.id.txt_message));
	}

	@Test
	public void likeAndUnlikeChangeTheCountAndImage() throws Exception
	{
		assertEquals("2", text(0, R.id.txt_noOfLike));
		// The user has not liked post 0 but has liked post 1, so the two images differ before any
		// tap.
		assertEquals(R.drawable.like_new, resource(page(0, R.id.img_like)));
		assertEquals(R.drawable.like_liked, resource(page(1, R.id.img_like)));

		page(0, R.id.rel_like).performClick();
		// One tap likes post 0: the Graph answers true, the flag is stored, and the refetched
		// count is 2 + 1 = 3.
		idleUntil(() -> text(0, R.id.txt_noOfLike).equals("3"));
		assertEquals(R.drawable.like_liked, resource(page(0, R.id.img_like)));
		// Asks the GraphStub directly, so the like is checked where it is stored as well as on the
		// page.
		assertTrue(MyMethods.connect(graph.base() + "101_1/likes?summary=true&access_token=" + Start.TOKEN));
		assertTrue(MyMethods.result.contains("\"total_count\":3"));

		// The second tap waits until rel_like accepts clicks again.
		idleUntil(() -> page(0, R.id.rel_like).isClickable());
		page(0, R.id.rel_like).performClick();
		idleUntil(() -> text(0, R.id.txt_noOfLike).equals("2"));
		assertEquals(R.drawable.like_new, resource(page(0, R.id.img_like)));
	}

	@Test
	public void commentViewListsCommentsAndCancelsTheAlarm()
	{
		AlarmManager alarms = (AlarmManager) launcher.getSystemService(Context.ALARM_SERVICE);
		// Launcher's load has scheduled the poll alarm, and opening the comment view must leave
		// none scheduled.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals("2", text(0, R.id.txt_noOfComment));

		page(0, R.id.rel_comment).performClick();
		LinearLayout list = (LinearLayout) launcher.findViewById(R.id.l_listview_comment);
		// Post 0 has two comments, so the list gets one row for each.
		idleUntil(() -> list.getChildCount() == 2);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals("Ann Lee", Start.text(list.getChildAt(0), R.id.txt_From_Name));
		assertEquals("Thanks Bob!", Start.text(list.getChildAt(0), R.id.txt_message));
		assertTrue(Start.text(list.getChildAt(1), R.id.txt_time).endsWith("ago"));

		launcher.findViewById(R.id.btn_close).performClick();
		assertNull(launcher.findViewById(R.id.l_listview_comment));
	}

	@Test
	public void pagesShowBlurredCoverRoundPicturesAndMarkers()
	{
		Launcher.mainpager.setCurrentItem(2, false);
		showPage(2);
		// Waits for both images and for a transparent corner on the round picture, which shows
		// that the round crop has replaced the plain download.
		idleUntil(() -> bitmap(page(1, R.id.img_user_cover_pic)) != null && bitmap(page(1, R.id.img_cover_fb_user)) != null
				&& Color.alpha(bitmap(page(1, R.id.img_user_cover_pic)).getPixel(0, 0)) == 0);
		Bitmap picture = bitmap(page(1, R.id.img_user_cover_pic));
		assertEquals(picture.getWidth(), picture.getHeight());
		Bitmap cover = bitmap(page(1, R.id.img_cover_fb_user));
		assertNotEquals(0xFF1E88E5, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
		// Page 2 must hold the very object MainPagerAdapter.bitmap, not an equal copy.
		assertSame(MainPagerAdapter.bitmap, bitmap(page(2, R.id.img_user_cover_pic)));
		// The video marker is hidden on the photo page and shown on the video page.
		assertEquals(View.INVISIBLE, page(1, R.id.img_video_preview).getVisibility());
		Launcher.mainpager.setCurrentItem(3, false);
		showPage(3);
		assertEquals(View.VISIBLE, page(3, R.id.img_video_preview).getVisibility());
	}

	private static Bitmap bitmap(View imageView)
	{
		Drawable drawable = ((ImageView) imageView).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void pictureTapOpensThePictureScreen()
	{
		page(1, R.id.img_user_cover_pic).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The tap opens an activity whose "link" points at the GraphStub's images/p1_b.png.
		assertEquals(graph.base() + "images/p1_b.png", intent.getStringExtra("link"));
		ImageView picture = Robolectric.buildActivity(PictureScreen.class, intent).setup().get().findViewById(R.id.img_feed);
		// Waits until the full picture has loaded, 240 pixels wide.
		idleUntil(() -> bitmap(picture) != null && bitmap(picture).getWidth() == 240);

		intent.putExtra("link", graph.base() + "images/none_b.png");
		ImageView missing = Robolectric.buildActivity(PictureScreen.class, intent).setup().get().findViewById(R.id.img_feed);
		// A picture that cannot load leaves stub_image after half a second of settling.
		Start.settle(500);
		assertEquals(R.drawable.stub_image, resource(missing));
	}

	@Test
	public void videoTapPlaysOrHandsOverToYoutube()
	{
		Launcher.mainpager.setCurrentItem(3, false);
		showPage(3);
		page(3, R.id.img_user_cover_pic).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MyVideoActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(MyVideoActivity.class, intent).setup();
		// With a YouTube link, MyVideoActivity hands over during setup, and the next started
		// activity carries the YouTube data.
		assertEquals("vnd.youtube:abc123", shadowOf(launcher).getNextStartedActivity().getDataString());

		MainPagerAdapter.watchYoutubeVideo("http://www.youtube.com/watch?x=1");
		// This link is expected to end in the toast rather than in a started activity.
		assertEquals("sorry, this youtube video will not play here", ShadowToast.getTextOfLatestToast());

		String clip = graph.base() + "images/clip.mp4";
		// With "video" false, the clip plays in the activity's own VideoView.
		MyVideoActivity player = Robolectric.buildActivity(MyVideoActivity.class,
				new Intent().putExtra("link", clip).putExtra("video", false)).setup().get();
		VideoView video = player.findViewById(R.id.video);
		assertEquals(clip, shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void rateDialogStoresTheAnswer()
	{
		// This is the dialog from launch, shown because no answer was stored; the negative button
		// stores false.
		answer((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Launcher.alias_sp.getBoolean("rateapp", true));

		answer(showRateDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Launcher.alias_sp.getBoolean("rateapp", false));
		// The positive button stores true and opens the app's store page.
		assertEquals("market://details?id=com.facebook.home.aliaswow", shadowOf(launcher).getNextStartedActivity().getDataString());

		// From here on, Robolectric refuses intents that no activity handles, so opening the store
		// page fails: a toast appears and false is stored again.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		answer(showRateDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(Launcher.alias_sp.getBoolean("rateapp", true));
		assertEquals("Sorry, Playstore URL not found", ShadowToast.getTextOfLatestToast());

		Launcher.alias_sp.edit().putBoolean("rateapp", true).commit();
		// With true stored, a new Launcher shows no "rateapp" fragment; the wait lets its feed
		// load finish before the check.
		Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
		idleUntil(() -> Launcher.mainpager.getAdapter() != null);
		assertNull(again.getSupportFragmentManager().findFragmentByTag("rateapp"));
	}

	private AlertDialog showRateDialog()
	{
		// Idling lets the fragment show its dialog before the dialog is fetched.
		new MyDialogFragment().show(launcher.getSupportFragmentManager(), "again");
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void answer(AlertDialog dialog, int button)
	{
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Idling runs the work the click posts to the main looper before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmReloadsTheFeed()
	{
		MainPagerAdapter first = Launcher.adapter;
		// Delivers the alarm's broadcast by hand; because the pager exists, the receiver reloads
		// the feed.
		new com.facebook.home.aliaswow.updateservice.PollReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		// The reload counts as done once a new adapter exists and is the one set on the pager.
		idleUntil(() -> Launcher.adapter != first && Launcher.mainpager.getAdapter() == Launcher.adapter);
		assertEquals(4, Launcher.adapter.getCount());
	}
}
