/*
 * Loads the home feed on a background task and builds a HomeFeeds for each post, with that
 * author's cover. It then fills the static pager with one inflated page per post and schedules the
 * repeating poll alarm, whose receiver calls loadFeed again. The static facebookFeeds and adapter
 * hold the same posts in the same order, so one position indexes both, and the page actions below
 * need a finished load. Each of those actions runs one GraphTask and writes the answer into the
 * page at its position on the main thread.
 */
package com.facebook.home.aliaswow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.home.aliaswow.updateservice.PollReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * The start: loads the user's home feed from the Graph and shows each post as a page. The adapter
 * calls the instance members on a Launcher of its own, so they work from the static state and the
 * context they are given.
 */
public class Launcher extends FragmentActivity
{
	public static SharedPreferences alias_sp;
	public static ArrayList<HomeFeeds> facebookFeeds = new ArrayList<HomeFeeds>();
	public static ViewPager mainpager;
	static MainPagerAdapter adapter;
	/**
	 * The base must end with a slash, because every request appends its path directly after it.
	 */
	static String graph = "";
	static String access_token = "";
	private static String TAG = "Launcher";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		alias_sp = getSharedPreferences("alias_sp", MODE_PRIVATE);
		// Settings: the Graph's base URL and the user's access token.
		graph = alias_sp.getString("graph", "https://graph.facebook.com/");
		access_token = alias_sp.getString("access_token", "");
		// Universal Image Loader will not display anything before init, so this runs before the
		// layout is set and the feed is loaded.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		setContentView(R.layout.launcher);
		// The pager is stored before loadFeed is called, because loadFeed's onPostExecute reads it
		// for the context and the adapter.
		mainpager = (ViewPager) findViewById(R.id.mainpager);
		// The rating dialog keeps showing until an answer stores true under "rateapp"; a missing
		// key counts as false.
		if (!alias_sp.getBoolean("rateapp", false))
			new MyDialogFragment().show(getSupportFragmentManager(), "rateapp");
		loadFeed();
	}

	/**
	 * Fetches me/home, then builds one page a post on the pager and sets the polling alarm.
	 */
	public static void loadFeed()
	{
		new AsyncTask<Void, Void, ArrayList<HomeFeeds>>()
		{
			@Override
			protected ArrayList<HomeFeeds> doInBackground(Void... params)
			{
				try
				{
					// The feed is passed on as a String before coverOf makes more connect calls,
					// so parsing does not depend on MyMethods.result after this point.
					if (MyMethods.connect(graph + "me/home?access_token=" + access_token))
						return parseFeeds(MyMethods.result);
				}
				catch (JSONException e)
				{
					Log.i(TAG, "Feed not understood: " + MyMethods.result);
				}
				// A failed connection or an unreadable answer gives null, and the pages already
				// shown then stay as they were.
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<HomeFeeds> feeds)
			{
				if (feeds == null)
					return;
				Context context = mainpager.getContext();
				// The list is replaced before the adapter is built, so the page actions see the
				// posts that match the new pages.
				facebookFeeds = feeds;
				adapter = new MainPagerAdapter(context, feeds, access_token);
				for (int i = 0; i < feeds.size(); i++)
					adapter.addView(LayoutInflater.from(context).inflate(R.layout.facebook_page_view, mainpager, false));
				mainpager.setAdapter(adapter);
				// This runs after every successful load, so the alarm is set again each time the
				// alarm itself reloads the feed.
				PollReceiver.SetAlarm(context);
			}
		}.execute();
	}

	/**
	 * Reads a me/home answer, fetching each author's cover once, since the feed does not hold it.
	 */
	static ArrayList<HomeFeeds> parseFeeds(String json) throws JSONException
	{
		// A body without a "data" array throws here; doInBackground logs it and returns null.
		JSONArray data = new JSONObject(json).getJSONArray("data");
		ArrayList<HomeFeeds> feeds = new ArrayList<HomeFeeds>();
		// Covers are cached by author id, so four posts by two authors cost two cover requests.
		// Posts without an author share one key.
		HashMap<String, String> covers = new HashMap<String, String>();
		for (int i = 0; i < data.length(); i++)
		{
			JSONObject post = data.getJSONObject(i);
			JSONObject from = post.optJSONObject("from");
			String userId = from == null ? "" : from.optString("id");
			if (!covers.containsKey(userId))
				covers.put(userId, coverOf(userId));
			feeds.add(new HomeFeeds(post, graph, covers.get(userId)));
		}
		return feeds;
	}

	/** The user's cover link, "" when the user has none. */
	private static String coverOf(String userId) throws JSONException
	{
		// A failed request counts as no cover. A body that is not JSON throws, which ends the
		// whole parse.
		if (!MyMethods.connect(graph + userId + "?fields=cover&access_token=" + access_token))
			return "";
		JSONObject cover = new JSONObject(MyMethods.result).optJSONObject("cover");
		return cover == null ? "" : cover.optString("source");
	}

	/**
	 * Parses the Graph's times, such as "2026-12-14T09:30:00+0000". Null when it is not one.
	 */
	public static Date GetLocalDateStringFromUTCString(String utc)
	{
		try
		{
			// The Z pattern accepts offsets such as +0100, so 09:30 at +0100 parses to the instant
			// 08:30 UTC. A new formatter is made on each call, so no formatter is shared between
			// threads.
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(utc);
		}
		catch (ParseException e)
		{
			Log.i(TAG, "Time not understood: " + utc);
			return null;
		}
	}

	/**
	 * A box blur of `radius` pixels on each side, along the rows and then the columns, from `in`
	 * into the mutable `out` of the same size. Pixels past the edges repeat the edge.
	 */
	public static void functionToBlur(Bitmap in, Bitmap out, int radius)
	{
		int width = in.getWidth(), height = in.getHeight();
		int[] pixels = new int[width * height];
		int[] rows = new int[width * height];
		in.getPixels(pixels, 0, width, 0, 0, width, height);
		// The row pass has height lines, each starting width apart, with width pixels side by
		// side. The column pass has width lines, each starting one apart, with height pixels
		// spaced width apart; it reads rows and writes back into pixels.
		blurLines(pixels, rows, height, width, width, 1, radius);
		blurLines(rows, pixels, width, 1, height, width, radius);
		out.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * Each pixel of each line is averaged with radius pixels on each side, with the index clamped
	 * to the line. Every window therefore holds 2*radius+1 samples, and the divisor is fixed.
	 */
	private static void blurLines(int[] in, int[] out, int lines, int lineStep, int length, int step, int radius)
	{
		int count = 2 * radius + 1;
		for (int line = 0; line < lines; line++)
		{
			int start = line * lineStep;
			for (int i = 0; i < length; i++)
			{
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = i - radius; k <= i + radius; k++)
				{
					int pixel = in[start + Math.min(length - 1, Math.max(0, k)) * step];
					a += pixel >>> 24;
					r += (pixel >> 16) & 0xff;
					g += (pixel >> 8) & 0xff;
					b += pixel & 0xff;
				}
				// Each channel is divided on its own with integer division: with radius 1, one
				// white pixel among three gives 255/3 = 85.
				out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
			}
		}
	}

	/**
	 * Slowly zooms the view in, beside any view animation that it runs.
	 */
	public void myZoom(ImageView view)
	{
		// Scales the view to 120 percent over 20 seconds.
		view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(20000);
	}

	/**
	 * Shows the post's like total and the like image on the page at position. If the summary is
	 * missing, GraphTask logs it and the text stays as it was.
	 */
	public void getLikeCount(String id, Context context, final int position)
	{
		new GraphTask()
		{
			@Override
			void done(String result) throws JSONException
			{
				// The image comes from the post's stored like flag, not from the count answer.
				View page = adapter.getView(position);
				((TextView) page.findViewById(R.id.txt_noOfLike)).setText(String.valueOf(totalCount(result)));
				((ImageView) page.findViewById(R.id.img_like)).setImageResource(
						facebookFeeds.get(position).isUser_Likes() ? R.drawable.like_liked : R.drawable.like_new);
			}
		}.execute(graph + id + "/likes?summary=true&access_token=" + access_token);
	}

	public void getCommentCounts(String id, Context context, final int position)
	{
		new GraphTask()
		{
			@Override
			void done(String result) throws JSONException
			{
				((TextView) adapter.getView(position).findViewById(R.id.txt_noOfComment)).setText(String.valueOf(totalCount(result)));
			}
		}.execute(graph + id + "/comments?summary=true&access_token=" + access_token);
	}

	public void likeThisPost(String id, Context context, int position)
	{
		setLike(id, context, position, true);
	}

	public void unLikeThisPost(String id, Context context, int position)
	{
		setLike(id, context, position, false);
	}

	/**
	 * The Graph answers "true" when the like is made or deleted; the count is then fetched again.
	 */
	private void setLike(final String id, final Context context, final int position, final boolean like)
	{
		new GraphTask()
		{
			@Override
			void done(String result)
			{
				// The answer is trimmed, so surrounding whitespace still reads as true; any other
				// answer changes nothing.
				if (!result.trim().equals("true"))
					return;
				// The flag is stored before the count is fetched again, so getLikeCount picks the
				// image for the new state.
				facebookFeeds.get(position).setUser_Likes(like);
				getLikeCount(id, context, position);
			}
		}.execute(graph + id + "/likes?method=" + (like ? "post" : "delete") + "&access_token=" + access_token);
	}

	/**
	 * Opens the comment view over the pages, then fills it with the comments of the post at
	 * `position` of the feed.
	 */
	public void showCommentView(Context context, String position, String access_token)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View commentView = inflater.inflate(R.layout.comment_view, null);
		((Activity) context).addContentView(commentView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Close removes this view from whatever holds it, so each open adds a new comment view and
		// each close removes its own.
		commentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ViewGroup) commentView.getParent()).removeView(commentView);
			}
		});
		final LinearLayout list = (LinearLayout) commentView.findViewById(R.id.l_listview_comment);
		// The access_token parameter hides the static field, so this request uses the caller's
		// token. position must be a decimal index into facebookFeeds.
		new GraphTask()
		{
			@Override
			void done(String result) throws JSONException
			{
				// A comment without a "from" object throws; GraphTask logs it, and the rows added
				// before it stay.
				JSONArray data = new JSONObject(result).getJSONArray("data");
				PrettyTime prettyTime = new PrettyTime();
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject comment = data.getJSONObject(i);
					View row = inflater.inflate(R.layout.comment_raw, list, false);
					((TextView) row.findViewById(R.id.txt_From_Name)).setText(comment.getJSONObject("from").optString("name"));
					((TextView) row.findViewById(R.id.txt_message)).setText(comment.optString("message"));
					((TextView) row.findViewById(R.id.txt_time)).setText(
							prettyTime.format(GetLocalDateStringFromUTCString(comment.optString("created_time"))));
					list.addView(row);
				}
			}
		}.execute(graph + facebookFeeds.get(Integer.parseInt(position)).getId() + "/comments?access_token=" + access_token);
	}

	private static int totalCount(String result) throws JSONException
	{
		// Throws when "summary" or its total_count is missing, and the count is then never shown.
		return new JSONObject(result).getJSONObject("summary").getInt("total_count");
	}

	/**
	 * One Graph call through MyMethods.connect off the main thread; `done` gets the answer on the
	 * main thread. Tasks run one at a time, so each reads the MyMethods.result of its own call.
	 */
	private static abstract class GraphTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... url)
		{
			// A failed connection gives null, and onPostExecute then skips done.
			return MyMethods.connect(url[0]) ? MyMethods.result : null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				if (result != null)
					done(result);
			}
			catch (JSONException e)
			{
				Log.i(TAG, "Graph answer not understood: " + result);
			}
		}

		abstract void done(String result) throws JSONException;
	}
}
