// Stand-in for the native OpenVPN core's transport statistics: a plain snapshot of byte counts.
package net.alrolin.openvpn;

public class ClientAPI_TransportStats {
    private final long bytesIn;
    private final long bytesOut;
    private final int lastPacketReceived;

    public ClientAPI_TransportStats(long bytesIn, long bytesOut, int lastPacketReceived) {
        this.bytesIn = bytesIn;
        this.bytesOut = bytesOut;
        this.lastPacketReceived = lastPacketReceived;
    }

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    /** Seconds since bytes were last received, or -1 when none have been received yet. */
    public int getLastPacketReceived() {
        return lastPacketReceived;
    }
}
