/*
 * Shows the details of one recorded video, picked by the "idx" extra as an index into the shared
 * video list, and lets the user rename it. The labels are filled from that PixelMagicVideoInfo,
 * from the shared disk name list and from the shared current description. A "name" extra, when
 * given, is shown in place of the stored name and is what the back button submits as a rename. The
 * edit button hands off to the rename screen and closes this one.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class PixelMagicVideoDetails extends Activity {
	private View nameBtn;

	String idx;

	private TextView rec_time;
	private TextView rec_channel;
	private TextView rec_desc;
	private TextView rec_length;
	private TextView rec_size;

	private TextView videoname;

	private String name;
	private int m_pos;
	private ImageView yesBtn;
	private String org_name="";
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		setContentView(R.layout.videoinfo);

		videoname = (TextView) findViewById(R.id.videoname);
		TextView Description = (TextView) findViewById(R.id.Descrption0);

		TextView setkeep_time = (TextView) findViewById(R.id.keep_program);
		TextView set_hd = (TextView)findViewById (R.id.file_loc);
	    rec_channel = (TextView) findViewById(R.id.rec_channel);
		rec_time = (TextView) findViewById(R.id.rec_time);
		rec_size = (TextView) findViewById(R.id.rec_size);
		rec_length = (TextView) findViewById(R.id.rec_length);
		rec_desc = (TextView) findViewById(R.id.rec_desc);
		nameBtn = findViewById(R.id.edit_video);
		
		Intent i = getIntent();
		String ss="";
		// Stays as the default disk label when no disk name starts with the video's m_hd.
		String hd = getString(R.string.SYSTEM_HDD_STRING);

		if(i != null) {
			String timeout = i.getStringExtra("timeout");
			// A "timeout" extra records the timeout in the shared DataConstant.m_timeout flag and
			// asks for this screen to close.
			if(timeout != null) {
				DataConstant.m_timeout = 1;
				finish();
			}

			idx = i.getStringExtra("idx");              
			if(idx != null){
				m_pos = Integer.parseInt(idx);    
				PixelMagicVideoInfo video_info = DataConstant.app.m_channelvideo.m_videoInfo.get(m_pos); 				
				// Takes the first disk name that starts with the video's m_hd and shows only the
				// text after that prefix.
				for(int ii =0; ii<DataConstant.app.m_channelvideo.m_HDname.size(); ii++){
					
					String hdname = DataConstant.app.m_channelvideo.m_HDname.get(ii);
					if(hdname.startsWith(video_info.m_hd)){						
						hd = hdname.substring(video_info.m_hd.length());
						break;
					}
				}
				set_hd.setText(hd);
				
				Time t = new Time();
				// m_rectime is in seconds and Time.set takes milliseconds, hence the factor of
				// 1000; m_keep below is scaled the same way.
				t.set(video_info.m_rectime * 1000);
				rec_time.setText(DataConstant.FormatDate(t));
				
				ss = getString(R.string.FOREVER_STRING);
				// A keep time of zero or less means the recording is kept forever, so the FOREVER
				// string stays.
				if(video_info.m_keep > 0){
					t.set(video_info.m_keep*1000);
					ss = DataConstant.FormatDate(t);
				}
				setkeep_time.setText(ss);

				ss = i.getStringExtra("name");
				name = ss;
				if(ss !=null){
					videoname.setText(ss);
					Description.setText(ss);
				}
				else{
					videoname.setText(video_info.m_name);
					Description.setText(video_info.m_name);
				}
				org_name = video_info.m_name;
				yesBtn = (ImageView) findViewById(R.id.back);
				yesBtn.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						// Renames only when a new name came in and it differs from the stored one,
						// so backing out with no change sends nothing to the protocol.
						if(name!=null && !org_name.contentEquals(name)){
							DataConstant.app.m_protocol.HandleRenameVideo(m_pos, name);
						}
						finish();
					} 
				});
				
				nameBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Passes the stored name, not any pending new one, together with the same
						// index string this screen was opened with.
						Intent i = new Intent(PixelMagicVideoDetails.this, PixelMagicChangeName.class);
						i.putExtra("name", org_name);
						i.putExtra("idx", idx);
						i.putExtra("video", "1");
						startActivity(i);
						finish();			
					}
				});

				rec_channel.setText(video_info.m_channel);
				rec_length.setText(DataConstant.getStringDur(video_info.m_duration));              

				// the part after the dot is the remainder in the next smaller unit
				long ll = video_info.m_size;
				// Each unit is the whole part of the one below, and the remainder is printed as
				// is. For example, 1536 bytes gives kb 1 and a 512, shown as "1.512K byte". Sizes
				// under 1024 bytes stay "0 Byte".
				long a = ll % 1024;
				long kb = ll / 1024;
				long mb = kb / 1024;
				long gb = mb / 1024;
				String sized = "0 Byte";
				if(gb > 0)
					sized = Long.toString(gb)+"."+Long.toString(mb%1024)+"G byte";
				else if(mb > 0)
					sized = Long.toString(mb)+"."+Long.toString(kb%1024)+"M byte";
				else if(kb > 0)
					sized = Long.toString(kb)+"."+Long.toString(a)+"K byte";

				rec_size.setText(sized);

				// The text comes from the shared current description, not from
				// video_info.m_description.
				if(DataConstant.app.m_channelvideo.curr_description != null){
					rec_desc.setText(DataConstant.app.m_channelvideo.curr_description);
				}
				else
					rec_desc.setText("");
			}              
		}

	}
}
