/*
 * Socket and file helpers: UDP sockets bound with a requested address-reuse setting, the
 * file-system roots, and read-write random-access files sized up front.
 */
package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NetworkFileAccess extends SocketBase implements SocketProvider {

    @Override
    public boolean isReuseAddress(DatagramSocket socket) {
        try {
            return socket.getReuseAddress();
        } catch (Throwable t) {
            // Any failure while reading the option is reported as false.
            return false;
        }
    }

    @Override
    public DatagramSocket createBoundSocket(InetAddress addr, int bindPort,
        boolean reuseAddress) throws IOException {
        DatagramSocket socket = null;
        try {
            // The socket is created unbound so that address reuse can be set before bind; setting
            // it after binding has no defined effect.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(reuseAddress);
            socket.bind(new InetSocketAddress(addr, bindPort));
            return socket;
        } catch (Throwable t) {
            if (socket != null) {
                socket.close();
            }
            // The fallback binds directly and does not apply reuseAddress.
            return new DatagramSocket(bindPort, addr);
        }
    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile createRandomAccessFile(String fileName,
                                                   long maxSegmentLength) throws IOException {
        RandomAccessFile fc = new RandomAccessFile(fileName, "rw");

        // Sets the file length to exactly maxSegmentLength, extending or truncating an existing
        // file, and leaves the file pointer at that length.
        fc.seek(maxSegmentLength);
        fc.setLength(maxSegmentLength);

        return fc;
    }
}
