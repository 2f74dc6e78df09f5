package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules that the jobs rest on. */
public class RulesTest extends BoxTest {

	@Test
	public void discoveryKeepsTheReplyAddressForTheBroadcastAndTheProbedOneOtherwise() throws Exception {
		PixelMagicBox found = discover("255.255.255.255");
		assertEquals("Living Room", found.m_name);
		assertEquals("127.0.0.1", found.m_address);
		assertEquals(box.port(), found.m_port);
		assertFalse(found.m_noedit);

		found = discover("localhost");
		assertEquals("localhost", found.m_address);
		assertEquals(23456, found.m_port);
		assertTrue(found.m_noedit);
	}

	@Test
	public void listRefreshesWhenTheWifiAddressChangedSinceTheStart() throws Exception {
		PixelMagicList list = start();
		// As a start on Wi-Fi leaves it, on a Wi-Fi network
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0a01a8c0;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		DataConstant.m_wifi = true;
		DataConstant.m_currip = String.valueOf(0x0a01a8c0);
		ListView lv = list.findViewById(R.id.pixelmagiclist);
		lv.performItemClick(null, 0, 0);
		assertEquals("play", next().getStringExtra("mode"));

		run(2100);
		DataConstant.m_currip = String.valueOf(0x0b01a8c0);
		lv.performItemClick(null, 0, 0);
		assertEquals("refresh", next().getStringExtra("mode"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void nackReasonsAreKeptAndNotSupportedExtendsTheWait() {
		PixelMagicProtocol protocol = new PixelMagicProtocol();
		for (int reason = 1; reason <= 6; reason++) {
			DataConstant.extendtime = 1;
			protocol.HandleNACK(0x1002, new byte[] {0x02, 0x10, 0x01, 0x00, 0x08, 0x00, (byte) reason});
			assertEquals(reason, DataConstant.m_error);
			assertEquals(reason == 1 ? 10 : 1, DataConstant.extendtime);
		}
	}

	@Test
	public void sliderBandsUpnpStatusesAndAPrivateAddress() throws Exception {
		PixelMagicSettingMenu menu = settings(start());
		assertEquals("899kbps", text(menu, R.id.qual_data));
		SeekBar slider = menu.findViewById(R.id.seekBar1);
		int[] at = {0, 25, 26, 55, 56, 76, 100};
		String[] label = {"300kbps", "599kbps", "600kbps", "998kbps", "1.02Mbps", "1.50Mbps", "5.00Mbps"};
		for (int i = 0; i < at.length; i++) {
			slider.setProgress(at[i]);
			assertEquals(label[i], text(menu, R.id.qual_data));
		}

		int[] message = {R.string.NO_SUPPORT_STRING, R.string.NO_PORT_STRING, R.string.PORT_OUT_OF_RANGE_STRING,
				R.string.REFRESH_STRING, R.string.CANT_CHECK_PORT_STRING, R.string.NO_GW_IP_STRING,
				R.string.NO_GW_AND_PORT_STRING};
		ShadowAlertDialog.reset();
		click(menu, R.id.checkbox3);
		settle();
		for (int code = -1; code <= 6; code++) {
			box.upnpStatus = code;
			click(menu, R.id.checkbox3);
			settle();
			run(300);
			assertEquals(code < 0 ? app.getString(R.string.NORMAL_STRING) : app.getString(message[code]), text(menu, R.id.error));
			click(menu, R.id.checkbox3);
			settle();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		box.upnpStatus = -1;
		box.upnpAddress = "192.168.1.20";
		click(menu, R.id.checkbox3);
		settle();
		run(300);
		assertEquals("192.168.1.20", text(menu, R.id.autoip));
		assertEquals(app.getString(R.string.PRIVATE_IP_STRING),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void nameNetworkSettingsAndChannelScreensReturnAfterThirtyIdleSeconds() throws Exception {
		PixelMagicBox found = discover("255.255.255.255");
		DataConstant.app.m_boxinfo.m_usrdefine = found;
		Activity settings = open(new Intent(app, PixelMagicSettingMenu.class).putExtra("resume", "1").putExtra("idx", "0"));
		Activity name = open(new Intent(app, PixelMagicChangeName.class).putExtra("name", "Den").putExtra("idx", "0"));
		Activity network = open(new Intent(app, PixelMagicNetworkSetup.class).putExtra("idx", "0"));
		Activity channels = open(new Intent(app, PixelMagicChannelList.class));
		((EditText) channels.findViewById(R.id.search)).setText("n");
		((EditText) channels.findViewById(R.id.search)).setText("");
		long opened = SystemClock.uptimeMillis();
		settle();
		run(opened + 30000 - SystemClock.uptimeMillis());
		for (Activity a : new Activity[] {name, network, channels, settings})
			assertFalse(a.getClass().getSimpleName(), a.isFinishing());
		run(2100);
		for (Activity a : new Activity[] {name, network, channels, settings})
			assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		Intent back = next();
		assertEquals(PixelMagicSettingMenu.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("timeout"));
		assertFalse(DataConstant.stop_play);
		assertEquals(0, DataConstant.m_resume);
	}
}
