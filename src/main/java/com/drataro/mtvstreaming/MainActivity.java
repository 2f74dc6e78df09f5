/*
 * Runs a splash screen that discovers boxes, prepares a stream or recording list, or powers a box
 * down, then hands off to a list, player or channel screen. onCreate reads the "accept", "mode",
 * "idx" and "state" extras to choose m_task and a starting m_status, and one Runnable, timedTask,
 * then reposts itself and sends each tick to the handler for the current task. The handlers step
 * through numbered states, mostly moving on only when DataConstant.app.CheckJobDone() returns 1,
 * so each protocol request finishes before the next is sent. Most state lives in static
 * DataConstant fields shared with the other screens, such as the app object, the network flags and
 * m_error.
 */
package com.drataro.mtvstreaming;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	private Handler handler = new Handler();
	final int m_startup 			= 0;
	final int m_playstation 		= 1;
	final int m_getvideo 			= 2;
	final int m_exit				= 3;
	final int m_gochannel			= 4;
	final int m_powerdown			= 5;
	final int m_play_cmd_interval		= 50;
	
	
	boolean	network = true;
	 	
	int	m_task;
	int	m_info_idx;
	int m_status;
	int delay = 0;
	int wait_time = 0;
	int start_streamtime;
	
		
    ProgressDialog progressDialog;
    
    private boolean m_refresh = false;
    private boolean m_newbox = true;
    
    Intent intent;
    Intent channel_intent;
    
    TextView txt;
   
    boolean failedplay = false;
    
    /**
     * Single timer body; every handler reposts it or deliberately stops, so exactly one pending
     * post keeps the state machine alive.
     */
    private Runnable timedTask = new Runnable(){

		@Override
		public void run() {
			if (m_task == m_startup)
			{
				HandleStartUpDelay();
			}
			else if (m_task == m_playstation || m_task == m_getvideo)
			{
				HandlePlayStation();
			}
			else if (m_task == m_exit || m_task == m_gochannel)
				HandleExitDelay();
				else if (m_task == m_powerdown)
				HandlePowerDown();
		}    	
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DataConstant.SetupWString(0, getString(R.string.Sun));
        DataConstant.SetupWString(1, getString(R.string.Mon));
        DataConstant.SetupWString(2, getString(R.string.Tue));
        DataConstant.SetupWString(3, getString(R.string.Wed));
        DataConstant.SetupWString(4, getString(R.string.Thu));
        DataConstant.SetupWString(5, getString(R.string.Fri));
        DataConstant.SetupWString(6, getString(R.string.Sat));
        DataConstant.SetupWString(7, getString(R.string.Sun));
        
        DataConstant.SetupHString(0, getString(R.string.hr));
        DataConstant.SetupHString(1, getString(R.string.min));
        DataConstant.SetupHString(2, getString(R.string.sec));
                
        Intent tmp = getIntent();
                
        // A launch carrying "accept" records agreement before the check below, so that launch goes
        // straight through instead of back to the legal screen.
        if (tmp.getStringExtra("accept") != null)
        {
        	set1sttime();
        }
        
        // The return keeps the rest of onCreate from starting timers or network work on an
        // activity that is already finishing.
        if (check1sttime() == true)
        {
        	startActivity(new Intent(getApplication(), legalStatement.class));
        	finish();
        	return;
        }        
        
        // Converts a time in seconds into 50 ms timer ticks, e.g. extendtime 1 gives
        // (1*2+10)*1000/50 = 240 ticks, about 12 s; extendtime is then reset to 1 for later
        // computations.
        start_streamtime = (DataConstant.extendtime * 2 + 10)*1000/m_play_cmd_interval;
        DataConstant.extendtime = 1;
        
        ConnectivityManager conMan = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo netinfo = null;
        if (conMan != null)
        	netinfo = conMan.getActiveNetworkInfo();
        
        if (netinfo != null &&  netinfo.isConnected())
        { 
        	if (netinfo.getType() !=  ConnectivityManager.TYPE_MOBILE)
        	{
        		DataConstant.m_wifi = true;
        		
        		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        		DhcpInfo  dhcpinfo = wifi.getDhcpInfo();
        		 
        		// ipAddress is an int, so this stores its decimal digits rather than a dotted
        		// address.
        		DataConstant.m_currip = String.valueOf(dhcpinfo.ipAddress);
        		
        	}
        	else
        		DataConstant.m_wifi = false;        	        	
        }
        else
        {
        	network = false; 
        }
        
        // Setup layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Init status.
        m_status = 0;
        // Default task is box discovery; the mode extras below may replace it with power-down,
        // recording list or playback.
        m_task = m_startup;
        m_refresh = false;
        
        intent = new Intent(this, PixelMagicList.class);
        
        DataConstant.first_time = true;
        
        boolean list_found = false;
        
    	if (tmp != null)
    	{
    		String m_mode = tmp.getStringExtra("mode");
    		
    		if (m_mode !=null &&  m_mode.contains("refresh"))
    		{
                // Refresh mode shows the list layout at once so the startup logo is not flashed.
                setContentView(R.layout.pixelmagic_list);
                list_found = true;	//Don't display the startup UI..
    		}	
    	}
        
    	if (list_found == false)
    	{
    		setContentView(R.layout.startup);   	
    	}
    	    	    	    	
    	txt = (TextView) findViewById(R.id.loading);
    	
    	if (tmp != null)
    	{
    		String m_mode = tmp.getStringExtra("mode");

    		if (m_mode != null)
    		{
    			// Any mode extra marks this as a return visit rather than a first start.
    			DataConstant.first_time = false;
    			if (m_mode.contains("refresh"))
    			{
    				m_refresh = true;
    			}
    			else if (m_mode.contains("poweroff"))
    			{
    				// HandlePowerDown waits until delay drops below zero at 300 ms per tick, about
    				// 4.8 s for 15, before rediscovering boxes.
    				m_task = m_powerdown;
    				delay = 15;
    				DataConstant.app.m_protocol.SetPowerOff();    			
    				txt.setText(getString(R.string.STAND_BY_STRING));
    				txt.setVisibility(View.VISIBLE);
    			}
    			else if (m_mode.contains("rec"))
    			{
    				intent = new Intent(this, PixelMagicChannelList.class);	
    				m_task = m_getvideo;

    				DataConstant.app.m_protocol.HandleVideoList();
    		    	m_info_idx = 0;
    				// Starting wait_time at start_streamtime means status 7 is already satisfied
    				// once the video list loads, so the recording list opens without extra
    				// waiting.
    				wait_time = start_streamtime;
    		    	
    		    	m_status = 6;
    		    	
    			}
    			else if (m_mode.contains("play"))
    			{
    				ImageView img = (ImageView) findViewById(R.id.logo);
    				img.setVisibility(View.INVISIBLE);
    				txt.setVisibility(View.INVISIBLE);
    				
    				String idx = tmp.getStringExtra("idx");     				
    				
    				intent = new Intent(this, VideoPlayerNoCtl.class);	
    				channel_intent = new Intent(this, PixelMagicChannelList.class);
    				
    				m_task = m_playstation;
    				
    				String state = tmp.getStringExtra("state");
    				
    				if (idx != null)
    				{
    					int stored_idx = Integer.valueOf(idx);
    					    					
    					wait_time = 0;
		    	    	// Playback starts at status 12, after the stop and quit steps; status 12
		    	    	// waits for wait_time above 4.
		    	    	m_status = 12;   					    						   				    					
    					
    					if  (stored_idx != 173173)
    					{	
    						// SetCurrBox runs when the requested index differs from the current
    						// box or no stream index file is known yet; m_newbox then stays true
    						// and forces a full restart at status 13.
    						if (stored_idx != DataConstant.app.m_idx || DataConstant.app.m_boxinfo.streamInfo.m_IdxFile == null)
    						{
	    						if  (stored_idx == 173172)
	    						{
	    							// Keep the current box index
	    							stored_idx = DataConstant.app.m_idx;
	    						}
	    						else
	    							DataConstant.channelid = 0;
    						
		    					DataConstant.app.SetCurrBox(stored_idx);  	
		    					DataConstant.app.m_boxinfo.controlInfo.m_channelId = 0;
    						}
    						else
    							m_newbox = false;
    						
	    					// 255 already exceeds the threshold of 4 at status 12, so the stream
	    					// info request goes out on the first idle tick.
	    					wait_time = 255;
    					}
    					else
    					{
    						m_newbox = false;
    						wait_time = 255;
    					}
    					
    					// Player already on: stop or quit the running stream first
    					if (DataConstant.m_playeron == true)
    					{
    						// A stream state above zero takes the setStop step first (status 10);
    						// otherwise only SetQuit is sent (status 11).
    						if (DataConstant.app.m_boxinfo.streamInfo.m_steamstate > 0)
    							m_status = 10;
    						else    							
 							   	m_status = 11;		//Not playing but streaming start.

    					}   					
    				}
    			}
    		}
    	}
    	
    	if (network == true)
    	{
    		if (progressDialog != null)
    		{
    			progressDialog.dismiss();
    			progressDialog = null;
    		}
    		    		
    		// Shows a spinner with no text while discovery or stream setup runs.
    		progressDialog = ProgressDialog.show(this, "", "");
    		progressDialog.setContentView(new ProgressBar(this));
    	}
    	else
    	{
    		// With no network the exit countdown runs at 1 s per tick: the first tick takes delay
    		// from 4 to 3 and finish follows on the fifth, about 4 s later.
    		delay = 4;
    		progressDialog = null;
    		m_task = m_exit;    		    		   		
    		Toast.makeText(this, getString(R.string.NETWORK_ERROR_STRING), Toast.LENGTH_LONG).show();
    		
    	}
		// The Handler was created on the main thread, so this tick runs only after onCreate
		// returns, by which time DataConstant.app has been created below.
		handler.post(timedTask);
        try
        {
            // The app object is built once and kept in DataConstant; a refresh reloads the saved
            // previous box and restarts discovery from search entry 0 with m_status reset.
            if (DataConstant.app==null || m_refresh == true)
            {
            	if (network == true)
            	{
	            	if (DataConstant.app==null)
	            		DataConstant.app = new PixelMagicApp();
	
	        		SharedPreferences settings = getSharedPreferences("PixelMagicPrefs", 0);
	        		
	        		
	            	DataConstant.app.GeneratePeference(settings);
	        		m_status = 0;
	            	DataConstant.app.GenerateMagicBoxList(this, 0, DataConstant.m_wifi);     
            	}
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        DataConstant.m_error = 0;
    }
        
	/**
	 * Runs the playback and recording setup as a state machine on 50 ms ticks: 0 start streaming,
	 * 1 request stream info, 2 check for an index file, 3 and 4 page through channel names, 5 and
	 * 6 page through video info, 7 wait out start_streamtime, 10 to 14 handle a player that is
	 * already on, and 65535 hands off.
	 */
	private void HandlePlayStation()
	{
		
	    int ret;
	    String tmp;
	    
		// A busy protocol leaves m_status unchanged; the tick still reposts and increments
		// wait_time, so waits are counted in ticks, not jobs.
		if(DataConstant.app.CheckJobDone() == 1)
		{
			if (m_status == 0) 
			{
				// start streaming
				m_status = 1;
				wait_time = 0;
				
				if (DataConstant.app.m_boxinfo.curr_box.m_poweron == false)
				{
					txt.setText(getString(R.string.POWER_UP_STRING));
					txt.setVisibility(View.VISIBLE);
				}
				DataConstant.app.StartStreaming();
			}
			else if (m_status == 1) 
			{
					// send get stream info
					m_status =2;
					DataConstant.app.GetActiveBoxInfo();
			}
			else if (m_status == 2) 
			{
				if (DataConstant.app.m_boxinfo.streamInfo.m_IdxFile == null)
				{
					// No stream index file available
					m_status = 65535;					
				}
				else
				{
					m_status = 3; //channel
					DataConstant.app.m_protocol.HandleChannelList();			
			    	m_info_idx = 0;
				}
			}
			else if (m_status == 3) 
			{
			    // Each 3/4 pair requests one batch: -1 ends the channel list, any other return
			    // advances m_info_idx by that many entries.
			    ret = DataConstant.app.m_protocol.HandleGetChannelNameInfo(m_info_idx, true, -1);	//Initialize
			    		    		    		    		    		    	
				if (ret == -1)
				{
					m_info_idx = 0;
					m_status = 5;
					DataConstant.app.GetActiveBoxInfo();
				}
				else
				{
					m_status = 4;
				}
			}
			else if (m_status == 4) 
			{
			    ret = DataConstant.app.m_protocol.HandleGetChannelNameInfo(m_info_idx, false, -1);
			    	
		    	if (ret == -1)
		    	{
		    		m_info_idx = 0;
					m_status = 5;
					DataConstant.app.GetActiveBoxInfo();
		    	}
		    	else
		    	{
		    		m_status = 3;
		        	m_info_idx += ret;
		    	}
			}				
			else if (m_status == 5) 
			{
				// Fetches videos only when none are cached yet; otherwise it goes straight to the
				// wait at status 7.
				if (DataConstant.app.m_channelvideo.m_video.size() < 1)
				{
					DataConstant.app.m_protocol.HandleVideoList();
			    	m_info_idx = 0;
					m_status = 6;				
				}
				else
					m_status = 7;				
			}
			else if (m_status == 6) 
			{
				ret = DataConstant.app.m_protocol.HandleGetVideoInfo(m_info_idx, -1);
			    	
		    	if (ret == -1)
		    	{
		    		m_info_idx = 0;		    		   		
		    		m_status = 7;
					
		    		// When a stream already exists the wait is shortened, e.g. extendtime 1 gives
		    		// 1*2*1000/50 = 40 ticks, about 2 s, counted from zero.
		    		if (DataConstant.app.m_boxinfo.streamInfo.m_steamstate != -1 && DataConstant.app.m_boxinfo.streamInfo.m_IdxFile != null)
		    		{
						start_streamtime = (DataConstant.extendtime*2)*1000/m_play_cmd_interval;
							
						wait_time = 0;
		    		}
		    		
					DataConstant.app.GetActiveBoxInfo();	        	
		    	}
		    	else
		    		m_info_idx += ret;				
			}		
			else if (m_status == 7) 
			{
				if (wait_time >= start_streamtime)
				{
					m_status = 65535;		
				}
			}
			else if (m_status == 10)
			{
				m_status = 11;
				DataConstant.app.m_protocol.setStop();
			}
			else if (m_status == 11)
			{
				m_status = 12;
				DataConstant.app.m_protocol.SetQuit();
			}
			else if (m_status == 12)
			{
				if (wait_time >4)
				{
					DataConstant.app.GetActiveBoxInfo();
					DataConstant.m_error = 0;
					m_status = 13;
				}
			}				
			else if (m_status == 13)
			{
				// A full restart is needed for a new box, a requested channel different from the
				// streaming one, or a negative stream state; after an error it only restarts
				// streaming and waits at status 14.
				if (m_newbox == true || 
						(DataConstant.app.m_boxinfo.controlInfo.m_channelId != 0 && DataConstant.app.m_boxinfo.streamInfo.m_channelId != DataConstant.app.m_boxinfo.controlInfo.m_channelId )
						|| DataConstant.app.m_boxinfo.streamInfo.m_steamstate < 0)
				{
					// New box, different channel or power off
					if (DataConstant.m_error == 1)
					{
						DataConstant.app.StartStreaming();
						m_status = 14;
						wait_time = 0;
					}
					else
					{
						DataConstant.app.StartActivateBox();
						m_status = 0;		//Full restart.					
					}
				}				
				else if (DataConstant.app.m_channelvideo.m_video.size() < 1)
				{
					start_streamtime = (DataConstant.extendtime*2)*1000/m_play_cmd_interval;
					// Reload the channel and video lists
					wait_time = 0;
					
					m_status = 2;			
				}
				else
				{					
					start_streamtime = (DataConstant.extendtime*2)*1000/m_play_cmd_interval;
					wait_time = 0;
    				
					m_status = 7;
				}																	
			}
			else if (m_status == 14) 
			{
				// Waits twice start_streamtime, e.g. 80 ticks or about 4 s with 40, before
				// reauthenticating and repeating the whole sequence.
				if (wait_time > (start_streamtime*2))
				{
					DataConstant.app.StartActivateBox();
					m_status = 0;
					txt.setVisibility(View.INVISIBLE);
				}
			}
			
			// Among the values this method assigns, only 65535 exceeds 20, so this block runs once
			// setup has finished or failed.
			if (m_status > 20)
			{
				if (m_task == m_playstation)
				{
										
					if (DataConstant.app.m_boxinfo.streamInfo.m_IdxFile == null)
					{
						// No stream index file: report it and go to the channel list
						if (progressDialog != null)
							progressDialog.dismiss();
						progressDialog = null;
						
						m_task = m_gochannel;
						DataConstant.app.m_boxinfo.curr_box.m_extendtime = true;
						delay = 4;							
						Toast.makeText(this, getString(R.string.START_STREAM_NOT_SUPPORT_STRING), Toast.LENGTH_LONG).show();
						
						failedplay = true;																		    	
						// Returns early so the repost below doesn't queue a second timer; the exit
						// countdown starts 2 s later, while the toast is up.
						handler.postDelayed(timedTask, 2000 + 50);
						return;
					}
					else
						tmp = "http://" + DataConstant.app.m_boxinfo.curr_box.m_address + ":" + DataConstant.app.m_boxinfo.curr_box.m_port +"/" + DataConstant.app.m_boxinfo.streamInfo.m_IdxFile;
								
					Log.d("ZK", tmp);
					
					intent.putExtra("URL", tmp); 
					
		    		SharedPreferences settings = getSharedPreferences("PixelMagicPrefs", 0);
		    		
		    		// Stores the box just played as the previous box, which GeneratePeference
		    		// reads on a later refresh.
		    		DataConstant.app.UpdatePerference(settings);
				}
				else if (m_task == m_getvideo)
				{
					// After a failed play the channel list opens without "rec"; the flag is
					// cleared so later runs are unaffected.
					if (failedplay == false)
						intent.putExtra("rec", "1");
					failedplay = false;					
				}
				
				// Setting -1 stops the timer below; it is then reset to 0 for any later use.
				m_status = -1;
				
				startActivity(intent);
				
				finish();
			}
			
		}
		
		if (m_status != -1)
		{
			handler.postDelayed(timedTask, m_play_cmd_interval);
			
			wait_time++;
		}
		else
		{
			m_status = 0;
		}
	}
	
	/**
	 * Counts delay down once per second, then either finishes or, for m_gochannel, switches to
	 * loading the video list for the channel screen.
	 */
	private void HandleExitDelay()
	{
		delay--;
		
		if (delay < 0)
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			
		
			progressDialog = null;		
	
			if (m_task == m_gochannel)
			{
				intent = new Intent(this, PixelMagicChannelList.class);
				m_task = m_getvideo;
				DataConstant.app.m_protocol.HandleVideoList();
		    	m_info_idx = 0;
				// As in the "rec" mode, wait_time at start_streamtime lets status 7 hand off as
				// soon as the video list is read.
				wait_time = start_streamtime;			
		    	m_status = 6;						
		    	handler.postDelayed(timedTask, 10);		//Quick timer for preload HandleVideoList into memory.
			}
			else
				finish();				
		}
		else
		{
			handler.postDelayed(timedTask, 1000);
		}	
	}
	
	/**
	 * The post-decrement means delay 15 takes 16 ticks before the test passes; the task then
	 * becomes startup and the next tick runs HandleStartUpDelay.
	 */
	private void HandlePowerDown()
	{
		if (delay-- < 0)
		{
			if (DataConstant.app.CheckJobDone() == 1)
			{
				m_task = m_startup;
				m_status = 0;
				DataConstant.app.GenerateMagicBoxList(this, 0, DataConstant.m_wifi);
			}
		}
		
		handler.postDelayed(timedTask, 300);
	}
	
	/**
	 * Uses m_status as a counter: below the m_search size it probes the next search entry, beyond
	 * that pos indexes the found boxes, fetching each one's UPnP setting and applying the previous
	 * box's result; e.g. 3 search entries and 2 boxes hand off when m_status reaches 5.
	 */
	private void HandleStartUpDelay()
	{
		if(DataConstant.app.CheckJobDone() == 1)
		{
			m_status++;
			
			if (m_status < DataConstant.app.m_search.size())
			{					
				DataConstant.app.GenerateMagicBoxList(this, m_status, DataConstant.m_wifi);
			}
			else
			{
				if (progressDialog != null)
				{
					delay = 0;
    				progressDialog.dismiss();
    			}

				progressDialog = null;	
				int pos = m_status - DataConstant.app.m_search.size();		//index
				
				// pos-1 is the box whose setting was fetched on the previous tick; its external
				// address is applied only when the setting port is above 7.
				if (pos!=0 && DataConstant.app.m_boxinfo.setting.m_port > 7)
				{
					DataConstant.app.m_boxinfo.box.get(pos-1).setAutoNetwork(DataConstant.app.m_boxinfo.setting.m_externalIp, DataConstant.app.m_boxinfo.setting.m_port);
				}
				
				// Once every found box has been handled, the timer stops here by returning without
				// a repost.
				if (pos >= DataConstant.app.m_boxinfo.box.size())
				{					
    				startActivity(intent);    							
    				finish();
    				return;
				}	
				else
				{					
					//Retrieve setting
					DataConstant.app.m_protocol.HandleGetUPnPSetting(DataConstant.app.m_boxinfo.box.get(pos));
				}					
			}
		}
		
		
		handler.postDelayed(timedTask, 300);
		
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
  		if (progressDialog != null)
   			progressDialog.dismiss();
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	
  		// Shows the spinner only when no dialog reference is held and the network was available in
  		// onCreate.
  		if (progressDialog == null && network == true)
    	{
    		progressDialog = ProgressDialog.show(this, null, null);
    		progressDialog.setContentView(new ProgressBar(this));
    	}
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Removing pending posts keeps timedTask from running against a destroyed activity.
    	if (handler != null)
    		handler.removeCallbacks(timedTask);
    	
    	if (progressDialog != null)
    	{
    		progressDialog.dismiss();
    		progressDialog = null;	
    	}
			
    }
    
    /**
     * A stored "accept" value below 2, including the default 0 when nothing was stored, means
     * agreement has not been recorded.
     */
    private boolean check1sttime()
    {
		SharedPreferences settings = getSharedPreferences("PixelMagicAgree", 0);
		long done = settings.getLong("accept", 0);
				
		if (done < 2)
			return true;
		else 
			return false;
    }

    /**
     * Clearing the file makes check1sttime return true again, so the legal screen reappears on the
     * next launch.
     */
    private void remove1sttime()
    {
		SharedPreferences settings = getSharedPreferences("PixelMagicAgree", 0);
		Editor Ed = settings.edit();
		Ed.clear();
		Ed.commit();
    }

    private void set1sttime()
    {
		SharedPreferences settings = getSharedPreferences("PixelMagicAgree", 0);
		Editor Ed = settings.edit();
		Ed.putLong("accept", 2);
		Ed.commit();
    }    
    
    
            
}
