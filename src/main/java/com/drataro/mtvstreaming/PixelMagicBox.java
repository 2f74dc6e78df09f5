/*
 * Plain holder for one box's settings, filled by either constructor and then read or changed
 * directly through its package-visible fields or the two setters.
 */
package com.drataro.mtvstreaming;

public class PixelMagicBox {

	String m_name;
	String m_address;
	int m_port;
	boolean m_autonetwork;
	String m_cpu;
	boolean	m_cap;
	String m_autoip;
	int	m_autoport;
	int	m_quality;
	boolean m_extendtime;
	boolean m_noedit;
	boolean m_poweron;

	/**
	 * Fields not set here keep Java defaults: null strings, zero ints and false flags.
	 */
	PixelMagicBox() {
		m_extendtime=false;
		m_noedit=false;
		m_poweron=true;
	}

	void setAutoNetwork(String autoip,int autoport){
		m_autoip=autoip;
		m_autoport=autoport;
	}

	PixelMagicBox(String name,String Address,int port,String cpu) {

		m_name=name;
		m_address=Address;
		m_port=port;
		m_autonetwork=true;
		m_cpu=cpu;
		m_cap=true;
		m_autoip="";
		m_autoport=0;
		m_quality=-1;

		m_noedit=false;
		m_poweron=true;
	}

	void setautonetwork(boolean bauto) {
		m_autonetwork=bauto;
	}

}
