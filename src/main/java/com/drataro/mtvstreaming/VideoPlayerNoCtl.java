package com.drataro.mtvstreaming;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays the box's stream full screen with no playback controls; it stays open until stop_play is
 * raised, and its menu starts the recordings, the box settings and power off.
 */
public class VideoPlayerNoCtl extends Activity {
	final int m_rec = Menu.FIRST;
	final int m_setting = Menu.FIRST + 1;
	final int m_poweroff = Menu.FIRST + 2;

	private Handler handler = new Handler();
	private VideoView video;

	// Closes the player once another screen raises stop_play
	private Runnable timedTask = new Runnable() {
		public void run() {
			if (DataConstant.stop_play) {
				DataConstant.stop_play = false;
				finish();
				return;
			}
			handler.postDelayed(timedTask, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DataConstant.m_playeron = true;
		DataConstant.stop_play = false;

		// What plays is marked in the channel list: a recording, or the current live channel
		int id = DataConstant.app.m_boxinfo.streamInfo.m_channelId;
		DataConstant.rec_prog = (DataConstant.app.m_boxinfo.controlInfo.m_streamtype == 1);
		if (DataConstant.rec_prog)
			DataConstant.videoid = id;
		else
			DataConstant.channelid = id;

		video = new VideoView(this);
		setContentView(video);
		video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(VideoPlayerNoCtl.this, PixelMagicChannelList.class));
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
		video.start();

		handler.postDelayed(timedTask, 500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, m_rec, 0, R.string.RECORDINGS_STRING);
		menu.add(0, m_setting, 0, R.string.SETTINGS_STRING);
		menu.add(0, m_poweroff, 0, R.string.POWER_OFF_STRING);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		if (item.getItemId() == m_rec) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("mode", "rec");
		} else if (item.getItemId() == m_setting) {
			intent = new Intent(this, PixelMagicSettingMenu.class);
			intent.putExtra("resume", "1");
			intent.putExtra("idx", Integer.toString(DataConstant.app.m_idx));
		} else if (item.getItemId() == m_poweroff) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("mode", "poweroff");
			finish();
		} else
			return super.onOptionsItemSelected(item);
		startActivity(intent);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(timedTask);
		video.stopPlayback();
		DataConstant.m_playeron = false;
	}
}
