/*
 * Displays the link with MainPagerAdapter's static imageLoader and displayImageOptions. AppTest
 * expects a link that cannot load to leave the stub_image drawable.
 */
package com.facebook.home.aliaswow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture at the extra "link" full screen.
 */
public class PictureScreen extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_screen);
		MainPagerAdapter.imageLoader.displayImage(getIntent().getStringExtra("link"),
				(ImageView) findViewById(R.id.img_feed), MainPagerAdapter.displayImageOptions);
	}
}
