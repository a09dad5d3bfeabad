package com.lornelio.player.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

/**
 * 局域网设备搜索. Sends one UDP search datagram to the broadcast address of the device's /24
 * (x.x.x.255) on DEVICE_SEARCH_PORT, then collects for SEARCH_TIME ms the replies that come back to
 * the same socket: one DeviceBean per replying address. Without a local address nothing is sent
 * and the set is empty. Both callbacks run on this thread.
 */
public abstract class DeviceSearcher extends Thread {

    public static final int DEVICE_SEARCH_PORT = 9527;
    private static final byte[] SEARCH_DATA = "DEVICE_SEARCH".getBytes();
    private static final int SEARCH_TIME = 3000;

    @Override
    public void run() {
        onSearchStart();
        Set<DeviceBean> deviceSet = new HashSet<>();
        String localIp = Network.getLocalIpAddress();
        if (localIp != null) {
            String broadcastIp = localIp.substring(0, localIp.lastIndexOf(".") + 1) + "255";
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.send(new DatagramPacket(SEARCH_DATA, SEARCH_DATA.length,
                        InetAddress.getByName(broadcastIp), DEVICE_SEARCH_PORT));
                byte[] buffer = new byte[1024];
                long end = System.currentTimeMillis() + SEARCH_TIME;
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    socket.setSoTimeout((int) left);
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.receive(reply);
                    deviceSet.add(new DeviceBean(reply.getAddress().getHostAddress()));
                }
            } catch (SocketTimeoutException e) {
                // 搜索时间到
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }
        onSearchFinish(deviceSet);
    }

    public abstract void onSearchStart();

    public abstract void onSearchFinish(Set<DeviceBean> deviceSet);

    /**
     * A device that answered the search; equal by address.
     */
    public static class DeviceBean {

        private String ip;

        public DeviceBean(String ip) {
            this.ip = ip;
        }

        public String getIp() {
            return ip;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof DeviceBean && ip.equals(((DeviceBean) obj).ip);
        }

        @Override
        public int hashCode() {
            return ip.hashCode();
        }
    }
}
