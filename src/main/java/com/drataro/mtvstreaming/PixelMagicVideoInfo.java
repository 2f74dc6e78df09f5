/*
 * Plain record of one stored video; GetTime turns a millisecond time into Time's default string
 * form.
 */
package com.drataro.mtvstreaming;

import android.text.format.Time;

public class PixelMagicVideoInfo {
  	int m_id;
  	int m_location;
  	long m_rectime;
  	long m_duration;
  	long m_keep;
  	long m_size;
  	long m_size1;
  	String m_channel;
  	String m_name;
  	String m_description;
  	String m_hd;
	String GetTime(long ddd){
        Time t = new Time();
        t.set(ddd);
		return t.toString();
	}
}
