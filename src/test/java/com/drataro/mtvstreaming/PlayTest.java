package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Playing a box, and the player. */
public class PlayTest extends BoxTest {

	@Test
	public void playingABoxOpensThePlayerWithTheStreamAndLoadsTheLists() throws Exception {
		VideoPlayerNoCtl player = play(start());
		VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:" + box.port() + "/live51.m3u8", shadowOf(video).getVideoURIString());
		assertEquals(0, box.streamType);
		assertEquals(81, box.streamId);
		assertEquals("Jade", DataConstant.app.m_channelvideo.m_name[0]);
		assertEquals("External input", DataConstant.app.m_channelvideo.m_info[3]);
		assertEquals(3, DataConstant.app.m_channelvideo.m_videoInfo.size());
		assertTrue(DataConstant.m_playeron);
	}
}
