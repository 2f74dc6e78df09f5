/*
 * Holds the shared state for the box streaming client: the discovered boxes, the current box, the
 * channel and video cache, the protocol object and the list of addresses to probe. It is stored
 * once in DataConstant.app and used by the screens. GenerateMagicBoxList builds the probe list
 * from the device database, plus loopback and broadcast entries on Wi-Fi, then asks the protocol
 * to probe one entry per call. Most other methods forward to the protocol or save and restore the
 * last used box in SharedPreferences.
 */
package com.drataro.mtvstreaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PixelMagicApp {
	// Global parameters
	int m_newsession = 0;

	PixelMagicInfo m_boxinfo;
	PixelMagicProtocol m_protocol;
	PixelMagicChannelVideo m_channelvideo;
	List<PixelMagicBox> m_search;
	
	int m_idx;

    PixelMagicApp()
	{
    	m_boxinfo = new PixelMagicInfo();
    	m_protocol = new PixelMagicProtocol();
    	m_channelvideo = new PixelMagicChannelVideo();
    	m_search = new ArrayList<PixelMagicBox>();
    	m_idx = 0;
		m_newsession = 1;
		
	}
	
	/**
	 * Saves the user-defined box into the database, matched by CPU serial: a match is updated,
	 * with the box quality written into the Wi-Fi or the mobile column by the current network and
	 * the other column kept; otherwise a new row is added with -1 for both qualities and db_newidx
	 * advances.
	 */
	void updateusr(Context context)
	{
        PixelMagicDB db = new PixelMagicDB(context);
        
        if (DataConstant.app.m_boxinfo.m_usrdefine != null)
	    {	
        	int i  = db.CheckAva(DataConstant.app.m_boxinfo.m_usrdefine.m_cpu);
        	if (i>=0)
        	{
        		//if the cpu serial is found, update the user defined device
        		int wifi_quality = db.wifi_stream_qual;
        		int mobile_quality = db.curr_stream_qual;
        		
        		if (DataConstant.m_wifi)
        			wifi_quality = DataConstant.app.m_boxinfo.m_usrdefine.m_quality;
        		else
        			mobile_quality = DataConstant.app.m_boxinfo.m_usrdefine.m_quality;
        	        		
        		db.updateDatas(i,DataConstant.app.m_boxinfo.m_usrdefine.m_name, mobile_quality, DataConstant.app.m_boxinfo.m_usrdefine.m_address.toString(), DataConstant.app.m_boxinfo.m_usrdefine.m_port, DataConstant.app.m_boxinfo.m_usrdefine.m_autonetwork?1:0, DataConstant.app.m_boxinfo.m_usrdefine.m_cpu, DataConstant.app.m_boxinfo.m_usrdefine.m_autoip, DataConstant.app.m_boxinfo.m_usrdefine.m_autoport, wifi_quality);
        	}
        	else
        	{
        		//if it is a new device
        		db.addData(DataConstant.db_newidx, DataConstant.app.m_boxinfo.m_usrdefine.m_name, -1, DataConstant.app.m_boxinfo.m_usrdefine.m_address.toString(), DataConstant.app.m_boxinfo.m_usrdefine.m_port, 1, DataConstant.app.m_boxinfo.m_usrdefine.m_cpu, DataConstant.app.m_boxinfo.m_usrdefine.m_autoip, DataConstant.app.m_boxinfo.m_usrdefine.m_autoport, -1);
        		DataConstant.db_newidx++; // for next insert..
        	}        	
        				
        }
        db.finishQuery();
        
		        
	}
	
	/**
	 * Only pos 0 rebuilds the probe list; every call, including pos 0, then probes entry pos
	 * through HandleRecovery, and MainActivity calls it again with rising pos as each job
	 * finishes.
	 */
	void GenerateMagicBoxList(Context context, int pos, boolean wifi)
	{	
		try {
			if (pos == 0)
			{
				int counter = 0;
		       
				m_search.clear();
				DataConstant.app.m_boxinfo.box = new ArrayList<PixelMagicBox>();

				PixelMagicDB db = new PixelMagicDB(context);    	        
		        int size = db.getDatasCount();
		        
		        int index = 0;
		        // Rows are read by rising index until size valid rows are counted; a negative rank
		        // marks an empty index that is skipped without counting.
		        while(counter <size)
		        {
		        	int rank = db.getData(index);
	        		
		        	if (rank >= 0)
		        	{
		        		counter++;
		        		
			        	boolean found = false;
				        int autonetwork = Integer.parseInt(db.getEachData(5));
				        String autoip = db.getEachData(7);
				        int autoport = Integer.parseInt(db.getEachData(8));
				        
				        // The stored automatic address wins when it is enabled with a port of at
				        // least 7 and an address of at least two characters; otherwise the manual
				        // address is tried with the same limits.
				        if (autonetwork >0 && autoport >=7 && autoip != null && autoip.length()>=2)
				        {
				        	found = true;

							try 
							{
								PixelMagicBox tmpapp = new PixelMagicBox("", autoip, autoport, "");
								tmpapp.setautonetwork(true);
								
								// Inserting at the front reverses order, so the last database row
								// is probed first.
								m_search.add(0, tmpapp);

							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
				        
						if (found == false)
						{
					        String parseip = db.getEachData(3);
					        String parseport = db.getEachData(4);
							
							if (Integer.parseInt(parseport) >=7 && parseip != null && parseip.length()>=2)
							{
								try 
								{
									PixelMagicBox tmpapp = new PixelMagicBox("", parseip, Integer.parseInt(parseport), "");
									tmpapp.setautonetwork(false);
									
									m_search.add(0, tmpapp);
									
									
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
						}
		        	}
	        	
					index++;
		        }
		        
		        // On Wi-Fi, loopback and then broadcast entries are put in front, so probing
		        // starts with broadcast, then loopback, then the stored boxes.
		        if (wifi == true)
		        {
			        try 
					{
						PixelMagicBox tmpapp = new PixelMagicBox("", "127.0.0.1", 23456, "");
						
						m_search.add(0, tmpapp);
			        
						tmpapp = new PixelMagicBox("", "255.255.255.255", 23456, "");
						
						m_search.add(0, tmpapp);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}	        
		        }
		        
		
		        db.finishQuery();				
			}
					
			m_protocol.HandleRecovery(pos);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	void UpdatePerference(SharedPreferences settings)
	{
		//Store the current box as the previous one
		Editor Ed = settings.edit();	

		// Writes only the fields that are set; the port is always written, and commit happens even
		// when no box is current.
		if (m_boxinfo.curr_box != null)
		{
	  		if (m_boxinfo.curr_box.m_name != null)
	    		Ed.putString("prev_title", m_boxinfo.curr_box.m_name);
	   		
	    	if (m_boxinfo.curr_box.m_address != null)
	        {
	    		Ed.putString("prev_ip", m_boxinfo.curr_box.m_address.toString());
	        }
	    	
	    	if (m_boxinfo.curr_box.m_cpu != null)
	    		Ed.putString("prev_cpu", m_boxinfo.curr_box.m_cpu);	

    		Ed.putInt("prev_port", m_boxinfo.curr_box.m_port);
		}	   
		Ed.commit();		   		
	}
			
	/**
	 * Restores the previous box with defaults of an empty title and port 23456; m_prev is set only
	 * when an address was stored, and stays null if building the box threw.
	 */
	void GeneratePeference(SharedPreferences settings)
	{
		String prev_title = "";
		String prev_ip = "";
		String prev_cpu = null;
		
		int prev_port = 23456;
		
		PixelMagicBox tmp = null;
		if (settings != null)
		{
			prev_title = settings.getString("prev_title", "");
			prev_ip = settings.getString("prev_ip",null);		
			prev_port = settings.getInt("prev_port",23456);
	    	prev_cpu = settings.getString("prev_cpu", null);		

	    	if (prev_ip != null)
	    	{
		  		try {
		  			
					tmp = new PixelMagicBox(prev_title, prev_ip, prev_port, prev_cpu);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
		}
		
		if (prev_port >0 && prev_ip != null)
			m_boxinfo.m_prev = tmp;

	}
	
	/**
	 * Switching to a box that is not equal to the current one clears the cached channels and
	 * videos and marks a new session; quality and m_idx are updated in either case.
	 */
	void SetCurrBox(int idx)
	{
		PixelMagicBox newbox = m_boxinfo.box.get(idx);
		
		if (m_boxinfo.curr_box.equals(newbox) == false)
		{
			m_channelvideo.m_channel.clear();
			m_channelvideo.m_video.clear();
			m_channelvideo.m_videoInfo.clear();
			m_channelvideo.m_name = null;
			m_channelvideo.m_info = null;
			
			m_boxinfo.curr_box = m_boxinfo.box.get(idx);
			m_newsession = 1;
		}
		
		DataConstant.app.m_boxinfo.quality = newbox.m_quality;
		m_idx = idx;
	}
	
	/**
	 * Points the protocol at the current box and starts authentication; it always returns true and
	 * ends the new-session state.
	 */
	boolean StartActivateBox()
	{
		PixelMagicBox tmp = m_boxinfo.curr_box;

		m_protocol.SetDestinationInfo(tmp.m_address, tmp.m_port);
    	
    	m_protocol.HandleAuthentication();	    	

    	m_newsession = 0;
        return true;
	}
	
	void GetActiveBoxInfo()
	{
		m_protocol.HandleGetCurrentStreamInfo();
	}
	
	void StartStreaming()
	{
		m_protocol.HandleStartStreaming();		
	}
		
	/**
	 * MainActivity treats 1 as meaning the protocol has finished its last job and can take the
	 * next request.
	 */
	int CheckJobDone()
	{
		return m_protocol.CheckJobDone();
	}
}
