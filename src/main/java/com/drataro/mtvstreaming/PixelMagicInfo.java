/*
 * Groups the shared box state: the discovered box list, the current, previous and user-defined
 * box, stream and control info, settings, quality and network flags. The instance initializer
 * block sets every field before the empty constructor body runs.
 */
package com.drataro.mtvstreaming;

import java.util.ArrayList;
import java.util.List;

public class PixelMagicInfo{
		
	
	PixelMagicInfo(){
		
	}
	
	int prev_quality = -1;
	List<PixelMagicBox> box;
	PixelMagicBox curr_box;
    PixelMagicBox m_prev;
    PixelMagicSteamInfo streamInfo;
    PixelMagicSteamInfo controlInfo;
    PixelMagicSetting setting;
	PixelMagicBox m_usrdefine;
    int quality;
    boolean m_definednetwork;
    int offline;
    
    {
        m_usrdefine = null;
	    prev_quality = -1;
	    box = new ArrayList<PixelMagicBox>();
	    curr_box = new PixelMagicBox();
	    streamInfo = new PixelMagicSteamInfo();	  
	    controlInfo = new PixelMagicSteamInfo();
	    setting = new PixelMagicSetting();
        // Quality is taken from the fresh stream info's m_quality through
        // DataConstant.GetCurrentQuality.
        quality = DataConstant.GetCurrentQuality(streamInfo.m_quality);
        m_definednetwork = false;
        offline = 0;
	}


}
