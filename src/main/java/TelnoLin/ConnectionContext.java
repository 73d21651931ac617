package TelnoLin;

/**
 * Additional connection information used in the implementation
 * for managing a connection.
 */
class ConnectionContext extends ConnectionState
{
	/**
	 * Sending and receiving each keep their own buffer and flow controller. open starts as false.
	 */
	private ByteBuffer pendingSends = new ByteBuffer();
	
	private AckTracker ackTracker = new AckTracker();
	
	private ByteBuffer receivedQueue = new ByteBuffer();
	
	private FlowController sendWindow = new FlowController();
	
	private FlowController receiveWindow = new FlowController();
	
	public boolean open = false;
	
	public ConnectionContext(Object frameProcessor, Object replyWith) {
		super(frameProcessor, replyWith);
	}

}
