package com.lornelio.player.smb;

/**
 * One host of the LAN, known by its IPv4 address. Two beans with the same ip are equal.
 */
public class AreaDeviceBean {

    private String ip;

    public AreaDeviceBean(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AreaDeviceBean)) {
            return false;
        }
        String other = ((AreaDeviceBean) obj).ip;
        return ip == null ? other == null : ip.equals(other);
    }

    @Override
    public int hashCode() {
        return ip == null ? 0 : ip.hashCode();
    }

    @Override
    public String toString() {
        return "AreaDeviceBean{ip='" + ip + "'}";
    }
}
