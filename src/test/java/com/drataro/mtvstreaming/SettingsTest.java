package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Box settings, renaming a box and the manual network. */
public class SettingsTest extends BoxTest {

	/** The stored row of the first box. */
	PixelMagicDB row() {
		PixelMagicDB db = new PixelMagicDB(app);
		db.getData(db.CheckAva(DataConstant.app.m_boxinfo.box.get(0).m_cpu));
		return db;
	}

	@Test
	public void settingsShowQualityAndNetworkAndYesStoresThemThenRefreshes() throws Exception {
		PixelMagicSettingMenu menu = settings(start());
		assertEquals("Living Room", text(menu, R.id.boxname));
		assertTrue(((CheckBox) menu.findViewById(R.id.checkbox3)).isChecked());
		assertEquals("127.0.0.1", text(menu, R.id.autoip));
		assertEquals(Integer.toString(box.port()), text(menu, R.id.autoport));
		assertEquals(app.getString(R.string.NORMAL_STRING), text(menu, R.id.error));

		((SeekBar) menu.findViewById(R.id.seekBar1)).setProgress(56);
		assertEquals("1.02Mbps", text(menu, R.id.qual_data));

		click(menu, R.id.yes);
		assertEquals("refresh", next().getStringExtra("mode"));
		PixelMagicDB db = row();
		assertEquals("56", db.getEachData(PixelMagicDB.streamquality));
		assertEquals("Living Room", db.getEachData(PixelMagicDB.mtvname));
		assertEquals("127.0.0.1", db.getEachData(PixelMagicDB.host));
	}

	@Test
	public void renamingABoxRefusesALongNameAndTheNewNameReachesTheBoxAndTheList() throws Exception {
		PixelMagicSettingMenu menu = settings(start());
		click(menu, R.id.edit_name);
		PixelMagicChangeName edit = follow(PixelMagicChangeName.class);
		EditText name = edit.findViewById(R.id.boxname);
		name.setText("0123456789abcdef0123456789abcdef");
		click(edit, R.id.yes);
		assertEquals(app.getString(R.string.LONG_NAME_STRING), ShadowToast.getTextOfLatestToast());
		name.setText("Den");
		click(edit, R.id.yes);
		menu = follow(PixelMagicSettingMenu.class);
		assertEquals("Den", text(menu, R.id.boxname));
		settle();
		click(menu, R.id.yes);
		open(next());
		PixelMagicList list = follow(PixelMagicList.class);
		assertEquals("Den", box.name);
		assertEquals("Den", text(row(list.findViewById(R.id.pixelmagiclist), 0), R.id.box_name));
	}

	@Test
	public void manualNetworkRefusesBadEntriesAndTheNextStartProbesTheStoredAddress() throws Exception {
		// A box found by the Wi-Fi broadcast, listed after the terms were agreed to
		app.getSharedPreferences("PixelMagicAgree", 0).edit().putLong("accept", 2).commit();
		discover("255.255.255.255");
		DataConstant.first_time = false;
		PixelMagicSettingMenu menu = settings(open(new Intent(app, PixelMagicList.class)));
		click(menu, R.id.checkbox3);
		settle();
		click(menu, R.id.edit_network);
		PixelMagicNetworkSetup setup = follow(PixelMagicNetworkSetup.class);
		EditText host = setup.findViewById(R.id.host);
		EditText port = setup.findViewById(R.id.port);
		host.setText("");
		click(setup, R.id.yes);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.EMPTY_IP_STRING)));
		host.setText("127.0.0.1");
		port.setText("65536");
		click(setup, R.id.yes);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.PORT_RANGE_STRING)));
		port.setText(Integer.toString(box.port()));
		click(setup, R.id.yes);

		menu = follow(PixelMagicSettingMenu.class);
		assertFalse(((CheckBox) menu.findViewById(R.id.checkbox3)).isChecked());
		settle();
		click(menu, R.id.yes);
		PixelMagicDB db = row();
		assertEquals("127.0.0.1", db.getEachData(PixelMagicDB.host));
		assertEquals(Integer.toString(box.port()), db.getEachData(PixelMagicDB.port));
		assertEquals("0", db.getEachData(PixelMagicDB.autonetwork));

		open(next());
		PixelMagicBox probed = DataConstant.app.m_search.get(0);
		assertEquals("127.0.0.1", probed.m_address);
		assertEquals(box.port(), probed.m_port);
		assertFalse(probed.m_autonetwork);
		follow(PixelMagicList.class);
		assertEquals(1, DataConstant.app.m_boxinfo.box.size());
	}
}
