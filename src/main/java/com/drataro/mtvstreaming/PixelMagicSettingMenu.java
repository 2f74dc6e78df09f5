/*
 * Shows and edits one box's settings: its name, a streaming-quality slider, and automatic or
 * manual network setup. onCreate reads the current values from the shared
 * DataConstant.app.m_boxinfo and sends a UPnP settings request. The 250 ms Handler loop in
 * timedTask then polls CheckJobDone until the reply arrives, and updateautodetails redraws the
 * network section. The Yes button writes changed values back to the selected box entry and
 * m_usrdefine, persists them, and restarts MainActivity when anything differed.
 * DataConstant.m_resume marks entry from playback; it decides where each exit goes and turns on a
 * 30-second idle close.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class PixelMagicSettingMenu extends Activity {

    private TextView boxname, qual_data;
    private View nameBtn, networkBtn;
    private Button yesBtn, noBtn;

    /**
     * Copy of the user-defined name, shown in both name views and passed to the rename screen.
     */
    String m_name = "";
    boolean m_network = false;
    boolean m_editname = false;
    /**
     * Slider position; onCreate replaces it with GetCurrentQuality, and the slider listener keeps
     * it at 1 or more.
     */
    int m_progress = 100;
    /**
     * Index into DataConstant.app.m_boxinfo.box of the box being edited; it stays 0 when no idx
     * extra arrives.
     */
    int m_idx = 0;
    int m_resume = 0;
    int idx;

    private TextView t1, t2;

    private CheckBox cb;

    /**
     * Manual host and port as strings; when auto setup succeeds, updateautodetails overwrites them
     * with the detected external address and port, and Yes saves them to m_usrdefine.
     */
    String ip = "";
    String pt = "";

    Intent nameintent;
    Intent refreshintent;
    Intent hostintent;

    SeekBar qualitySeekBar;

    // Maps the slider position to a bitrate label
    void GetQualityString(int quality) {
        String data = "";
        // Worked values: 0 gives 64kbps; 1 to 25 give 300 to 599kbps; 26 to 50 give 600 to
        // 899kbps; 51 gives 900kbps. At 56 the value is 1022.9, which becomes 1.02Mbps. 76 gives
        // 1.50Mbps, and 100 gives 1.5 + 24 × 0.14583333 = 5.00Mbps.
        if (quality == 0) {
            data = "64kbps";
        } else {
            float tmp;
            float mbps = 0;
            data = "kbps";
            if (quality < 26) {
                tmp = ((quality - 1) * 299f / 24f);
                mbps = 300f + tmp;
            } else if (quality < 51) {
                tmp = ((quality - 26) * 299f / 24f);
                mbps = 600f + tmp;
            } else if (quality < 76) {
                tmp = ((quality - 51) * 590f / 24f);
                mbps = 900f + tmp;
                // Above 1000 kbps the label switches to Mbps with two decimals; mbps is zeroed so
                // the kbps prefix below is skipped.
                if (mbps > 1000) {
                    tmp = mbps / 1000f;
                    data = String.format("%.2f", tmp);
                    data = data + "Mbps";
                    mbps = 0;
                }
            } else {
                tmp = 1.5f + (quality - 76) * 0.14583333f;
                data = String.format("%.2f", tmp);
                data = data + "Mbps";
                mbps = 0;
            }
            // Only the kbps bands reach here with a nonzero value; the fraction is truncated, so
            // 998.3 shows as 998kbps.
            if (mbps != 0) {
                int data2 = (int)mbps;
                data = data2 + data;
            }
        }
        qual_data.setText(data);
    }

    int delay_interval = 250;

    int timeout = 0;
    /**
     * 30000 / 250 = 120 timer ticks, about 30 seconds without slider movement before a resumed
     * session closes itself.
     */
    int timesleep = 30000 / delay_interval;
    /**
     * Set after each UPnP settings request, so timedTask redraws the network section once
     * CheckJobDone reports 1.
     */
    boolean waitresp = false;

    @Override
    public void onBackPressed() {
        // Outside resume mode, going back reopens the box list; in resume mode the activity just
        // closes. The flag is cleared either way.
        if (DataConstant.m_resume == 0) {
            refreshintent = new Intent(getBaseContext(), PixelMagicList.class);
            startActivity(refreshintent);
        }
        DataConstant.m_resume = 0;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.box_info);

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getStringExtra("timeout") != null) { //go out while nobody touches during watch a channel
                // finish() only marks the activity for closing, so the rest of onCreate still runs
                // after this.
                if (DataConstant.m_resume == 1) {
                    DataConstant.m_resume = 0;
                    finish();
                }
            }
            String idxstr = intent.getStringExtra("idx");
            if (idxstr != null) {
                // Integer.valueOf throws NumberFormatException on a non-numeric idx extra.
                idx = Integer.valueOf(idxstr);
                m_idx = idx;
            }
            m_name = DataConstant.app.m_boxinfo.m_usrdefine.m_name;
            ip = DataConstant.app.m_boxinfo.m_usrdefine.m_address;
            pt = Integer.toString(DataConstant.app.m_boxinfo.m_usrdefine.m_port);
            // A resume extra puts the screen in resume mode, which changes every exit path and
            // arms the idle timeout.
            if (intent.getStringExtra("resume") != null) {
                DataConstant.m_resume = 1;
            }
        }

        nameBtn = findViewById(R.id.edit_name);
        networkBtn = findViewById(R.id.edit_network);
        yesBtn = (Button) findViewById(R.id.yes);
        noBtn = (Button) findViewById(R.id.no);
        cb = (CheckBox) findViewById(R.id.checkbox3);

        TextView t = (TextView) findViewById(R.id.BoxName);
        qual_data = (TextView) findViewById(R.id.qual_data);

        t1 = (TextView) findViewById(R.id.status);
        t2 = (TextView) findViewById(R.id.error);

        nameintent = new Intent(this, PixelMagicChangeName.class);

        refreshintent = new Intent(this, MainActivity.class);

        hostintent = new Intent(this, PixelMagicNetworkSetup.class);

        // The first updateautodetails runs with the box unchecked, so the manual rows show until
        // timedTask redraws using the real checkbox state set just below.
        cb.setChecked(false);
        updateautodetails();

        // Starts the polling loop; onResume removes and reposts it, so only one copy stays
        // pending.
        handler.postDelayed(timedTask, delay_interval);

        if (DataConstant.app.m_boxinfo.m_usrdefine.m_autonetwork == true) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        cb.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // Each toggle resets the stored port code to 6, sends a fresh UPnP query and
                // stores the choice in m_usrdefine at once; the box entry changes only on Yes.
                DataConstant.app.m_boxinfo.setting.m_port = 6;
                DataConstant.app.m_protocol.HandleGetUPnPSetting(DataConstant.app.m_boxinfo.box.get(m_idx));
                waitresp = true;
                DataConstant.app.m_boxinfo.m_usrdefine.setautonetwork(cb.isChecked());
            }
        });

        boolean editenable = true;

        // Boxes flagged m_noedit get a locked network section: the checkbox stops responding and
        // the network button gets no listener.
        if (!DataConstant.app.m_boxinfo.box.get(m_idx).m_noedit)
            editenable = true;
        else
            editenable = false;

        yesBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                int save = 0;
                String name_val;

                // A name that differs from the box entry is sent to the box right away.
                name_val = boxname.getText().toString();
                String idx_name = DataConstant.app.m_boxinfo.box.get(m_idx).m_name;
                DataConstant.app.m_boxinfo.m_usrdefine.m_name = name_val;
                if (!idx_name.contentEquals(name_val)) { //apply to box
                    DataConstant.app.m_boxinfo.box.get(m_idx).m_name = name_val;
                    DataConstant.app.m_protocol.HandleChangeDeviceName(DataConstant.app.m_boxinfo.box.get(m_idx));
                    // Waits for the rename job by polling CheckJobDone every 100 ms, up to 10
                    // tries (about one second), on the thread running this click handler; it
                    // continues either way.
                    int check = 0;
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        check = DataConstant.app.CheckJobDone();
                        if (check == 1)
                            break;
                    }
                    // save records whether anything differs from the box entry or m_usrdefine; it
                    // selects the exit path below.
                    save = 1;
                }

                // Quality is written to m_boxinfo.quality and m_usrdefine every time, but only a
                // difference from the box entry counts as a save.
                DataConstant.app.m_boxinfo.quality = m_progress;
                if (DataConstant.app.m_boxinfo.box.get(m_idx).m_quality != m_progress) { 
                    DataConstant.app.m_boxinfo.box.get(m_idx).m_quality = m_progress;
                    save = 1;
                }
                DataConstant.app.m_boxinfo.m_usrdefine.m_quality = m_progress;

                String cpu_string = DataConstant.app.m_boxinfo.box.get(m_idx).m_cpu;
                // pt was filled by Integer.toString of an int port in onCreate or
                // updateautodetails.
                int port_val = Integer.parseInt(pt);	

                if (DataConstant.app.m_boxinfo.box.get(m_idx).m_autonetwork != cb.isChecked()) {
                    DataConstant.app.m_boxinfo.box.get(m_idx).setautonetwork(cb.isChecked());
                    save = 1;
                }
                DataConstant.app.m_boxinfo.m_usrdefine.setautonetwork(cb.isChecked());

                // A null stored address counts as a change, so the current ip and port are written
                // and save is set.
                if (DataConstant.app.m_boxinfo.m_usrdefine.m_address == null || !DataConstant.app.m_boxinfo.m_usrdefine.m_address.contentEquals(ip) || DataConstant.app.m_boxinfo.m_usrdefine.m_port != port_val) {
                    DataConstant.app.m_boxinfo.m_usrdefine.m_address = ip;
                    DataConstant.app.m_boxinfo.m_usrdefine.m_port = port_val;
                    save = 1;
                }

                // The detected external address and port are copied to both the box and
                // m_usrdefine whenever they differ from the box's stored auto values, even with
                // auto setup off.
                if (DataConstant.app.m_boxinfo.box.get(m_idx).m_autoip == null || !DataConstant.app.m_boxinfo.box.get(m_idx).m_autoip.contentEquals(DataConstant.app.m_boxinfo.setting.m_externalIp) || DataConstant.app.m_boxinfo.box.get(m_idx).m_autoport != DataConstant.app.m_boxinfo.setting.m_port) {
                    DataConstant.app.m_boxinfo.m_usrdefine.m_autoip = DataConstant.app.m_boxinfo.setting.m_externalIp;
                    DataConstant.app.m_boxinfo.m_usrdefine.m_autoport = DataConstant.app.m_boxinfo.setting.m_port;	
                    DataConstant.app.m_boxinfo.box.get(m_idx).m_autoip = DataConstant.app.m_boxinfo.setting.m_externalIp;
                    DataConstant.app.m_boxinfo.box.get(m_idx).m_autoport = DataConstant.app.m_boxinfo.setting.m_port;
                    save = 1;
                }
                // Persists user settings and preferences on every Yes, whether or not save is set.
                DataConstant.app.updateusr(getBaseContext()); 

                SharedPreferences sharedPreferences = getSharedPreferences("PixelMagicPrefs", Context.MODE_PRIVATE);
                DataConstant.app.UpdatePerference(sharedPreferences);

                // Nothing changed: return to the list, or in resume mode just close.
                if (save == 0) {
                    if (DataConstant.m_resume == 0) {
                        refreshintent = new Intent(getBaseContext(), PixelMagicList.class);
                        startActivity(refreshintent);
                    }
                    DataConstant.m_resume = 0;
                    finish();
                } else {
                    // Something changed: refreshintent still holds the MainActivity intent built
                    // in onCreate. Resume mode asks it to play with a fixed idx extra; otherwise
                    // it asks it to refresh.
                    if (DataConstant.m_resume == 0) {
                        refreshintent.putExtra("mode", "refresh");
                    } else {
                        refreshintent.putExtra("mode", "play");
                        refreshintent.putExtra("idx", "173172");
                    }
                    // m_IdxFile is cleared and stop_play set before MainActivity starts.
                    DataConstant.app.m_boxinfo.streamInfo.m_IdxFile = null; 
                    DataConstant.stop_play = true;
                    startActivity(refreshintent);
                    DataConstant.m_resume = 0;
                    finish();
                }
            }
        });

        noBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // Cancel mirrors onBackPressed and discards unsaved edits.
                if (DataConstant.m_resume == 0) {
                    refreshintent = new Intent(getBaseContext(), PixelMagicList.class);
                    startActivity(refreshintent);
                }
                DataConstant.m_resume = 0;
                finish();
            }
        });

        nameBtn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // Both editor screens get the current values and index as string extras, and this
                // screen finishes when one opens.
                nameintent.putExtra("name", m_name);
                nameintent.putExtra("idx", Integer.toString(m_idx));
                startActivity(nameintent);
                finish();
            }
        });

        if (editenable == false) {
            cb.setClickable(editenable);
            networkBtn.setBackgroundResource(R.color.lightGray);

            findViewById(R.id.edit_network1).setVisibility(View.INVISIBLE);
            View v = findViewById(R.id.auto_setting);
            v.setBackgroundResource(R.color.lightGray);
        } else {
            networkBtn.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    hostintent.putExtra("host", ip);
                    hostintent.putExtra("port", pt);
                    hostintent.putExtra("idx", Integer.toString(m_idx));
                    startActivity(hostintent);
                    finish();
                }
            });
        }

        t.setText(m_name);

        boxname = (TextView) findViewById(R.id.boxname);
        boxname.setText(m_name);
        qualitySeekBar = (SeekBar) findViewById(R.id.seekBar1);
        // The slider is set before its listener is attached, so a stored value of 0 still shows
        // the 64kbps label here.
        m_progress = DataConstant.GetCurrentQuality(DataConstant.app.m_boxinfo.m_usrdefine.m_quality);
        qualitySeekBar.setProgress(m_progress);
        GetQualityString(m_progress);
        try {
            qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seekBar) {
                    DataConstant.log("ZK", "progress stop");
                }
                public void onStartTrackingTouch(SeekBar arg0) {
                }
                // Any slider movement resets the idle counter. Position 0 is pushed back to 1,
                // which fires this listener again with 1, so dragging cannot reach the 64kbps
                // label.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    DataConstant.log("ZK", "progress " + progress);
                    timeout = 0; 
                    m_progress = progress;
                    if (m_progress == 0) {
                        m_progress = 1;
                        qualitySeekBar.setProgress(m_progress);
                    }
                    GetQualityString(m_progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Code 6 stays in setting.m_port until the reply replaces it; waitresp lets timedTask pick
        // up the result.
        DataConstant.app.m_boxinfo.setting.m_port = 6;
        DataConstant.app.m_protocol.HandleGetUPnPSetting(DataConstant.app.m_boxinfo.box.get(m_idx));
        waitresp = true;
    }

    /**
     * Handles yes and no by view id: yes saves preferences and closes, no just closes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes: {
                SharedPreferences sharedPreferences = getSharedPreferences("PixelMagicPrefs", Context.MODE_PRIVATE);
                DataConstant.app.UpdatePerference(sharedPreferences);
                finish();
                break;
            }
            case R.id.no:
                finish();
                break;
        }
    }

    /**
     * Stopping the loop while paused also halts the idle countdown, and the counter restarts from
     * 0.
     */
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(timedTask);
        }
        timeout = 0;
    }

    public void onResume() {
        super.onResume();
        handler.removeCallbacks(timedTask);
        handler.postDelayed(timedTask, delay_interval);
        timeout = 0;
    }

    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(timedTask);
        }
    }

    private Handler handler = new Handler();

    /**
     * Runs every 250 ms on the Handler created with the activity and reposts itself each time, so
     * it keeps going until a lifecycle method removes it.
     */
    private Runnable timedTask = new Runnable() {
        public void run() {
            if (waitresp == true && DataConstant.app.CheckJobDone() == 1) {
                waitresp = false;
                updateautodetails();
                timeout = 0;
            }
            // Only resume mode counts idle ticks; after more than 120, the screen clears the flag
            // and closes.
            if (DataConstant.m_resume != 0) {
                timeout++;
                if (timeout > timesleep) { //30 sec
                    DataConstant.m_resume = 0;
                    finish();
                }
            }
            handler.postDelayed(timedTask, delay_interval);
        }
    };

    /**
     * Chooses between the manual rows and the detected details. Unchecked leaves resultstate at 0
     * and hides the status line. Checked with codes 0 to 6 shows the matching message and keeps
     * the manual rows. Any other value is shown as the real port.
     */
    void updateautodetails() {
        View v = findViewById(R.id.edit_network);
        View v1 = findViewById(R.id.edit_name2);

        // Heights are in pixels: 1 collapses a row and 70 shows it.
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 70);
        boolean finalresult = cb.isChecked();
        int resultstate = 0;
        boolean isnetOK = false;
        // Every checked branch sets resultstate to 1, so the status line appears whenever auto
        // setup is on.
        if (finalresult == true) {
            t1.setText(getString(R.string.STATUS_STRING));
            if (DataConstant.app.m_boxinfo.setting.m_port == 0) { //NO_SUPPORT_UPNP_INTERNET_PORT
                resultstate = 1;
                t2.setText(getString(R.string.NO_SUPPORT_STRING));
            } else if (DataConstant.app.m_boxinfo.setting.m_port == 1) {
                resultstate = 1;
                t2.setText(getString(R.string.NO_PORT_STRING));
            } else if (DataConstant.app.m_boxinfo.setting.m_port == 2) {
                resultstate = 1;
                t2.setText(getString(R.string.PORT_OUT_OF_RANGE_STRING));
            } else if (DataConstant.app.m_boxinfo.setting.m_port == 3) {
                resultstate = 1;
                t2.setText(getString(R.string.REFRESH_STRING));
            } else if (DataConstant.app.m_boxinfo.setting.m_port == 4) { 
                resultstate = 1;
                t2.setText(getString(R.string.CANT_CHECK_PORT_STRING));
            } else if (DataConstant.app.m_boxinfo.setting.m_port == 5) { 
                resultstate = 1;
                t2.setText(getString(R.string.NO_GW_IP_STRING));
            } else if (DataConstant.app.m_boxinfo.setting.m_port == 6) { 
                resultstate = 1;
                t2.setText(getString(R.string.NO_GW_AND_PORT_STRING));
            } else {
                resultstate = 1;
                t2.setText(getString(R.string.NORMAL_STRING));
                isnetOK = true;
            }
        }

        if (isnetOK == false) {
            v.setLayoutParams(lp1);
            v1.setLayoutParams(lp1);
            v.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);

            findViewById(R.id.autodetails).setVisibility(View.INVISIBLE);
            findViewById(R.id.autodetails1).setVisibility(View.INVISIBLE);
            v = findViewById(R.id.detailstatus);
            if (resultstate == 1) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }

        } else {
            // automatic network setup succeeded: show the detected address and port
            v.setLayoutParams(lp0);
            // Manual rows collapse to 1 pixel and hide; ip and pt take the detected values so Yes
            // saves them as the user address.
            v1.setLayoutParams(lp0);
            v.setVisibility(View.INVISIBLE);
            v1.setVisibility(View.INVISIBLE);

            TextView ip_s = (TextView) findViewById(R.id.autoip);
            TextView port_s = (TextView) findViewById(R.id.autoport);
            findViewById(R.id.autodetails).setVisibility(View.VISIBLE);
            findViewById(R.id.autodetails1).setVisibility(View.VISIBLE);
            ip_s.setText(DataConstant.app.m_boxinfo.setting.m_externalIp);
            port_s.setText(Integer.toString(DataConstant.app.m_boxinfo.setting.m_port));
            ip = DataConstant.app.m_boxinfo.setting.m_externalIp;
            pt = Integer.toString(DataConstant.app.m_boxinfo.setting.m_port);
            // Warns when the detected external address is in a private range.
            checkPrivateIp();
            v = findViewById(R.id.detailstatus);
            if (resultstate == 1) {
                v.setVisibility(View.VISIBLE);
            }

        }
    }

    void checkPrivateIp() {
        int isprivateip = 0;
        if (DataConstant.app.m_boxinfo.setting.m_externalIp.startsWith("10.") || DataConstant.app.m_boxinfo.setting.m_externalIp.startsWith("192.168.")) {
            isprivateip = 1;
        } else if (DataConstant.app.m_boxinfo.setting.m_externalIp.startsWith("172.")) {
            String[] ipstrarray;
            ipstrarray = DataConstant.app.m_boxinfo.setting.m_externalIp.split("\\.");
            // A 172 address needs at least three parts before the second part is parsed.
            if (ipstrarray.length > 2) {
                int secpartialip = Integer.parseInt(ipstrarray[1]);
                if (secpartialip > 15 && secpartialip < 32) isprivateip = 1;
            }
        }
        if (isprivateip == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.PRIVATE_IP_STRING); 
            builder.setCancelable(true);

            // OK only closes the dialog, and it can also be cancelled.
            builder.setPositiveButton(
                    R.string.OK_STRING, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
