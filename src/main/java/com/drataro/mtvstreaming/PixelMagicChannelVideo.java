/*
 * Holds channel and video entries in two lists of number, org and type records, picked by a
 * boolean flag (true for channels, false for videos). m_name and m_info are indexed like
 * m_channel, and m_videoInfo like m_video. Lookups by org scan linearly and update only the first
 * match, so these lists must stay aligned.
 */
package com.drataro.mtvstreaming;

import java.util.ArrayList;
import java.util.List;

public class PixelMagicChannelVideo {
	List<PixelMagicChannelVideoDetails>  m_channel;
	List<PixelMagicChannelVideoDetails>  m_video;
	List<PixelMagicVideoInfo>            m_videoInfo;
	List<String>                    m_HDname;
	String m_name[];
	String m_info[];
    PixelMagicVideoInfo curr_video;
    String curr_name;
    String curr_info;
    String curr_description;
	PixelMagicChannelVideo()
	{
		m_channel=new ArrayList<PixelMagicChannelVideoDetails>();
		m_video=new ArrayList<PixelMagicChannelVideoDetails>();
		m_videoInfo=new ArrayList<PixelMagicVideoInfo>();
		m_HDname=new ArrayList<String>();
	}
	/**
	 * Finds the index in m_video by org and writes the description into m_videoInfo at that index;
	 * no match changes nothing.
	 */
	void adddescription(String description,long org)
	{
		int i;
		for(i=0;i<m_video.size();i++)
		{
			if (m_video.get(i).m_org==org)
			{
				m_videoInfo.get(i).m_description=description;
				break;
			}
		}			
	}
	void  AddNewItem(int org,int number,int type,boolean flag)
	{
		PixelMagicChannelVideoDetails d;
		d=new PixelMagicChannelVideoDetails();
		d.m_number=number;
		d.m_type=type;		
		d.m_org=org;		
		if(flag==true)
			m_channel.add(d);
		else
			m_video.add(d);
	}
	
	/**
	 * n of -1 clears the whole list instead of removing one entry.
	 */
	void  RemoveItem(int n,boolean flag)
	{
		if(flag==true)
		{
			if(n==-1)
				m_channel.clear();
			else
				m_channel.remove(n);
		}
		else
		{
			if(n==-1)
				m_video.clear();
			else
				m_video.remove(n);	
		}
	}

	int  GetOrg(int n,boolean flag)
	{
		if(flag==true)
			return m_channel.get(n).m_org;
		else
			return m_video.get(n).m_org;			
	}
	int  GetNumber(int n,boolean flag)
	{
		if(flag==true)
			return m_channel.get(n).m_number;
		else
			return m_video.get(n).m_number;
	}
	int  GetType(int n,boolean flag)
	{
		if(flag==true)
			return m_channel.get(n).m_type;
		else
			return m_video.get(n).m_type;
	}

	int  GetSize(boolean flag)
	{
		if(flag==true)
			return m_channel.size();
		else
			return m_video.size();
	}
	/**
	 * m_name and m_info must already hold at least as many slots as m_channel; an unknown org
	 * changes nothing.
	 */
	void AddChannelNameInfo(String n,int org,boolean name)
	{
		int i;
		for(i=0;i<m_channel.size();i++)
		{
			if (m_channel.get(i).m_org==org)
			{
				if(name==true)
					m_name[i]=n;
				else
					m_info[i]=n;
				break;
			}
		}			
	}

	public class PixelMagicChannelVideoDetails
	{
		int m_org;
		int m_number;
		int m_type;
	}
}
