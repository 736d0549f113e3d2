/*
 * Checks the helpers against small inputs whose results can be worked out by hand, and checks
 * connect against a live GraphStub and against a port with no listener.
 */
package com.facebook.home.aliaswow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import graph.GraphStub;

import java.io.File;
import java.net.ServerSocket;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that the pages rest on: the blur, the round crop, the Graph's times and the
 * connection.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void blurAveragesEachPixelWithItsNeighboursAndRepeatsTheEdges()
	{
		Bitmap in = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		in.eraseColor(Color.BLACK);
		in.setPixel(2, 2, Color.WHITE);
		in.setPixel(0, 0, Color.WHITE);
		Bitmap out = in.copy(Bitmap.Config.ARGB_8888, true);
		Launcher.functionToBlur(in, out, 1);
		// With radius 1, the row pass gives the centre 255/3 = 85 and its column neighbours 0, so
		// the column pass gives 85/3 = 28. Pixel (3,3) likewise sees one white pixel in its 3 by 3
		// window.
		assertEquals(Color.rgb(28, 28, 28), out.getPixel(2, 2));
		assertEquals(Color.rgb(28, 28, 28), out.getPixel(3, 3));
		// Past the corner the white pixel repeats: 4 of the 9 averaged are white.
		assertEquals(Color.rgb(113, 113, 113), out.getPixel(0, 0));
		// Pixel (4,0) has neither white pixel within one step, so it stays black.
		assertEquals(Color.BLACK, out.getPixel(4, 0));
	}

	@Test
	public void roundedShapeIsTheCentredCircleOnATransparentSquare()
	{
		Bitmap in = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		in.eraseColor(Color.RED);
		in.setPixel(12, 10, Color.BLUE);
		Bitmap rounded = ImageHelper.getRoundedShape(in);
		assertEquals(20, rounded.getWidth());
		assertEquals(20, rounded.getHeight());
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
		assertEquals(Color.RED, rounded.getPixel(10, 10));
		// The 40 by 20 input becomes a 20 square shifted 10 to the left: output (10,10) reads red
		// input (20,10), and output (2,10) reads the blue pixel at (12,10).
		assertEquals(Color.BLUE, rounded.getPixel(2, 10));
	}

	@Test
	public void graphTimesParseWithTheirOffset()
	{
		assertEquals(Instant.parse("2026-12-14T09:30:00Z").toEpochMilli(),
				Launcher.GetLocalDateStringFromUTCString("2026-12-14T09:30:00+0000").getTime());
		// +0100 is one hour ahead of UTC, so 09:30 there is 08:30 UTC.
		assertEquals(Instant.parse("2026-12-14T08:30:00Z").toEpochMilli(),
				Launcher.GetLocalDateStringFromUTCString("2026-12-14T09:30:00+0100").getTime());
		assertNull(Launcher.GetLocalDateStringFromUTCString("yesterday"));
	}

	@Test
	public void connectGivesTheBodyOrFalseWhereNothingListens() throws Exception
	{
		GraphStub graph = new GraphStub(new File("stubs/feed.json"), Start.TOKEN);
		assertTrue(MyMethods.connect(graph.base() + "101?fields=cover&access_token=" + Start.TOKEN));
		assertTrue(MyMethods.result.contains("c101_n.png"));
		graph.stop();
		int closed;
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closed = socket.getLocalPort();
		}
		assertFalse(MyMethods.connect("http://127.0.0.1:" + closed + "/me/home"));
	}
}
