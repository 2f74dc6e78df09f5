package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The box list. */
public class ListTest extends BoxTest {

	@Test
	public void listStoresTheBoxPlaysItAfterFourSecondsAndRefreshProbesAgain() throws Exception {
		PixelMagicList list = start();
		String cpu = DataConstant.app.m_boxinfo.box.get(0).m_cpu;
		assertTrue(new PixelMagicDB(app).CheckAva(cpu) >= 0);

		run(3900);
		assertNull(shadowOf(app).getNextStartedActivity());
		run(200);
		Intent auto = next();
		assertEquals("play", auto.getStringExtra("mode"));
		assertEquals("0", auto.getStringExtra("idx"));

		box.name = "Den";
		run(2000);
		click(list, R.id.refresh);
		Intent refresh = next();
		assertEquals("refresh", refresh.getStringExtra("mode"));
		open(refresh);
		list = follow(PixelMagicList.class);
		assertEquals("Den", text(row(list.findViewById(R.id.pixelmagiclist), 0), R.id.box_name));
	}

	@Test
	public void boxThatCannotStreamGetsADialogAndTheInfoIconOpensItsSettings() throws Exception {
		box.canStream = false;
		PixelMagicList list = start();
		ListView lv = list.findViewById(R.id.pixelmagiclist);
		lv.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.START_STREAM_DISABLE_STRING),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		row(lv, 0).findViewById(R.id.info).performClick();
		Intent settings = next();
		assertEquals(PixelMagicSettingMenu.class.getName(), settings.getComponent().getClassName());
		assertEquals("0", settings.getStringExtra("idx"));
	}
}
