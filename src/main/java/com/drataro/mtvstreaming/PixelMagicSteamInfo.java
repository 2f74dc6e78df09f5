/*
 * Holds the current stream's state; the constructor clears it through ResetStreaminfo and sets
 * m_quality to -1, which ResetStreaminfo leaves untouched.
 */
package com.drataro.mtvstreaming;

public class PixelMagicSteamInfo {
    String m_IdxFile;
    int m_channelId;
    int m_currpos;
    int m_steamstate;
    int m_dur;
    int m_fileInTable;
    int m_quality;
    int m_streamtype;
    String m_program;
    PixelMagicSteamInfo () {
        ResetStreaminfo();
        m_quality = -1;
    }
    void ResetStreaminfo() {
        m_steamstate = 0;
        m_currpos = 0;
        m_channelId = 0;
        m_dur = 0;
        m_fileInTable = 8;
    }
}
