package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Creates the sockets and files the network layer uses.
 */
public interface SocketProvider {

	boolean isReuseAddress(DatagramSocket socket);

	/**
	 * A datagram socket bound to the address and port.
	 */
	DatagramSocket createBoundSocket(InetAddress addr, int bindPort, boolean reuseAddress) throws IOException;

	File[] listRoots();

	/**
	 * A read-write file of the given length.
	 */
	RandomAccessFile createRandomAccessFile(String fileName, long maxSegmentLength) throws IOException;
}
