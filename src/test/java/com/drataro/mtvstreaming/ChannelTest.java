package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The channel and recording lists, the recording details and renaming a recording. */
public class ChannelTest extends BoxTest {

	@Test
	public void channelsShowNamesInfosAndIconsAndATapPlaysTheChosenOne() throws Exception {
		VideoPlayerNoCtl player = play(start());
		PlayTest.video(player).performClick();
		PixelMagicChannelList channels = follow(PixelMagicChannelList.class);
		ListView lv = channels.findViewById(R.id.pixelmagic_channellist);
		assertEquals(4, lv.getAdapter().getCount());
		View jade = row(lv, 0);
		assertEquals("81   Jade", text(jade, R.id.channel_name));
		assertEquals("Evening News", text(jade, R.id.channel_details));
		assertEquals(R.drawable.tvb, icon(jade, R.id.icon));
		assertEquals(View.VISIBLE, jade.findViewById(R.id.channel_info).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.channel_info).getVisibility());
		assertEquals("1    now News", text(row(lv, 2), R.id.channel_name));
		assertEquals(R.drawable.now, icon(row(lv, 2), R.id.icon));
		assertEquals(R.drawable.input_1, icon(row(lv, 3), R.id.icon));

		EditText search = channels.findViewById(R.id.search);
		search.setText("jade");
		assertEquals(1, lv.getAdapter().getCount());
		// Other letters of the same length filter anew
		search.setText("news");
		assertEquals(2, lv.getAdapter().getCount());
		search.setText("nature");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		Intent play = next();
		assertEquals("173173", play.getStringExtra("idx"));
		open(play);
		VideoPlayerNoCtl next = follow(VideoPlayerNoCtl.class);
		assertEquals("http://127.0.0.1:" + box.port() + "/live1f.m3u8", shadowOf(PlayTest.video(next)).getVideoURIString());
		assertEquals(31, box.streamId);
		assertTrue(player.isFinishing());
	}

	@Test
	public void recordingsShowChannelLengthAndDateAndATapPlaysOne() throws Exception {
		PixelMagicChannelList recs = recordings();
		ListView lv = recs.findViewById(R.id.pixelmagic_channellist);
		assertEquals(3, lv.getAdapter().getCount());
		View news = row(lv, 0);
		assertEquals("Evening News", text(news, R.id.channel_name));
		assertEquals("Jade 1hr 2min 5sec 2025/12/12 Fri 12:00", text(news, R.id.channel_details));
		assertEquals("81:", text(news, R.id.channel_number));
		assertEquals(R.drawable.tvb, icon(news, R.id.icon));
		assertEquals("now News 0min 45sec 2025/12/14 Sun 12:00", text(row(lv, 2), R.id.channel_details));
		run(1000);
		assertEquals(app.getString(R.string.TOTAL_STRING) + " : 3", text(recs, R.id.totalnum));

		lv.performItemClick(null, 1, 1);
		open(next());
		follow(VideoPlayerNoCtl.class);
		assertEquals(1, box.streamType);
		assertEquals(0x01000002, box.streamId);
		assertTrue(DataConstant.rec_prog);
	}

	@Test
	public void detailsShowDescriptionSizeKeepUntilAndDisk() throws Exception {
		ListView lv = recordings().findViewById(R.id.pixelmagic_channellist);
		row(lv, 1).findViewById(R.id.channel_info).performClick();
		Intent details = next();
		settle();
		PixelMagicVideoDetails nature = open(details);
		assertEquals("Nature Hour", text(nature, R.id.videoname));
		assertEquals("31-RTHK 31", text(nature, R.id.rec_channel));
		assertEquals("2025/12/13 Sat 12:00", text(nature, R.id.rec_time));
		assertEquals("2026/12/13 Sun 12:00", text(nature, R.id.keep_program));
		assertEquals("30min 0sec", text(nature, R.id.rec_length));
		assertEquals("3.0G byte", text(nature, R.id.rec_size));
		assertEquals(app.getString(R.string.SYSTEM_HDD_STRING), text(nature, R.id.file_loc));
		assertEquals("Wild birds of the wetlands.", text(nature, R.id.rec_desc));

		PixelMagicVideoDetails news = open(new Intent(app, PixelMagicVideoDetails.class).putExtra("idx", "0"));
		assertEquals(app.getString(R.string.FOREVER_STRING), text(news, R.id.keep_program));
		assertEquals("1.512G byte", text(news, R.id.rec_size));
	}

	@Test
	public void renamingARecordingRefusesAnEmptyNameAndSendsTheNewOne() throws Exception {
		recordings();
		PixelMagicVideoDetails details = open(new Intent(app, PixelMagicVideoDetails.class).putExtra("idx", "0"));
		click(details, R.id.edit_video);
		PixelMagicChangeName edit = follow(PixelMagicChangeName.class);
		EditText name = edit.findViewById(R.id.boxname);
		assertEquals("Evening News", name.getText().toString());
		name.setText(" ");
		click(edit, R.id.yes);
		assertEquals(app.getString(R.string.EMPTY_NAME_STRING), ShadowToast.getTextOfLatestToast());
		name.setText("Late News");
		click(edit, R.id.yes);
		details = follow(PixelMagicVideoDetails.class);
		assertEquals("Late News", text(details, R.id.videoname));
		click(details, R.id.back);
		settle();
		assertEquals("Late News", box.recordings.get(0).name);
	}
}
