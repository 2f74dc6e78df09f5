/*
 * Holds an external IP address and port as plain fields.
 */
package com.drataro.mtvstreaming;

/*
*网络数据
*/
public class PixelMagicSetting {
	String m_externalIp;
	int m_port;
}
