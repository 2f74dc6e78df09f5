/*
 * Robolectric tests for the first-run path from MainActivity through legalStatement to
 * PixelMagicList, and for what the start screen shows when no box answers or the device has no
 * network. Each test drives activities through the BoxTest helpers in a fixed order: open an
 * intent, follow to the activity it started, click a view, then take the next started intent.
 * Agreeing to the terms in the first test is remembered, so a later MainActivity launch in that
 * test goes straight to the list.
 */
package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** First-run terms and finding the boxes. */
public class StartTest extends BoxTest {

	@Test
	public void firstLaunchShowsTermsAndAgreeingSkipsThemLater() throws Exception {
		// Without an "accept" extra, the launch must start legalStatement, and disagreeing must
		// finish it.
		open(new Intent(app, MainActivity.class));
		legalStatement legal = follow(legalStatement.class);
		String shown = text(legal, R.id.legal);
		assertTrue(shown.contains(legal.getString(R.string.disclaim)));
		assertTrue(shown.contains("Terms of use"));
		click(legal, R.id.disagree);
		assertTrue(legal.isFinishing());

		// The earlier legalStatement has finished, so a new one is opened directly; agreeing must
		// start an intent carrying "accept" = "1", which leads to the list.
		legal = open(new Intent(app, legalStatement.class));
		click(legal, R.id.agree);
		Intent agreed = next();
		assertEquals("1", agreed.getStringExtra("accept"));
		open(agreed);
		follow(PixelMagicList.class);

		// A later launch goes to the boxes, not to the terms
		open(new Intent(app, MainActivity.class));
		follow(PixelMagicList.class);
	}

	@Test
	public void findsTheSavedBoxAndListsIt() throws Exception {
		PixelMagicList list = start();
		ListView lv = list.findViewById(R.id.pixelmagiclist);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Living Room", text(row(lv, 0), R.id.box_name));
		// The start screen has finished but is not yet destroyed: it opens the list only once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noBoxAnsweringShowsTheDialogAndRetryRefreshes() throws Exception {
		// The "accept" = "1" extra skips the terms, and saveBox is not called here as StartApp
		// calls it, so the list must show the NO_MTV_STRING dialog, whose positive button starts
		// an intent with mode "refresh".
		open(new Intent(app, MainActivity.class).putExtra("accept", "1"));
		follow(PixelMagicList.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.NO_MTV_STRING), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("refresh", next().getStringExtra("mode"));
	}

	@Test
	public void noNetworkShowsTheToastThenCloses() throws Exception {
		// A null active network makes MainActivity show the network toast at once but close only
		// after run(6000), not before.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = open(new Intent(app, MainActivity.class).putExtra("accept", "1"));
		assertEquals(app.getString(R.string.NETWORK_ERROR_STRING), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		run(6000);
		assertTrue(main.isFinishing());
	}
}
