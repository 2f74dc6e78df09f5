/*
 * Screen for entering a new name, prefilled from the incoming intent's "name" extra. When a
 * "video" extra is present, it returns to PixelMagicVideoDetails with the name as an extra and
 * allows up to 255 bytes. Otherwise it writes the name into DataConstant.app.m_boxinfo.m_usrdefine
 * and returns to PixelMagicSettingMenu with a 31-byte limit. A one-second repeating task counts
 * idle seconds, is reset by each text change, and sends the user back with a "timeout" extra once
 * the count reaches 30. Every exit forwards the "idx" extra and finishes this activity.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PixelMagicChangeName extends Activity {
	private EditText boxname;
	private Button yesBtn;
	private Button noBtn;
	String m_name = "";
	String m_idx = "1";
	Intent set_intent;
	boolean vid = false;
	/**
	 * Idle seconds since the last text change; the timer adds one per tick.
	 */
	int timeout = 0;
	private Handler handler = new Handler();
	// Returns to the previous screen after 30 seconds without typing
	private Runnable timedTask = new Runnable() {

		@Override
		public void run() {
			// After 30 ticks with no typing this fires; the task still reposts itself, but goback
			// finishes the activity and onDestroy then removes the pending callback.
			if (timeout >= 30) {
				set_intent.putExtra("timeout", "1");
				goback();
			}
			timeout++;
			handler.postDelayed(timedTask, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.namechange);

		handler.postDelayed(timedTask, 1000);

		boxname = (EditText) findViewById(R.id.boxname);
		boxname.setText("");

		boxname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				timeout = 0;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		Intent intent = getIntent();
		String v_intent = null;
		if (intent != null) {
			String intent_name = intent.getStringExtra("name");
			if (intent_name != null)
				boxname.setText(intent_name);

			m_idx = intent.getStringExtra("idx");
			if (m_idx == null)
				m_idx = "0";
			v_intent = intent.getStringExtra("video");
		}

		if (v_intent == null) {
			set_intent = new Intent(this, PixelMagicSettingMenu.class);
		} else {
			vid = true;
			set_intent = new Intent(this, PixelMagicVideoDetails.class);
		}

		yesBtn = (Button) findViewById(R.id.yes);
		noBtn = (Button) findViewById(R.id.no);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String message = null;
				String newname = boxname.getText().toString().trim();
				// The limit counts bytes in the platform default charset, not characters, so for
				// example 11 characters of three bytes each make 33 bytes and exceed the 31 limit.
				byte[] tmp = newname.getBytes();

				int limit = (vid) ? 255 : 31;

				if (tmp.length == 0) {
					message = getString(R.string.EMPTY_NAME_STRING);
				} else if (tmp.length > limit) {
					message = getString(R.string.LONG_NAME_STRING);
				}
				if (message != null) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				} else {
					if (vid) {
						set_intent.putExtra("name", newname);
					} else {
						DataConstant.app.m_boxinfo.m_usrdefine.m_name = newname;
					}
					set_intent.putExtra("idx", m_idx);
					startActivity(set_intent);
					PixelMagicChangeName.this.finish();
				}

			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});

	}

	private void goback() {
		set_intent.putExtra("idx", m_idx);
		startActivity(set_intent);
		PixelMagicChangeName.this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Stops the repeating timer so it cannot fire again after the activity is gone.
			handler.removeCallbacks(timedTask);
		}
	}

}
