/*
 * Sends one UDP datagram and collects the replies on a background thread, then reports back to the
 * owning PixelMagicProtocol. The constructor takes the protocol's response packet, request packet
 * and message list. HandleProtocol sends the request, listens on the response packet's port and
 * appends each reply to the list. When the task ends, onPostExecute calls HandleWorkerCB on the UI
 * thread and then sets m_status to 1, so the list is complete by the time that callback runs.
 */
package com.drataro.mtvstreaming;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

public class UDPWorker extends AsyncTask<String, Integer, String> {
    /**
     * 0 while pending or running, 1 once the protocol callback has run.
     */
    int m_status;
    PixelMagicProtocol m_protocol;
    List<UDPPacket> m_Rx;
    UDPPacket m_in;
    UDPPacket m_out;
    int m_timeout = 0;

    UDPWorker(PixelMagicProtocol protocol) {
        m_protocol = protocol;
        SetUDPPacket(protocol.m_resp, protocol.m_packet, protocol.m_msg);
    }

    void SetUDPPacket(UDPPacket in_packet, UDPPacket out_packet, List<UDPPacket> rx) {
        m_in = in_packet;
        m_out = out_packet;

        // A 5120-byte receive buffer is made only if the caller gave none; it bounds how many
        // bytes of each reply are kept.
        if (m_in.m_Buffer == null || m_in.m_Buffer.length == 0) {
            m_in.m_Buffer = new byte[5120];
        }

        m_Rx = rx;
        m_status = 0;
        // Debug bit 2 dumps the outgoing bytes in hex, eight per line, then the leftover bytes on
        // one last line.
        if ((DataConstant.debug & 2) != 0) {
            DataConstant.log("ZK", "UDP : Out");
            for (int i = 0; i < (m_out.m_Buffer.length)/8; i++) {
                DataConstant.log("ZK", Integer.toHexString(m_out.m_Buffer[i*8+0]&0xff) + " " + Integer.toHexString(m_out.m_Buffer[i*8+1]&0xff) + " " +Integer.toHexString(m_out.m_Buffer[i*8+2]&0xff)+" "+Integer.toHexString(m_out.m_Buffer[i*8+3]&0xff)+" "+Integer.toHexString(m_out.m_Buffer[i*8+4]&0xff)+" "+Integer.toHexString(m_out.m_Buffer[i*8+5]&0xff)+" "+Integer.toHexString(m_out.m_Buffer[i*8+6]&0xff)+" "+Integer.toHexString(m_out.m_Buffer[i*8+7]&0xff));
            }
            String xx = "";
            for (int i = 0; i < (m_out.m_Buffer.length)%8; i++) {
                xx = xx + Integer.toHexString(m_out.m_Buffer[ (m_out.m_Buffer.length/8)*8+i]&0xff);
                xx = xx + " ";
            }
            DataConstant.log("ZK", xx);
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        HandleProtocol();
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        m_status = 0;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        m_protocol.HandleWorkerCB();
        m_status = 1;
    }

    public void HandleProtocol() {
        DatagramSocket ds = null;
        int i = 0;
        int retry = 1;
        try {
            DatagramPacket dp = new DatagramPacket(m_in.m_Buffer, m_in.m_Buffer.length);
            ds = new DatagramSocket(m_in.m_port);
            // A broadcast can draw answers from several devices, so it keeps listening until three
            // receives fail; a directed request stops at its first reply.
            if (m_out.m_IP.matches("255.255.255.255")) {
                ds.setBroadcast(true);
                retry = 3;
            } else
                retry = 1;

            // With no reply list the wait is only 1 ms, so the call is in effect a plain send.
            if (m_Rx == null) {
                ds.setSoTimeout(1);
            } else {
                ds.setSoTimeout(5000);
            }

            InetAddress ia = InetAddress.getByName(m_out.m_IP);
            DatagramPacket dp2 = new DatagramPacket(m_out.m_Buffer, m_out.m_Buffer.length, ia, m_out.m_port);
            ds.send(dp2);

            Thread.sleep(100);

            int len;

            while (i < retry) {
                try {
                    ds.receive(dp);
                    // After a reply arrives, each further reply gets only 300 ms.
                    ds.setSoTimeout(300);
                    len = dp.getLength();
                    if (len > 0) {
                        InetAddress ipx = dp.getAddress();
                        String ip = ipx.getHostAddress();
                        UDPPacket reply = new UDPPacket(ip, dp.getPort());
                        if ((DataConstant.debug & 1) != 0)
                            DataConstant.log("ZK", "Rx ZK UDP msg !!! IP = " + ipx + "Port = " + dp.getPort());
                        // dp's data is the shared receive buffer, which the next receive
                        // overwrites, so the reply copies just its len bytes.
                        reply.SetData(dp.getData(), len);
                        m_Rx.add(reply);

                        if (retry == 1)
                            i = retry;

                    }
                } catch (Exception tm) {
                    if ((DataConstant.debug & 1) != 0)
                        DataConstant.log("ZK", "UDP Timeout ! " + tm.toString() + Integer.toString(i));
                    // Every failure, timeout included, uses up one try.
                    i++;
                }
            }

        } catch (Exception t) {
            if ((DataConstant.debug & 1) != 0)
                DataConstant.log("ZK", "UDP Timeout ! " + t.toString() + Integer.toString(i));
        } finally {
            // The socket is bound to a fixed port, so closing it here frees that port for the next
            // worker.
            if (ds != null)
                ds.close();
        }

    }

}
