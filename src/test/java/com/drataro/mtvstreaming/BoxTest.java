package com.drataro.mtvstreaming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInBox;

/**
 * Runs the app against the stand-in box on loopback, on Robolectric's default mobile network, and
 * plays Android's part: it opens each activity that the app starts and destroys each that
 * finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {
	StandInBox box;
	Application app;
	List<ActivityController<? extends Activity>> running = new ArrayList<>();

	@Before
	public void startBox() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		CloseGuard.setEnabled(false); // the database's open cursors are not what these tests are about
		app = RuntimeEnvironment.getApplication();
		// The app's statics outlive a test, as they outlive an activity
		DataConstant.app = null;
		DataConstant.extendtime = 1;
		DataConstant.channelid = 0;
		DataConstant.m_rec_mode = DataConstant.rec_prog = DataConstant.stop_play = DataConstant.m_playeron = false;
		DataConstant.m_resume = DataConstant.m_timeout = 0;
		DataConstant.m_wifi = false;
		box = new StandInBox(0);
	}

	@After
	public void stopBox() throws Exception {
		// The app's UDP port is free again once its last request is over
		if (DataConstant.app != null && DataConstant.app.m_protocol.m_worker != null)
			DataConstant.app.m_protocol.m_worker.get(6, TimeUnit.SECONDS);
		box.close();
	}

	/** The user's saved box: a stored row with the stand-in's address. */
	void saveBox() {
		new PixelMagicDB(app).addData(1, "Saved box", -1, "127.0.0.1", box.port(), 0, "", "", 0, -1);
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		running.add(c);
		return c.get();
	}

	/** Runs the app until it starts an activity, and returns that intent. */
	Intent next() throws Exception {
		for (int i = 0; i < 3000; i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			run(20);
			Thread.sleep(10);
		}
		throw new AssertionError("no activity started");
	}

	<T extends Activity> T follow(Class<T> cls) throws Exception {
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	/** Moves the clock on by ms, destroying what finished. */
	void run(long ms) {
		for (ActivityController<? extends Activity> c : new ArrayList<>(running))
			if (c.get().isFinishing()) {
				running.remove(c);
				c.pause().stop().destroy();
			}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the running request to be answered and handled. */
	void settle() throws Exception {
		for (int i = 0; i < 600 && DataConstant.app.CheckJobDone() != 1; i++) {
			run(10);
			Thread.sleep(10);
		}
	}

	/** The launcher start after the terms, up to the box list. */
	PixelMagicList start() throws Exception {
		saveBox();
		open(new Intent(app, MainActivity.class).putExtra("accept", "1"));
		return follow(PixelMagicList.class);
	}

	/** From the box list, a tap on the first box: MainActivity plays it. */
	MainActivity tap(PixelMagicList list) throws Exception {
		((ListView) list.findViewById(R.id.pixelmagiclist)).performItemClick(null, 0, 0);
		return open(next());
	}

	/** From the box list, a tap on the first box, up to the player. */
	VideoPlayerNoCtl play(PixelMagicList list) throws Exception {
		tap(list);
		return follow(VideoPlayerNoCtl.class);
	}

	/** From the box list, the settings of the first box, with the box's UPnP answer shown. */
	PixelMagicSettingMenu settings(PixelMagicList list) throws Exception {
		row(list.findViewById(R.id.pixelmagiclist), 0).findViewById(R.id.info).performClick();
		PixelMagicSettingMenu menu = follow(PixelMagicSettingMenu.class);
		settle();
		run(300);
		return menu;
	}

	/** Opens the recordings from the player's menu. */
	PixelMagicChannelList recordings() throws Exception {
		shadowOf(play(start())).clickMenuItem(Menu.FIRST);
		open(next());
		return follow(PixelMagicChannelList.class);
	}

	/** Handles a real discovery reply of the stand-in as the answer to a probe of that address. */
	PixelMagicBox discover(String probed) throws Exception {
		if (DataConstant.app == null)
			DataConstant.app = new PixelMagicApp();
		PixelMagicProtocol p = DataConstant.app.m_protocol;
		byte[] probe = p.ConvertCharToByte(DataConstant.Recovery);
		try (DatagramSocket s = new DatagramSocket()) {
			s.setSoTimeout(5000);
			s.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), box.port()));
			DatagramPacket dp = new DatagramPacket(new byte[5120], 5120);
			s.receive(dp);
			UDPPacket reply = new UDPPacket(dp.getAddress().getHostAddress(), dp.getPort());
			reply.SetData(dp.getData(), dp.getLength());
			p.m_msg = new ArrayList<>(List.of(reply));
		}
		p.m_packet = new UDPPacket(probed, 23456);
		DataConstant.app.m_boxinfo.box.clear();
		p.HandleRecoveryCB();
		return DataConstant.app.m_boxinfo.box.get(0);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
