/*
 * Holds one datagram's address, port and bytes. SetData with len 0 keeps the caller's array
 * itself; otherwise it copies the first len bytes.
 */
package com.drataro.mtvstreaming;

public class UDPPacket {

	String m_IP;
	int m_port;
	byte []m_Buffer;
	
	UDPPacket(String ip, int port){
		m_port = port;
		m_IP = ip;
	}
	
	void GetData(byte [] buffer){
		byte [] x = buffer;
		x = m_Buffer;
	}
	
	public void SetData(byte []buffer, int len){
		if(len ==0)
			m_Buffer = buffer;
		else{
				m_Buffer = new byte[len];
				for(int i=0; i<len ; i++){
					m_Buffer[i] = buffer[i];
				}
		}
	}
}
