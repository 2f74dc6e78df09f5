package com.drataro.mtvstreaming;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/**
 * Starts the app as Android would, against the stand-in box saved as the user's box:
 * mvn -B test -Dtest=StartApp
 */
public class StartApp extends BoxTest {

	@Test
	public void launch() throws Exception {
		saveBox();
		open(new Intent(app, MainActivity.class));
		// A first launch shows the terms, and agreeing starts the next screen, which the following
		// step opens.
		click(follow(legalStatement.class), R.id.agree);
		open(next());
		PixelMagicList list = follow(PixelMagicList.class);
		ListView boxes = list.findViewById(R.id.pixelmagiclist);
		for (int i = 0; i < boxes.getAdapter().getCount(); i++)
			System.out.println("Box: " + text(row(boxes, i), R.id.box_name));
		// Prints the URI the video view was given.
		VideoPlayerNoCtl player = play(list);
		System.out.println("Playing: " + shadowOf(PlayTest.video(player)).getVideoURIString());
	}
}
