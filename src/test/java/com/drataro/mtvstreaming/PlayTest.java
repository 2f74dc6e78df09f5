package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Playing a box, and the player. */
public class PlayTest extends BoxTest {

	static VideoView video(VideoPlayerNoCtl player) {
		return (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void playingABoxOpensThePlayerWithTheStreamAndLoadsTheLists() throws Exception {
		VideoPlayerNoCtl player = play(start());
		assertEquals("http://127.0.0.1:" + box.port() + "/live51.m3u8", shadowOf(video(player)).getVideoURIString());
		assertEquals(0, box.streamType);
		assertEquals(81, box.streamId);
		assertEquals("Jade", DataConstant.app.m_channelvideo.m_name[0]);
		assertEquals("External input", DataConstant.app.m_channelvideo.m_info[3]);
		assertEquals(3, DataConstant.app.m_channelvideo.m_videoInfo.size());
		assertTrue(DataConstant.m_playeron);
		assertEquals(81, DataConstant.channelid);
	}

	@Test
	public void streamingNotSupportedShowsTheToastAndTheChannelList() throws Exception {
		box.nackStart = true;
		tap(start());
		follow(PixelMagicChannelList.class);
		assertEquals(app.getString(R.string.START_STREAM_NOT_SUPPORT_STRING), ShadowToast.getTextOfLatestToast());
		assertEquals(10, DataConstant.extendtime);
	}

	@Test
	public void boxInStandbyIsPoweredUpByStreaming() throws Exception {
		box.standby = true;
		MainActivity main = tap(start());
		follow(VideoPlayerNoCtl.class);
		assertEquals(app.getString(R.string.POWER_UP_STRING), text(main, R.id.loading));
		assertFalse(box.standby);
	}

	@Test
	public void playerClosesOnStopPlayAndOpensTheChannelsRecordingsAndSettings() throws Exception {
		VideoPlayerNoCtl player = play(start());
		assertTrue(player.getActionBar().isShowing());
		video(player).performClick();
		assertEquals(PixelMagicChannelList.class.getName(), next().getComponent().getClassName());

		shadowOf(player).clickMenuItem(Menu.FIRST);
		assertEquals("rec", next().getStringExtra("mode"));

		shadowOf(player).clickMenuItem(Menu.FIRST + 1);
		Intent settings = next();
		assertEquals("1", settings.getStringExtra("resume"));
		assertEquals("0", settings.getStringExtra("idx"));

		// Settings opened from the player: Yes restarts play, and the player closes
		PixelMagicSettingMenu menu = open(settings);
		settle();
		click(menu, R.id.yes);
		Intent restart = next();
		assertEquals("play", restart.getStringExtra("mode"));
		assertEquals("173172", restart.getStringExtra("idx"));
		assertFalse(player.isFinishing());
		run(600);
		assertTrue(player.isFinishing());
		assertFalse(DataConstant.stop_play);
		run(10);
		assertFalse(DataConstant.m_playeron);
	}

	@Test
	public void powerOffPutsTheBoxInStandbyAndListsTheBoxesAgain() throws Exception {
		VideoPlayerNoCtl player = play(start());
		shadowOf(player).clickMenuItem(Menu.FIRST + 2);
		assertTrue(player.isFinishing());
		Intent off = next();
		assertEquals("poweroff", off.getStringExtra("mode"));
		MainActivity main = open(off);
		assertEquals(app.getString(R.string.STAND_BY_STRING), text(main, R.id.loading));
		PixelMagicList list = follow(PixelMagicList.class);
		assertTrue(box.standby);
		assertFalse(DataConstant.app.m_boxinfo.box.get(0).m_poweron);
		assertEquals("Living Room", text(row(list.findViewById(R.id.pixelmagiclist), 0), R.id.box_name));
	}
}
