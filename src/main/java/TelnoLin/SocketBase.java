package TelnoLin;

/**
 * The base of the classes that give the network layer its sockets and files.
 */
public abstract class SocketBase {
}
