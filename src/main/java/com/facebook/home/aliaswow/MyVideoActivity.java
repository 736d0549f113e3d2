/*
 * Either forwards a YouTube link to MainPagerAdapter.watchYoutubeVideo and closes at once, or
 * plays the link in the layout's VideoView. A missing "video" extra counts as false.
 */
package com.facebook.home.aliaswow;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video at the extra "link". A YouTube link ("video" true) is handed to YouTube.
 */
public class MyVideoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myvideo);
		String link = getIntent().getStringExtra("link");
		if (getIntent().getBooleanExtra("video", false))
		{
			MainPagerAdapter.watchYoutubeVideo(link);
			finish();
		}
		else
		{
			VideoView video = (VideoView) findViewById(R.id.video);
			video.setVideoURI(Uri.parse(link));
			video.start();
		}
	}
}
