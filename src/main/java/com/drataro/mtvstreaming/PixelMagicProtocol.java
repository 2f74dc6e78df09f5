/*
 * Builds framed UDP command packets for a networked TV/recording box, sends them on a worker, and
 * parses the replies into the shared DataConstant.app state. Each request method sets
 * m_expected_id and calls StartMsg, which turns a char template into bytes, optionally splices in
 * the 8-byte session at bytes 9–16 and a payload at a given offset, and starts a new UDPWorker.
 * HandleWorkerCB then dispatches on m_expected_id to the matching parser. That parser joins the
 * packets in m_msg, strips the frame (0x55 first, 0xaa last, little-endian length at bytes 5–6,
 * content from byte 7) and reads the 16-bit command id from content bytes 0–1. A mismatch goes to
 * HandleNACK. Every request overwrites m_packet, m_msg, m_worker and m_expected_id, so one request
 * per instance can be in flight at a time, and HandleAuthentication must succeed before
 * session-bearing commands carry a real session.
 */
package com.drataro.mtvstreaming;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PixelMagicProtocol {
	/**
	 * Worker of the latest request; replaced by every StartMsg and polled through CheckJobDone.
	 */
	UDPWorker m_worker;
	/**
	 * Outgoing request; HandleRecoveryCB also reads its address to tell a broadcast probe from a
	 * directed one.
	 */
	UDPPacket m_packet;
	UDPPacket m_resp;
	/**
	 * Reply packets collected for the current request; StartMsg sets it to null when no reply is
	 * awaited.
	 */
	List<UDPPacket> m_msg;
	int m_port;
	String m_ip;
	/**
	 * Eight content bytes from the authentication reply; GenerateMsg copies them into bytes 9–16
	 * of session-bearing requests.
	 */
	byte[] m_session;
	/**
	 * Selects which parser HandleWorkerCB runs; each request method sets it before sending.
	 */
	int m_expected_id;
	/**
	 * Reply command ids, compared with the little-endian word in content bytes 0–1.
	 */
	final int DiscoveryACKId = 0x1004;
	final int AuthenticationReplyId = 0x1003;
	final int GetCurrentStreamInfoReplyId = 0x1108;
	final int StartStreamingACKId = 0x1008;
	final int GetUPnPSettingReplyId = 0x110f;
	final int ChannelListReplyId = 0x1103;
	final int VideoListReplyId = 0x110a;
	/**
	 * Also the value GetCommandID returns for null content, so a missing reply dispatches like a
	 * keep-alive and never matches NACKId.
	 */
	final int KeepAliveId = 0xffff;
	final int GetChannelNameReplyId = 0x1104;
	final int GetChannelInfoReplyId = 0x1105;
	final int GetVideoInfoReplyId = 0x110b;
	final int GetHDDNameListReplyId = 0x110e;
	final int GetVideoDescriptionReplyId = 0x110d;
	final int HandleGetCurrentVideoPosId = 0x110c;
  final int HandleRenameVideoId = 0x210;
	/**
	 * True when a query asks for one item (cur != -1); the parsers then fill the curr_* fields
	 * instead of appending to the lists.
	 */
	boolean m_cur = false;
	int m_idx = 0;
	int NACKId = 0x1002;

	byte[] test = {};
	
	public PixelMagicProtocol()
	{
	}
	
	/**
	 * Logs a method name as a call trace.
	 */
	private void DebugName(String name)
	{
		DataConstant.log("", name);
	}
	
	/**
	 * Hex-dumps a received packet to the log in rows of eight bytes, and logs a warning first when
	 * framing fails.
	 */
	private void analyse_indata(byte data[])
	{
		if(!CheckMsg(data))
		{
			DataConstant.log("", "Starting or Ending is invalid !!");
			DataConstant.log("","data.length " + data.length + " data[0] = " + data[0] +" data[data.length - 1] = " + data[data.length-1]);
		}
		int start = 0;
		// Frame length is little-endian: data[5]=0x20, data[6]=0x01 gives 0x120 = 288.
		int length = (unsigned(data[6])<<8) + unsigned(data[5]);
		byte show[] = new byte[length];
		DataConstant.log("", "Return Data Length " + Integer.toString(length));
		int pos = 0;
		for(int j = 0; j < (data.length-start)/8; j++)
		{
			pos = start+j*8;
			DataConstant.log("", Integer.toHexString(0xff&data[pos+0]) + " "
					+ Integer.toHexString(0xff&data[pos+1]) + " "
					+ Integer.toHexString(0xff&data[pos+2]) + " "
					+ Integer.toHexString(0xff&data[pos+3]) + " "
					+ Integer.toHexString(0xff&data[pos+4]) + " "
					+ Integer.toHexString(0xff&data[pos+5]) + " "
					+ Integer.toHexString(0xff&data[pos+6]) + " "
					+ Integer.toHexString(0xff&data[pos+7]));
		}
		String line = "";
		pos++;
		for(; pos < data.length-start; pos++)
		{
			line += Integer.toHexString(0xff&data[pos]) + " ";
		}
		DataConstant.log("", line);
	}
	
	/**
	 * Logs the fields of an outgoing packet: start and end bytes, length, command word and, for
	 * commands of 512 or more, the 8 session bytes at 8–15 before the 2-byte command length.
	 */
	private void analys_outdata(byte data[])
	{
		int j;
		
		DataConstant.log("", "Start byte :"+ Integer.toHexString(unsigned(data[0])));
		DataConstant.log("", "End byte : " + Integer.toHexString(unsigned(data[data.length-1])));
		DataConstant.log("", "length :"+ Integer.toString(byte2toword(data, 5)));
		int cmd = byte2Doubleword(data, 6);
		DataConstant.log("", "cmd :"+ Integer.toHexString(cmd));
		// Commands below 512 carry no session, so their command length starts at byte 8 instead of
		// 16.
		if(cmd >= 512)
		{
			DataConstant.log("", "SessId :" + Integer.toHexString(unsigned(data[8]))+ Integer.toHexString(unsigned(data[9]))+Integer.toHexString(unsigned(data[10]))+Integer.toHexString(unsigned(data[11]))+
							Integer.toHexString(unsigned(data[12]))+ Integer.toHexString(unsigned(data[13]))+Integer.toHexString(unsigned(data[14]))+Integer.toHexString(unsigned(data[15])));
			j = 16;
		}
		else
		{
			j = 8;
		}
		DataConstant.log("", "Command length:" + Integer.toString(byte2toword(data, j)));
		j += 2;
		int pos = 0;
		for(int i = 0; i < (data.length-j)/8; i++)
		{
			pos = j+i*8;
			DataConstant.log("", Integer.toHexString(0xff&data[pos+0]) + " "
					+ Integer.toHexString(0xff&data[pos+1]) + " "
					+ Integer.toHexString(0xff&data[pos+2]) + " "
					+ Integer.toHexString(0xff&data[pos+3]) + " "
					+ Integer.toHexString(0xff&data[pos+4]) + " "
					+ Integer.toHexString(0xff&data[pos+5]) + " "
					+ Integer.toHexString(0xff&data[pos+6]) + " "
					+ Integer.toHexString(0xff&data[pos+7]));
		}
		String line = "";
		pos++;
		for(; pos < data.length-j; pos++)
		{
			line += Integer.toHexString(0xff&data[pos]) + " ";
		}
		DataConstant.log("", line);
	}
	
	/**
	 * Starting on THREAD_POOL_EXECUTOR from API 11 on lets workers run in parallel instead of
	 * queuing on the serial default executor.
	 */
	void Execute(UDPWorker worker)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			worker.executeOnExecutor(UDPWorker.THREAD_POOL_EXECUTOR, new String[]{""});
		else
			worker.execute(new String[]{""});
	}
	
	/**
	 * Little-endian 32-bit read: bytes 78 56 34 12 give 0x12345678. A top byte of 0x80 or more
	 * gives a negative int, and four 0xff bytes give -1.
	 */
	int byte2Doubleword(byte data[], int index)
	{
		return (unsigned(data[index+3])<<24) + (unsigned(data[index+2])<<16) + (unsigned(data[index+1])<<8) + (unsigned(data[index+0]));
	}
	
	/**
	 * Little-endian 16-bit read, result 0..65535: bytes 0x03 0x11 give 0x1103.
	 */
	int byte2toword(byte data[], int index)
	{
		return (unsigned(data[1+index])<<8) + (unsigned(data[0+index]));
	}
	
	/**
	 * Keeps the low 8 bits of each char, so 0x1AA becomes 0xAA; templates are expected to hold
	 * byte values.
	 */
	byte[] ConvertCharToByte(char msg[])
	{
		byte[] data = new byte[msg.length];
		for(int i = 0; i < data.length; i++)
		{
			data[i] = (byte) msg[i];
		}
		return data;
	}

	/**
	 * Like ConvertCharToByte, but replaces bytes 9–16 with the session when one exists. The
	 * template must be at least 17 long and the session at least 8 bytes, or the copy throws.
	 */
	byte[] GenerateMsg(char msg[])
	{
		byte[] msgdata = new byte[msg.length];
		for(int i = 0; i < msgdata.length; i++)
		{
			msgdata[i] = (byte)msg[i];
		}
		for(int i = 9; i < 17; i++)
		{
			if(m_session != null)
				msgdata[i] = m_session[i-9];
		}
		return msgdata;
	}

	/**
	 * Packs the 8-byte start-stream payload: stream type, quality, channel/video id as 4
	 * little-endian bytes, a fixed 0x100 and the file index.
	 */
	private char[] PackStreamInfo(PixelMagicSteamInfo info)
	{
		char[] streamInfo = new char[8];
		streamInfo[0] = (char) info.m_streamtype;
		// A pending one-shot override uses the requested quality; otherwise the box's configured
		// quality is sent and remembered as prev_quality.
		if(DataConstant.overwritquality == 1)
		{
			streamInfo[1] = (char) DataConstant.GetCurrentQuality(info.m_quality);
		}
		else
		{
			DataConstant.app.m_boxinfo.prev_quality = DataConstant.app.m_boxinfo.quality;
			streamInfo[1] = (char) DataConstant.app.m_boxinfo.quality;
		}
		// Quality 0 is replaced by 1, so the box never receives zero.
		if(streamInfo[1] == 0)
		{
			streamInfo[1] = 1;
		}
		// Clearing the override flag makes it apply to this start request and no later one.
		DataConstant.overwritquality = 0;
		int chnvid = info.m_channelId;
		// An id of 0 falls back to the global channel id and forces stream type 0.
		if (chnvid==0)
		{
			chnvid = DataConstant.channelid;
			streamInfo[0] = 0;
		}
		// Example: chnvid 0x00012345 packs as 0x45, 0x23, 0x01, 0x00.
		streamInfo[2] = (char) (chnvid & 0x000000ff);
		streamInfo[3] = (char) ((chnvid & 0x0000ff00) >> 8);
		streamInfo[4] = (char) ((chnvid & 0x00ff0000) >> 16);
		streamInfo[5] = (char) ((chnvid & 0xff000000) >> 24);
		// StartMsg skips payload chars of 256 or more, so this slot keeps the template's byte
		// (offset 19+6 = 25).
		streamInfo[6] = 0x100;
		streamInfo[7] = (char) (info.m_fileInTable);
		return streamInfo;
	}
	
	/**
	 * Frame check: at least 8 bytes, 0x55 first and 0xaa last; the length field is not checked
	 * here.
	 */
	boolean CheckMsg(byte data[])
	{
		if(data == null || data.length < 8)
			return false;
		if(data[0] != (byte)0x55)
			return false;
		if(data[data.length-1] != (byte)0xaa)
			return false;
		return true;
	}
	
	/**
	 * Returns the frame content, or null when there are no bytes, the framing fails or the
	 * declared length exceeds what follows the 7-byte header.
	 */
	byte[] GetMsgContentFromPackets(List<UDPPacket> packets)
	{
		if(packets.size() == 1)
		{
			return GetMsgContentFromPacket(packets.get(0));
		}
			
		// Packets are concatenated in list order and treated as one frame, so a split reply needs
		// its parts in arrival order.
		DataConstant.log("", "more than one package data returm !!");
		int size = 0;
		for(int i = 0; i < packets.size(); i++)
		{
			size += packets.get(i).m_Buffer.length;
		}
		
		if(size > 0)
		{
			byte tmpdata[] = new byte[size];
			int offset=0;
			for(int i = 0; i < packets.size(); i++)
			{
				byte data[] = packets.get(i).m_Buffer;
				for(int j = 0; j < data.length; j++)
				{
					tmpdata[offset] = data[j];
					offset++;
				}
			}
			
			if(CheckMsg(tmpdata))
			{
				int length = (unsigned(tmpdata[6])<<8) + unsigned(tmpdata[5]);
				// Example: a 300-byte frame can declare at most 293 content bytes.
				if(length > tmpdata.length - 7)
					return null;
				byte[] content = new byte[length];
				for(int i = 0; i < length; i++)
					content[i] = tmpdata[i+7];
				return content;
			}
		}
		return null;
	}
	
	/**
	 * Single-packet version of the content extraction; it also hex-dumps the packet to the log.
	 */
	byte[] GetMsgContentFromPacket(UDPPacket packet)
	{
		byte data[] = packet.m_Buffer;
		analyse_indata(data);
		if(CheckMsg(data))
		{
			int length = (unsigned(data[6])<<8) + unsigned(data[5]);
			if(length > data.length - 7)
				return null;
			byte[] content = new byte[length];
			for(int i = 0; i < length; i++)
				content[i] = data[i+7];
			return content;
		}
		return null;
	}
	
	/**
	 * Content bytes 0–1 hold the command id; null content yields 0xffff so callers fall into their
	 * mismatch branch.
	 */
	int GetCommandID(byte data[])
	{
		if(data == null)
			return 0xffff;
		return byte2toword(data, 0);
	}
	
	/**
	 * Copies content bytes [start, end), clamped to the array. An empty or reversed range still
	 * asks for 1 byte, and an out-of-range start gives an empty array. With stopper set, the copy
	 * ends at the first zero byte: 'A','B',0,'C' over 0..4 gives "AB".
	 */
	byte[] GetDataFromContent(byte data[], int start, int end, boolean stopper)
	{
		int size = (end - start < 1)? 1:end-start;
		if(start < 0 || start > data.length)
			start = data.length;
		if(size > data.length - start)
			size = data.length - start;
		
		if(stopper)
		{
			int offset = 0;
			for(int i = 0; i < size; i ++)
			{
				// A zero as the first byte gives an empty result.
				if(data[start+i]==0)
				{
					offset = i;
					size = offset;
					break;
				}
			}
		}
			
		byte[] content = new byte[size];
		for(int i = 0; i < size; i++)
		{
			content[i] = data[i+start];
		}
		return content;
	}
	
	/**
	 * Acts only on an explicit NACK. Its content holds the rejected command id little-endian at
	 * 4–5 and a reason code at 6; the code is kept in DataConstant.m_error.
	 */
	void HandleNACK(int id, byte data[])
	{
		DebugName("HandleNACK");
		if(id == NACKId)
		{
			int originalid = unsigned(data[5])<<8;
			originalid += unsigned(data[4]);
			String reason = "undefined";
			DataConstant.m_error = data[6];
			switch(data[6])
			{
			case 1:
				reason = "Not Support";
				// Code 1 also sets DataConstant.extendtime to 10.
				DataConstant.extendtime = 10;
				break;
			case 2:
				reason = "Invalid Session-ID";
				break;
			case 3:
				reason = "Input is no signal";
				break;
			case 4:
				reason = "Streaming is disable";
				break;
			case 5:
				reason = "Magic-TV Busy";
				break;
			case 6:
				reason = "Client Program is Outdated";
				break;
			}
			if((DataConstant.debug&4) != 0)
				DataConstant.log("","original command id = "+ originalid + " reason = " + reason);
		}
	}

	/**
	 * Builds and sends one request to m_ip:m_port. Payload chars are written from pos onward, and
	 * an empty payload array writes nothing.
	 */
	private void StartMsg(char data[],boolean enc_session, char[] extendinfo, int pos, boolean waitresp)
	{
		m_packet = new UDPPacket(m_ip, m_port);
		byte[] msgbyte;
		if(enc_session)
			msgbyte = GenerateMsg(data);
		else 
			msgbyte = ConvertCharToByte(data);
		if(extendinfo != null && pos >= 0)
		{
			for(int i = 0; i < extendinfo.length; i++)
				if(extendinfo[i] < 256)
					msgbyte[pos+i] = (byte)extendinfo[i];
		}
		m_packet.SetData(msgbyte, 0);
		// Replies are received on local port 51305.
		m_resp = new UDPPacket(m_ip, 51305);
		if(!waitresp)
			m_msg = null;
		else
			m_msg = new ArrayList<UDPPacket>();
		// The worker is created last and receives this object, whose packet and reply fields are
		// already assigned.
		m_worker = new UDPWorker(this);
		Execute(m_worker);
	}

	/**
	 * Sends the discovery probe to the idx-th search entry, with no session, and expects discovery
	 * acknowledgements.
	 */
	void HandleRecovery(int idx) throws UnsupportedEncodingException
	{
		DebugName("HandleRecovery");
		m_packet = new UDPPacket(DataConstant.app.m_search.get(idx).m_address,DataConstant.app.m_search.get(idx).m_port);
		byte packetdata[] = ConvertCharToByte(DataConstant.Recovery);
		m_packet.SetData(packetdata, 0);
		m_resp = new UDPPacket("", 51305);
		m_msg = new ArrayList<UDPPacket>();
		m_worker = new UDPWorker(this);
		m_expected_id = DiscoveryACKId;
		Execute(m_worker);
	}

	/**
	 * Turns each discovery reply in m_msg into a PixelMagicBox, skipping non-discovery packets and
	 * boxes whose CPU id is already listed.
	 */
	void HandleRecoveryCB() throws UnsupportedEncodingException
	{
		DebugName("HandleRecoveryCB");
		int size = m_msg.size();
		for(int i = 0; i < size; i ++)
		{
			UDPPacket pkt = m_msg.get(i);
			byte data[] = GetMsgContentFromPacket(pkt); // remove the header and tail.
			if(data == null)
				continue;
			int id = GetCommandID(data);
			if( id != DiscoveryACKId)
				continue;
			// Bytes 90–93 carry flags: bit 0x10 of byte 91 means cap, a clear bit 0x08 means
			// powered on. Content shorter than 92 bytes makes tmpmsg[1] throw, and
			// HandleWorkerCB's catch ends the loop.
			byte tmpmsg[] = GetDataFromContent(data,90,94,false);
			boolean cap = (tmpmsg[1]&0x10) != 0;
			boolean poweron = (tmpmsg[1]&0x08) <= 0;
			tmpmsg = GetDataFromContent(data,4,20,true);
			String name;
			// Accepts only a model string of "MTV", then '7' or '8', then "000" in bytes 4–19.
			boolean valid = tmpmsg != null && tmpmsg.length > 6 && (tmpmsg[0] == 'M' && tmpmsg[1] == 'T' && tmpmsg[2] == 'V' && tmpmsg[4] == '0' && tmpmsg[5] == '0' && tmpmsg[6] == '0') &&
					(tmpmsg[3] == '7' || tmpmsg[3] == '8');
			if (valid)
			{
				// Device name at 20–51; an empty name falls back to the model string.
				tmpmsg = GetDataFromContent(data,20,52,true);
				if(tmpmsg.length == 0)
					name = new String(GetDataFromContent(data,4,20,true),"UTF-8");
				else
					name = new String(tmpmsg,"UTF-8");
				tmpmsg = GetDataFromContent(data,74,90,false);
				String cpu = "";
				// CPU id is bytes 74–89 as unpadded hex per byte, so 0x0A,0x1B gives "a1b"; this
				// string is the duplicate key.
				for(int j = 0; j < tmpmsg.length; j++)
				{
					cpu += Integer.toHexString(tmpmsg[j]&0xff);
				}
				boolean find = false;
				for(int j = 0; j < DataConstant.app.m_boxinfo.box.size(); j++)
				{
					PixelMagicBox box = DataConstant.app.m_boxinfo.box.get(j);
					if(box.m_cpu.compareTo(cpu) == 0)
					{
						find = true;
						break;
					}
				}
				if(!find)
				{
					String ip = pkt.m_IP;
					int port =  pkt.m_port;
					boolean edit = false;
					// A directed probe keeps the probed address and port and marks the box
					// m_noedit; a broadcast probe uses the reply's sender address.
					if(!m_packet.m_IP.matches("255.255.255.255"))
					{
						ip = m_packet.m_IP;
						port = m_packet.m_port;
						edit = true;
					}
					PixelMagicBox cf = new PixelMagicBox(name, ip, port, cpu); 
					cf.m_noedit = edit;
					cf.m_poweron = poweron;
					cf.m_cap = cap;
					cf.setautonetwork(true);
					if((DataConstant.debug&4) != 0)
					{
						DataConstant.log("", "adding box " + name + "" + pkt.m_IP.toString());
						DataConstant.log("", "cpu " + cpu);
					}
					DataConstant.app.m_boxinfo.box.add(cf);
				}
			}
		}
	}
	
	/**
	 * Sets the target for later StartMsg calls until changed again.
	 */
	void SetDestinationInfo(String ip, int port)
	{
		m_ip = ip;
		m_port = port;
	}
	
	/**
	 * These simple commands expect no data reply, so KeepAliveId routes the reply to
	 * HandleDefaultCB. Of them, SetQuit carries the session.
	 */
	void SetVoiceChannel()
	{
		DebugName("SetVoiceChannel");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.SetVoiceChannel, false, null, -1, true);
	}
	
	void setStop()
	{
		DebugName("setStop");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.stop_cmd, false, null, -1, true);
	}
	
	void SetPowerOff()
	{
		DebugName("SetPowerOff");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.power_off, false, null, -1, true);
	}
	
	void SetPause()
	{
		DebugName("SetPause");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.pause_cmd, false, null, -1, true);
	}
	
	void SetPlay()
	{
		DebugName("SetPlay");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.play_cmd, false, null, -1, true);
	}
	
	void SetQuit()
	{
		DebugName("SetQuit");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.quit_cmd, true, null, -1, true);
	}

	void SetSubtitle()
	{
		DebugName("SetSubtitle");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.SetSubtitle, false, null, -1, true);
	}

	/**
	 * Sent without a session, because it is the request that obtains one; the empty payload writes
	 * nothing at offset 13.
	 */
	void HandleAuthentication()
	{
		DebugName("HandleAuthentication");
		char[] dummy= {};
		m_expected_id = AuthenticationReplyId;
		StartMsg(DataConstant.Authentication,false,dummy,13,true);
	}
	
	void HandleAuthenticationCB()
	{
		DebugName("HandleAuthenticationCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == AuthenticationReplyId)
		{
			// The session is content bytes 4–11.
			m_session = GetDataFromContent(data,4,12,false);
			if((DataConstant.debug&4) != 0)
				DataConstant.log("","Session ID " + m_session.toString());
		}
		else
			HandleNACK(id, data);
	}

	void HandleGetCurrentVideoPos()
	{
		DebugName("HandleGetCurrentVideoPos");
		m_expected_id = HandleGetCurrentVideoPosId;
		StartMsg(DataConstant.get_videoposition, true, null, -1 , true);
	}
	
	/**
	 * Position is the little-endian word at content 4–7 minus 10, floored at 0: 130 gives 120, 7
	 * gives 0. A failed reply sets the stream state to -1.
	 */
	void HandleGetCurrentVideoPosCB()
	{
		DebugName("HandleGetCurrentVideoPosCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == HandleGetCurrentVideoPosId)
		{
			DataConstant.app.m_boxinfo.streamInfo.m_currpos = byte2Doubleword(data,4) - 10;
			if(DataConstant.app.m_boxinfo.streamInfo.m_currpos < 0)
				DataConstant.app.m_boxinfo.streamInfo.m_currpos = 0;
			if((DataConstant.debug&4) != 0)
			{
				DataConstant.log("","current video pos :" + DataConstant.app.m_boxinfo.streamInfo.m_currpos);
				if(DataConstant.app.m_channelvideo.curr_video != null)
					DataConstant.log("","current video dur :" + DataConstant.app.m_channelvideo.curr_video.m_duration);
			}
		}
		else
		{
			HandleNACK(id, data);
			DataConstant.app.m_boxinfo.streamInfo.m_steamstate = -1;
		}
	}

	void HandleGetCurrentStreamInfo()
	{
		DebugName("HandleGetCurrentStreamInfo");
		m_expected_id = GetCurrentStreamInfoReplyId;
		StartMsg(DataConstant.GetCurrentStreamInfo, true, null,-1, true);
	}
	
	/**
	 * Reply content: stream state at 4, quality at 5, channel id little-endian at 6–9. A failed
	 * reply sets the state to -1.
	 */
	void HandleGetCurrentStreamInfoCB()
	{
		DebugName("HandleGetCurrentStreamInfoCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == GetCurrentStreamInfoReplyId)
		{
			DataConstant.app.m_boxinfo.streamInfo.m_steamstate = unsigned(data[4]);
			DataConstant.app.m_boxinfo.streamInfo.m_quality = unsigned(data[5]);
			DataConstant.app.m_boxinfo.streamInfo.m_channelId = byte2Doubleword(data, 6);
		}
		else
		{
			HandleNACK(id, data);
			DataConstant.app.m_boxinfo.streamInfo.m_steamstate = -1;
		}
	}

	void HandleStartStreaming()
	{
		DebugName("HandleStartStreaming");
		// The payload is packed before ResetStreaminfo clears the control info it reads.
		char[] chpara = PackStreamInfo(DataConstant.app.m_boxinfo.controlInfo);
		DataConstant.app.m_boxinfo.controlInfo.ResetStreaminfo();
		m_expected_id = StartStreamingACKId;
		// Offset 19 is where request payloads begin, after the 2-byte payload length at 17–18.
		StartMsg(DataConstant.StartStreaming, true, chpara, 19, true);
	}

	/**
	 * Stores duration (byte 4), file index (byte 5) and the zero-terminated index file name from
	 * bytes 6–31. A failed reply sets the name to null.
	 */
	void HandleStartStreamingCB()
	{
		DebugName("HandleStartStreamingCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == StartStreamingACKId)
		{
			DataConstant.app.m_boxinfo.streamInfo.m_dur = unsigned(data[4]);
			DataConstant.app.m_boxinfo.streamInfo.m_fileInTable = unsigned(data[5]);
			byte[] file = GetDataFromContent(data,6, 32, true);
			try {
				DataConstant.app.m_boxinfo.streamInfo.m_IdxFile = new String(file, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if((DataConstant.debug&4) != 0)
				DataConstant.log("","index file :" + DataConstant.app.m_boxinfo.streamInfo.m_IdxFile);
		}
		else
		{
			HandleNACK(id, data);
			DataConstant.app.m_boxinfo.streamInfo.m_IdxFile = null;
		}
	}

	/**
	 * Payload at offset 11 is the four address octets, then the port low byte and high byte: port
	 * 8080 = 0x1F90 is sent as 0x90, 0x1F. If the host cannot be resolved it returns without
	 * sending, after m_expected_id has been set.
	 */
	public void HandleSetUPnPSetting(String ip, int port)
	{
		DebugName("HandleSetUPnPSetting");
		m_expected_id = KeepAliveId;
		byte addr[] = null;
		try {
			InetAddress ipadd = InetAddress.getByName(ip);
			addr = ipadd.getAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return;
		}
		char ip_[] = new char[6];
		if(addr != null)
		{
			for(int i = 0; i < 4; i++)
			{
				ip_[i] = (char)unsigned(addr[i]);
			}
			ip_[4] = (char) (port&0x00ff);
			ip_[5] = (char) (port>>8);
		}
		StartMsg(DataConstant.SetUPnPSetting, false, ip_, 11, true);
	}

	/**
	 * Resets the stored port to 0 so a failed reply leaves 0. It also changes the protocol's
	 * destination to this box for later requests.
	 */
	public void HandleGetUPnPSetting(PixelMagicBox box)
	{
		DebugName("HandleGetUPnPSetting");
		m_expected_id = GetUPnPSettingReplyId;
		DataConstant.app.m_boxinfo.setting.m_port = 0;
		SetDestinationInfo(box.m_address, box.m_port);
		StartMsg(DataConstant.GetUPnPSetting, false, null, -1, true);
	}

	public void HandleGetUPnPSettingCB()
	{
		DebugName("HandleGetUPnPSettingCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id ==GetUPnPSettingReplyId)
		{
			byte addr[] = new byte[4];
			for(int i = 0; i < 4; i ++)
			{
				addr[i] = data[4+i];
			}
			try {
				// InetAddress.toString on an address built from bytes yields "/a.b.c.d", so
				// substring(1) drops the slash.
				DataConstant.app.m_boxinfo.setting.m_externalIp = InetAddress.getByAddress(addr).toString().substring(1);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			// The port is read high byte first: bytes 0x1F, 0x90 give 8080.
			int port = unsigned(data[8])<<8;
			port += unsigned(data[9]);
			DataConstant.app.m_boxinfo.setting.m_port = port;
			if((DataConstant.debug&4) != 0)
				DataConstant.log("",""+DataConstant.app.m_boxinfo.setting.m_externalIp.toString()+ " port = " +DataConstant.app.m_boxinfo.setting.m_port);
		}
		else
		{
			HandleNACK(id, data);
		}
	}

	/**
	 * Clears the channel list and the name/info arrays before asking, so no stale entries survive
	 * a failed reply.
	 */
	public void HandleChannelList()
	{
		DebugName("HandleChannelList");
		DataConstant.app.m_channelvideo.m_channel.clear();
		DataConstant.app.m_channelvideo.m_name = null;
		DataConstant.app.m_channelvideo.m_info = null;
		m_expected_id = ChannelListReplyId;
		StartMsg(DataConstant.ChannelList, true, null, -1, true);
	}

	public void HandleChannelListCB()
	{
		DebugName("HandleChannelListCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == ChannelListReplyId)
		{
			PixelMagicChannelVideo channelvideo = DataConstant.app.m_channelvideo;
			// Content 2–3 give the list size in bytes. Each entry is a little-endian word with the
			// type in the top 4 bits and the number in the low 12: 0x2015 gives type 2, number 21.
			int length = byte2toword(data,2);
			// The second bound stops at the end of the received content even if the declared size
			// is larger.
			for(int i = 0; i < length && 4+i+1 < data.length; i+=2)
			{
				int org = byte2toword(data,4+i);
				int type = org >> 12;
				int num = org&0x0fff;
				channelvideo.AddNewItem(org, num, type, true);
				if((DataConstant.debug&4) != 0)
					DataConstant.log("", "HandleChannelListCB " + i/2 + ": number = " + num + " type = " + type + " org = "+ Integer.toHexString(org));
			}
			int size = channelvideo.m_channel.size();
			// Name and info arrays are sized to the final channel count for the later name and
			// info queries to fill.
			channelvideo.m_name = new String[size];
			channelvideo.m_info = new String[size];
		}
		else
			HandleNACK(id, data);
	}
	
	public void HandleSeekPosition(int pos)
	{
		DebugName("HandleSeekPosition");
		m_expected_id = KeepAliveId;
		// Position as 4 little-endian bytes; each is masked below 256, so StartMsg copies all of
		// them.
		char data[] = new char[4];
		data[3] = (char)(0xff&(pos>>24));
		data[2] = (char)(0xff&(pos>>16));
		data[1] = (char)(0xff&(pos>>8));
		data[0] = (char)(0xff&pos);
		StartMsg(DataConstant.seekposition, true, data, 19, true);
	}
	
	public void HandleVideoList()
	{
		DebugName("HandleVideoList");
		DataConstant.app.m_channelvideo.m_video.clear();
		DataConstant.app.m_channelvideo.m_videoInfo.clear();
		m_expected_id = VideoListReplyId;
		StartMsg(DataConstant.GetVideoList, true, null, -1, true);
	}

	/**
	 * Entries are 4-byte little-endian video ids, walked like the channel list but in steps of 4.
	 */
	public void HandleVideoListCB()
	{
		DebugName("HandleVideoListCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == VideoListReplyId)
		{
			PixelMagicChannelVideo channelvideo = DataConstant.app.m_channelvideo;
			int length = byte2toword(data,2);
			for(int i = 0; i < length && 4+i+3 < data.length; i+=4)
			{
				int org = byte2Doubleword(data,4+i);
				channelvideo.AddNewItem(org, org, 0, false);
				if((DataConstant.debug&4) != 0)
					DataConstant.log("", "HandleVideoListCB : number = " + org);
			}
		}
		else
			HandleNACK(id, data);
	}
	
	/**
	 * No reply is collected (waitresp false).
	 */
	public void HandleKeepAlive()
	{
		DebugName("HandleKeepAlive");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.KeepAlive, true, null, -1, false);
	}
	
	public void HandleHDDNameList()
	{
		DebugName("HandleHDDNameList");
		m_expected_id = GetHDDNameListReplyId;
		StartMsg(DataConstant.GetHDDNameList, true, null, -1, true);
	}
	
	//not guarantee the data recving
	public void HandleStopStreaming()
	{
		DebugName("HandleStopStreaming");
		m_expected_id = KeepAliveId;
		StartMsg(DataConstant.StopStreaming, true, null, -1, false);
	}
	
	/**
	 * Request payload: 4-byte video id, 2-byte old-name length, old name, 2-byte new-name length,
	 * new name; 8 + both lengths bytes in all. Names are encoded with the platform default
	 * charset.
	 */
	public void HandleRenameVideo(int pos, String name)
	{
		DebugName("HandleRenameVideo");
		PixelMagicVideoInfo videoinfo = DataConstant.app.m_channelvideo.m_videoInfo.get(pos);
		String originalname = videoinfo.m_name;
		byte[] newname = name.getBytes();
		byte[] oldname = originalname.getBytes();
		int size = 8 + oldname.length + newname.length;
		char[] packet = null;
		int idx = 0;
		m_expected_id = KeepAliveId;
		packet = new char[DataConstant.RenameVideoRequest.length + size+1];
		for(int i = 0; i < DataConstant.RenameVideoRequest.length; i++)
		{
			packet[i]=DataConstant.RenameVideoRequest[i];
		}
		// Payload length goes at 17–18. Example: old "ab" and new "xyz" give size 13, the trailer
		// 0xaa at 19+13 = 32, and a frame length of 13+12 = 25.
		packet[17] = (char)(size&0xff);
		packet[18] = (char)(size>>8&0xff);
		int org = DataConstant.app.m_channelvideo.GetOrg(pos, false);
		packet[19] = (char)(org&0x000000ff);
		packet[20] = (char)((org&0x0000ff00)>>8);
		packet[21] = (char)((org&0x00ff0000)>>16);
		packet[22] = (char)((org&0xff000000)>>24);
		idx = 23;
		packet[idx] = (char)(oldname.length&0xff);
		packet[idx+1] = (char)(oldname.length>>8&0xff);
		idx += 2;
		for(int i = 0; i < oldname.length; i++)
		{
			packet[idx] =(char)unsigned(oldname[i]);
			idx ++;
		}
		packet[idx] = (char)(newname.length&0xff);
		packet[idx+1] = (char)(newname.length>>8&0xff);
		idx += 2;
		for(int i = 0; i < newname.length; i++)
		{
			packet[idx] = (char)unsigned(newname[i]);
			idx ++;
		}
		packet[idx] = 0xaa;
		size += 12;
		packet[5] = (char)(size&0xff);
		packet[6] = (char)(size>>8&0xff);
		StartMsg(packet, true, null, -1, true);
		// The local name changes as soon as the request is started, without checking the reply.
		videoinfo.m_name = name;
	}
	
	/**
	 * Sends the box's name, truncated or zero-padded to 32 bytes at offset 11, to that box without
	 * a session.
	 */
	public void HandleChangeDeviceName(PixelMagicBox box)
	{
		DebugName("HandleChangeDeviceName");
		String tmpip = m_ip;
		int tmpport = m_port;
		m_expected_id = KeepAliveId;
		SetDestinationInfo(box.m_address, box.m_port);
		byte[] name = box.m_name.getBytes();
		char[] buf = new char[32];
		for(int i = 0; i < name.length && i < 32; i++)
		{
			buf[i] = (char)unsigned(name[i]);
		}
		StartMsg(DataConstant.ChangeNameRequest, false, buf, 11, true);
		// The previous destination is restored after StartMsg has copied the box address into
		// m_packet, so later requests still go to the earlier target.
		m_ip = tmpip;
		m_port = tmpport;
	}
	
	/**
	 * Asks for names or info of up to 30 channels starting at list index pos, or of the single id
	 * cur when cur is not -1. It returns the count requested, or -1 once pos is past the list:
	 * with 75 channels and pos 60, num becomes 15.
	 */
	public int HandleGetChannelNameInfo(int pos, boolean channelname, int cur)
	{
		DebugName("HandleGetChannelNameInfo");
		int size = DataConstant.app.m_channelvideo.GetSize(true);
		int num = 30; // num / query
		if(cur == -1) //all channel
		{
			if(pos < size)
			{
				if(pos + num > size)
					num = size - pos;
				m_cur = false;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			m_cur = true;
			num = 1;
		}
		
		// Room for the template, one trailer byte and a 2-byte id per channel.
		int req = DataConstant.GetChannelName.length + 1 + 2*num;
		m_expected_id = (channelname ? GetChannelNameReplyId : GetChannelInfoReplyId);
		char[] msg = new char[req];
		if(channelname)
		{	
			for(int i = 0; i < DataConstant.GetChannelName.length; i++)
			{
				msg[i] = DataConstant.GetChannelName[i];
			}
		}
		else
		{
			for(int i = 0; i < DataConstant.GetChannelInformation.length; i++)
			{
				msg[i] = DataConstant.GetChannelInformation[i];			
			}
		}
		msg[17] = (char) (0x00ff&(2*num));
		msg[18] = (char) (0x00ff&(2*num>>8));
		for(int i = 0; i < num; i++)
		{
			int org = 0;
			if(m_cur == true)
				org = cur;
			else
				org = DataConstant.app.m_channelvideo.GetOrg(i+pos,true);
			msg[19+2*i] = (char)(org&0x00ff);
			msg[20+2*i] = (char)(org>>8);
		}
		// The frame length field is payload + 12: 30 channels give 60 + 12 = 72.
		msg[req-1]= 0xaa;
		req = 2*num + 12;
		msg[5] = (char) (0x00ff&(req));
		msg[6] = (char) (0x00ff&(req>>8));
		StartMsg(msg, true, null, -1, true);
		return num;
	}
	
	/**
	 * Content from byte 4 holds entries of a 2-byte channel id and a zero-terminated UTF-8 string;
	 * a single-item query stores the first string in curr_name or curr_info and stops.
	 */
	public void HandleGetChannelNameInfoCB()
	{
		DebugName("HandleGetChannelNameInfoCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == GetChannelNameReplyId || id == GetChannelInfoReplyId)
		{
			boolean channelname = id != GetChannelInfoReplyId;
			PixelMagicChannelVideo channelvideo = DataConstant.app.m_channelvideo;
			int length = data.length - 2;
			int idx = 4;
			while(idx < length)
			{
				try {
					int org = byte2toword(data, idx);
					int size = 2;
					byte[] nbyte = GetDataFromContent(data, idx+size, length+1, true);
					String name  = new String(nbyte, "UTF-8");
					size += nbyte.length;
					if(m_cur == true)
					{
						if(channelname)
						{
							channelvideo.curr_name = name;
						}
						else
							channelvideo.curr_info = name;
						break;
					}
					else
					{
						channelvideo.AddChannelNameInfo(name, org, channelname);
						// Advance over the id, the string and its terminator: "BBC" moves idx by 2
						// + 3 + 1 = 6.
						idx += 1 + size;
						if((DataConstant.debug&4) != 0)
							DataConstant.log("", "HandleGetChannelNameInfoCB : name = " + name);
					}
					m_cur = false;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		else
			HandleNACK(id, data);
	}

	/**
	 * Same batching as the channel query but 15 videos per request, with 4-byte little-endian
	 * video ids.
	 */
	public int HandleGetVideoInfo(int pos, int cur)
	{
		DebugName("HandleGetVideoInfo");
		int size = DataConstant.app.m_channelvideo.GetSize(false);
		int num = 15; // num / query
		if(cur == -1) // all video
		{
			if(pos < size)
			{
				if(pos + num > size)
					num = size - pos;
				m_cur = false;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			m_cur = true;
			num = 1;
		}
		int req = DataConstant.GetChannelName.length + 1 + 4*num;
		m_expected_id = GetVideoInfoReplyId;
		char[] msg = new char[req];
		for(int i = 0; i < DataConstant.GetVideoInformation.length; i++)
		{
			msg[i] = DataConstant.GetVideoInformation[i];
		}
		msg[17] = (char) (0x00ff&(4*num));
		msg[18] = (char) (0x00ff&(4*num>>8));
		for(int i = 0; i < num; i++)
		{
			int org = 0;
			if(m_cur == true)
				org = cur;
			else
				org = DataConstant.app.m_channelvideo.GetOrg(i+pos, false);
			msg[19+4*i] = (char)(org&0x000000ff);
			msg[20+4*i] = (char)((org&0x0000ff00)>>8);
			msg[21+4*i] = (char)((org&0x00ff0000)>>16);
			msg[22+4*i] = (char)((org&0xff000000)>>24);
		}
		msg[req-1]= 0xaa;
		req = 4*num + 12;
		msg[5] = (char) (0x00ff&(req));
		msg[6] = (char) (0x00ff&(req>>8));
		StartMsg(msg, true, null, -1, true);
		return num;
	}

	/**
	 * Parses video records until the content ends, an all-ones leading word (-1) appears or a
	 * single-item query has its record.
	 */
	public void HandleGetVideoInfoCB()
	{
		DebugName("HandleGetVideoInfoCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == GetVideoInfoReplyId)
		{
			PixelMagicChannelVideo channelvideo = DataConstant.app.m_channelvideo;
			int length = data.length - 2;
			int idx = 4;
			while(idx < length)
			{
				try {
					long num = byte2Doubleword(data, idx);
					if(num != 0xffffffff)
					{
						PixelMagicVideoInfo videoinfo = new PixelMagicVideoInfo();
						// The top byte of the leading word is the disk number: 0x02000005 gives "2
						// ".
						videoinfo.m_hd =  Integer.toString((int)(num>>24))+" ";
						idx += 4;
						videoinfo.m_rectime = byte2Doubleword(data, idx);
						idx += 4;
						videoinfo.m_duration = byte2Doubleword(data, idx);
						idx += 4;
						int size = byte2toword(data, idx);
						idx += 2;
						// Strings are cut at a zero byte, but idx advances by the declared length,
						// so padding in the field is skipped.
						byte[] nbyte = GetDataFromContent(data, idx, size+idx, true);
						videoinfo.m_name = new String(nbyte, "UTF-8");
						idx += size;
						videoinfo.m_id = byte2toword(data, idx); idx += 2;
						size = byte2toword(data, idx);
						idx += 2;
						nbyte = GetDataFromContent(data, idx, size+idx, true);
						videoinfo.m_channel = new String(nbyte, "UTF-8");
						idx += size;
						long longid = 0L;
						// Size is 8 little-endian bytes, built from the last byte down.
						for(int i = 0; i < 8; i++)
							longid = (longid<<8) + (unsigned(data[idx+7-i]));
						videoinfo.m_size = longid;
						idx += 8;
						videoinfo.m_size1 = longid;
						// Two bytes after the size are skipped before the 4-byte keep value, then
						// 38 more bytes, so a record spans 70 bytes plus both string lengths.
						idx += 2;
						videoinfo.m_keep = byte2Doubleword(data, idx); idx+=4;
						idx += 38;
						if(m_cur == false)
						{
							channelvideo.m_videoInfo.add(videoinfo);
							if((DataConstant.debug&4) != 0)
								DataConstant.log("", "videoInfp : name = " + videoinfo.m_name+ " channel = " +videoinfo.m_channel);
						}
						else
						{
							DataConstant.app.m_channelvideo.curr_video = videoinfo;
							DataConstant.log("","curr_video.dur " + DataConstant.app.m_channelvideo.curr_video.m_duration);
							break;
						}
					}
					else
						break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			// Cleared after the loop, so the next query starts in list mode unless it sets m_cur
			// again.
			m_cur=false;
		}
		else
			HandleNACK(id, data);
	}
	
	/**
	 * Same batching as HandleGetVideoInfo with 10 videos per request.
	 */
	public int HandleGetVideoDescription(int pos, int cur)
	{
		DebugName("HandleGetVideoDescription");
		int size = DataConstant.app.m_channelvideo.GetSize(false);
		int num = 10; // num / query
		if(cur == -1) // all video
		{
			if(pos < size)
			{
				if(pos + num > size)
					num = size - pos;
				m_cur = false;
			}
			else
			{
				return -1; 
			}
		}
		else
		{
			m_cur = true;
			num = 1;
		}
		int req = DataConstant.GetChannelName.length + 1 + 4*num;
		m_expected_id = GetVideoDescriptionReplyId;
		char[] msg = new char[req];
		for(int i = 0; i < DataConstant.GetVideoDescription.length; i++)
		{
			msg[i] = DataConstant.GetVideoDescription[i];			
		}
		msg[17] = (char) (0x00ff&(4*num));
		msg[18] = (char) (0x00ff&(4*num>>8));
		for(int i = 0; i < num; i++)
		{
			int org = 0;
			if(m_cur == true)
				org = cur;
			else
				org = DataConstant.app.m_channelvideo.GetOrg(i+pos, false);
			msg[19+4*i] = (char)(org&0x000000ff);
			msg[20+4*i] = (char)((org&0x0000ff00)>>8);
			msg[21+4*i] = (char)((org&0x00ff0000)>>16);
			msg[22+4*i] = (char)((org&0xff000000)>>24);
		}
		msg[req-1]= 0xaa;
		req = 4*num + 12;
		msg[5] = (char) (0x00ff&(req));
		msg[6] = (char) (0x00ff&(req>>8));
		StartMsg(msg, true, null, -1, true);
		return num;
	}

	/**
	 * With debug bit 4 set, hex-dumps the reply content in rows of eight bytes followed by the
	 * remainder; otherwise does nothing.
	 */
	public void HandleDefaultCB()
	{
		DebugName("HandleDefaultCB");
		if((DataConstant.debug&4) != 0)
		{
			byte data[] = GetMsgContentFromPackets(m_msg);
			DataConstant.log("","UDP : In");
			for(int j = 0; j < data.length/8; j++)
			{
				DataConstant.log("", Integer.toHexString(data[j*8+0]&0xff) + " "
						+ Integer.toHexString(data[j*8+1]&0xff) + " "
						+ Integer.toHexString(data[j*8+2]&0xff) + " "
						+ Integer.toHexString(data[j*8+3]&0xff) + " "
						+ Integer.toHexString(data[j*8+4]&0xff) + " "
						+ Integer.toHexString(data[j*8+5]&0xff) + " "
						+ Integer.toHexString(data[j*8+6]&0xff) + " "
						+ Integer.toHexString(data[j*8+7]&0xff));
			}
			String sb = "";
			for(int j = 0; j < data.length%8; j++)
			{
				sb += Integer.toHexString(data[data.length/8*8+j]&0xff) + " ";
			}
			DataConstant.log("", sb);
		}
	}
	
	/**
	 * Entries are a 1-byte disk number, a 2-byte length and a name, stored as "<disk> <name>": 1
	 * and "Disk" give "1 Disk".
	 */
	void HandleGetHDDNameListCB()
	{
		DebugName("HandleGetHDDNameListCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == GetHDDNameListReplyId)
		{
			PixelMagicChannelVideo channelvideo = DataConstant.app.m_channelvideo;
			int length = data.length - 2;
			int idx = 4;
			while(idx < length)
			{
				try {
					byte hdd = data[idx]; idx++;
					int size = byte2toword(data, idx);
					idx += 2;
					byte[] nbyte = GetDataFromContent(data, idx, size+idx, true);
					String name  = new String(nbyte, "UTF-8");
					idx += size;
					channelvideo.m_HDname.add(Integer.toString(hdd)+" "+name);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		else
			HandleNACK(id, data);
	}

	/**
	 * Entries are a 4-byte video id, a 2-byte length and the text; an all-ones id ends the list.
	 * In list mode the text is added for that id, in single mode it goes to curr_description.
	 */
	public void HandleGetVideoDescriptionCB()
	{
		DebugName("HandleGetVideoDescriptionCB");
		byte data[] = GetMsgContentFromPackets(m_msg);
		int id = GetCommandID(data);
		if(id == GetVideoDescriptionReplyId)
		{
			PixelMagicChannelVideo channelvideo = DataConstant.app.m_channelvideo;
			int length = data.length - 2;
			int idx = 4;
			while(idx < length)
			{
				try {
					long num = byte2Doubleword(data, idx);
					if(num != 0xffffffff)
					{
						idx += 4;
						int size = byte2toword(data, idx);
						idx += 2;
						byte[] nbyte = GetDataFromContent(data, idx, size+idx, true);
						String name = new String(nbyte, "UTF-8");
						idx += size;
						if(m_cur == false)
							channelvideo.adddescription(name, num);
						else
						{
							DataConstant.app.m_channelvideo.curr_description = name;
							DataConstant.log("","curr_video.description "  +DataConstant.app.m_channelvideo.curr_video.m_description);
							break;
						}
					}
					else
						break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			m_cur = false;
		}
		else
			HandleNACK(id, data);
	}

	/**
	 * Returns 1 before any request has started, otherwise the current worker's m_status.
	 */
	public int CheckJobDone()
	{
		if(m_worker == null)
			return 1;
		return m_worker.m_status;
	}
	
	/**
	 * Routes the finished request's reply to its parser by m_expected_id; channel names and
	 * channel info share one parser. Any exception from parsing short or null content is printed
	 * and not passed on.
	 */
	public void HandleWorkerCB()
	{
	try{
		switch(m_expected_id)
		{
		case 	DiscoveryACKId:
				HandleRecoveryCB();
				break;
		case	AuthenticationReplyId:
				HandleAuthenticationCB();
				break;
		case	GetCurrentStreamInfoReplyId:
				HandleGetCurrentStreamInfoCB();
				break;
		case	StartStreamingACKId:
				HandleStartStreamingCB();
				break;
		case	GetUPnPSettingReplyId:
				HandleGetUPnPSettingCB();
				break;
		case 	ChannelListReplyId:
				HandleChannelListCB();
				break;
		case	VideoListReplyId:
				HandleVideoListCB();
				break;
		case	GetChannelNameReplyId:
		case	GetChannelInfoReplyId:
				HandleGetChannelNameInfoCB();
				break;
		case	GetVideoInfoReplyId:
				HandleGetVideoInfoCB();
				break;
		case	GetHDDNameListReplyId:
				HandleGetHDDNameListCB();
				break;
		case	GetVideoDescriptionReplyId:
				HandleGetVideoDescriptionCB();
				break;
		case 	HandleGetCurrentVideoPosId:
				HandleGetCurrentVideoPosCB();
				break;
		case	KeepAliveId:
		default:
				HandleDefaultCB();
				break;
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	}
	
	/**
	 * Maps a signed byte to 0..255: (byte)0xAA = -86 becomes 170.
	 */
	int unsigned(byte value)
	{
		return (value < 0)? (256+value) : value;
	}
}
