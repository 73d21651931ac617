package TelnoLin;

import java.util.Vector;

/**
 * Provides a POP3 and APOP client for receiving email messages.
 */
public class PopClient extends TcpClient
{
	/**
	 * Matches both "+OK" replies and "+ " continuation prompts.
	 */
	protected static final byte[] OK_PREFIX = TextBytes.toBytes("+");

	protected static final byte[] STLS_COMMAND = TextBytes.toBytes("STLS\r\n");

	private String timestamp = "";

	/**
	 * Nonzero while an action runs; performAction rejects a second action until this is reset to
	 * 0.
	 */
	private int action = 0;

	/**
	 * 0 = command replies, 1 = message headers, 2 = message body, 3 = LIST lines, 4 = UIDL lines.
	 * waitForResponses blocks until this returns to 0.
	 */
	private int state = 0;

	private int messageCount = 0;

	private long messageSize = 0L;

	private int messageNumber = 1;

	/**
	 * 0 sends RETR and a positive value sends TOP with that many lines. setMaxLines never stores a
	 * negative value.
	 */
	private int lineLimit = 0;

	/**
	 * When true, header lines are also written out and appended to the message text.
	 */
	private boolean headersOnly = false;

	private long bytesRead;

	private String customCommand = "";

	private String username = "";

	private String password = "";

	private String authIdentity = "";

	private boolean decodeHeaders = true;

	private String currentHeader = "";

	private Vector headers = new Vector();

	private MessageText messageWriter = null;

	private int headerCount = 0;

	private String uidlValue = null;

	/**
	 * True when the next data starts a new line, so only a dot at the start of a line is unstuffed
	 * or treated as the terminator.
	 */
	private boolean pendingDot = false;

	private boolean getMessageSize = false;

	/**
	 * -1 means no limit on stored headers.
	 */
	private int maxHeaders = -1;

	private Vector recipients = new Vector();

	/**
	 * Index of the last stored header, used to collect To/Cc addresses from folded continuation
	 * lines.
	 */
	private int lastHeaderIndex = -1;

	/**
	 * Raw value of the previous header line, used to join adjacent encoded words.
	 */
	private String previousRaw = "";

	private String subject = "";

	private String from = "";

	private String date = "";

	private String cc = "";

	private String replyTo = "";

	private String to = "";

	private String charset = "";

	private boolean allowTerminationOctetInBody = false;

	private PopListener listener = null;

	private boolean populateMessageText = true;

	/**
	 * Creates a POP client instance.
	 */
	public PopClient(final Object messageListener, final Object errorListener)
	{
		super(messageListener, errorListener);
		if (messageListener instanceof PopListener)
			listener = (PopListener)messageListener;

		setLineTerminator(crlf);

		// Default port.
		try
		{
			// A failure here is ignored; defaultPort below is set either way.
			setPort(110);
		}
		catch (final ClientException ex)
		{
		}

		defaultPort = 110;
	}

	/**
	 * Sets the object used to be notified of events.
	 * @param listener The new listener object.
	 */
	@Override
	public void setEventListener(final Object listener)
	{
		if (listener instanceof PopListener)
			this.listener = (PopListener)listener;
		super.setEventListener(listener);
	}

	/**
	 * Sets the protocol used.
	 * @param protocol The new protocol.
	 */
	@Override
	public void setProtocol(final int protocol)
		throws ClientException
	{
		if (protocol == 6)
			throw new ClientException(702,
				"This functionality is not available in the Java edition.");
		super.setProtocol(protocol);
	}

	/**
	 * Used to get and set configuration settings
	 */
	@Override
	protected String configure(final ConfigArgument argument)
		throws ClientException
	{
		if (argument.is("MaxHeaders"))
		{
			if (argument.isQuery())
			{
				return "" + maxHeaders;
			}
			maxHeaders = argument.intValue();
		}
		else if (argument.is("IncludeHeaders"))
		{
			if (argument.isQuery())
			{
				return "" + headersOnly;
			}
			headersOnly = argument.booleanValue();
		}
		else if (argument.is("GetMessageSize"))
		{
			if (argument.isQuery())
			{
				return "" + getMessageSize;
			}
			getMessageSize = argument.booleanValue();
		}
		else if (argument.is("AuthorizationIdentity"))
		{
			if (argument.isQuery())
			{
				return "" + authIdentity;
			}
			authIdentity = argument.stringValue();
		}
		else if (argument.is("AutoDecodeHeaders"))
		{
			if (argument.isQuery())
			{
				return "" + isAutoDecodeHeaders();
			}
			setAutoDecodeHeaders(argument.booleanValue());
		}
		else if (argument.is("PopulateMessageText"))
		{
			if (argument.isQuery())
			{
				return "" + populateMessageText;
			}
			populateMessageText = argument.booleanValue();
		}
		else if (argument.is("charset") ||
		         argument.is("encoding"))
		{
			// Stored as well as passed on, because prepareAction applies it to the decoder at the
			// start of each action.
			if (!argument.isQuery())
			{
				charset = argument.textValue();
			}
			return super.configure(argument);
		}
		else if (argument.is("AllowTerminationOctetInBody"))
		{
			if (argument.isQuery())
			{
				return "" + allowTerminationOctetInBody;
			}
			allowTerminationOctetInBody = argument.booleanValue();
		}
		else
		{
			return super.configure(argument);
		}
		// Setting a value returns an empty string; only queries return the current value.
		return "";
	}

	/**
	 * Sends QUIT and closes the connection to the POP3 server.
	 */
	@Override
	public void disconnect()
		throws ClientException
	{
		startAction(2);
	}

	/**
	 * Sends RSET to the POP3 server and clears the charset.
	 */
	@Override
	public void reset()
		throws ClientException
	{
		startAction(5);
		// Cleared after RSET, so the next action's decoder starts with no charset.
		charset = "";
	}

	/**
	 * Resets the client and the read state.
	 */
	@Override
	public void resetClient()
		throws ClientException
	{
		synchronized (lock)
		{
			super.resetClient();
			// Without this reset, a later waitForResponses could wait on a transfer that no longer
			// exists.
			state = 0;
		}
	}

	/**
	 * Send a command to the POP3 server.
	 */
	private void sendCommand(final String cmd)
		throws ClientException
	{
		// Log out the command.
		if (cmd != null)
		{
			synchronized(lock)
			{
				// PASS and the lines of the authentication exchange are masked in the trail.
				if (masksPasswords() && (cmd.startsWith("PASS ") || (this.action == 1 && authMechanism != 0
					&& !cmd.equals("STAT") && !cmd.equals("STLS") && !cmd.matches("AUTH [A-Z0-9-]+"))))
				{
					fireTrail(0, cmd.startsWith("PASS ") ? "PASS ******" : "******");
				}
				else
				{
					fireTrail(0, cmd);
				}
			}
		}

		// Send the command with data.
		sendLine(cmd, "\r\n");

		// Log in the reply.
		synchronized(lock)
		{
			fireTrail(1, lastReply);
		}

		// Confirm the reply.
		if (!lastReply.startsWith("+"))
		{
			// Any reply not starting with '+', including -ERR, fails with code 171. This also
			// applies to the greeting, which is read with a null command.
			throw new ClientException(171,
				"POP protocol error. " + lastReply + ".");
		}
	}

	/**
	 * Store message header field values for helper properties.
	 */
	private void parseHeaderFields()
	{
		// Store message header field values for helper properties.
		for (int h = 0; h < headers.size(); h++)
		{
			final HeaderField field = (HeaderField)headers.get(h);
			if (field.hasName("subject"))
			{
				subject = field.getValue();
			}
			else if (field.hasName("from"))
			{
				from = field.getValue();
			}
			else if (field.hasName("date"))
			{
				date = field.getValue();
			}
			else if (field.hasName("cc"))
			{
				cc = field.getValue();
			}
			else if (field.hasName("reply-to"))
			{
				replyTo = field.getValue();
			}
			else if (field.hasName("to"))
			{
				to = field.getValue();
			}
		}
	}

	/**
	 * Reinitializes members that store values for a message.
	 */
	private void resetMessageFields()
	{
		to = "";
		replyTo = "";
		cc = "";
		date = "";
		from = "";
		subject = "";
		currentHeader = "";
		headers.clear();
		messageWriter = new MessageText();
	}

	/**
	 * Waits until the state is set back to zero.
	 */
	private void waitForResponses()
		throws ClientException
	{
		// Wait until requests end.
		synchronized(lock)
		{
			setBlocking(true);
			while (state != 0)
			{
				waitForEvents();
			}
		}
		setBlocking(false);
	}

	/**
	 * Sends the STAT command and reads the number of messages and their total
	 * size.
	 */
	private void readStatReply()
		throws ClientException
	{
		sendCommand("STAT");
		// For example, in "+OK 12 4096" the search from index 5 finds the space at 6, so the count
		// is "12" and the size is "4096". The reply must start with "+OK ".
		int breakIndex = lastReply.indexOf(' ', 5);
		messageCount = Integer.parseInt(lastReply.substring(4, breakIndex));
		messageSize = Long.parseLong(lastReply.substring(breakIndex + 1));
	}

	@Override
	void prepareAction()
	{
		super.prepareAction();
		// The decoder is reset for every action so content type and charset from the previous
		// message do not carry over.
		decoder.reset();
		decoder.setCharset(charset);
	}

	/**
	 * Start a POP3 action on the established connection.
	 * @param action The action number; 0 cancels the current action.
	 * @throws ClientException An error occurred while performing the given
	 *                       action.
	 */
	public void startAction(final int action)
		throws ClientException
	{
		performAction(action);
	}

	/**
	 * Performs POP actions that results in sending a command and possibly
	 * receiving a response.
	 * @param action The action value.
	 */
	private void performAction(final int action)
		throws ClientException
	{
		// Action 0 cancels the current action.
		if (action == 0)
		{
			cancelAction();
			return;
		}
		synchronized(lock)
		{
			// Checked and set under the lock so two threads cannot both start an action.
			if (this.action != 0)
			{
				throw new ClientException(174,
					"Busy performing current action.");
			}
			prepareAction();
			this.action = action;
		}
		try
		{
			switch (action)
			{
				// Connect.
				case 1:
				{
					if (!isConnected())
					{
						// An existing connection is reused and only authentication is repeated.
						connectAndNegotiate();
					}

					// Perform the appropriate authentication method.
					switch (authMechanism)
					{
						// USER and PASS commands.
						case 0:
							sendCommand("USER " + username);
							sendCommand("PASS " + password);
							break;

						// Perform CRAM-MD5 authentication.
						case 1:
							// Determine an answer to the challenge.
							sendCommand("AUTH CRAM-MD5");
							// The CRAM-MD5 challenge is the text after the first space of the "+ "
							// reply.
							sendCommand(TextBytes.toText(cramMd5Response(
								TextBytes.toRawBytes(lastReply.substring(lastReply.indexOf(" ") + 1)),
								username,
								password)));
							break;

						// Perform NTLM authentication.
						case 2:
							// Perform the NTLM challenge-response authentication.
							sendCommand("AUTH NTLM");
							// The first NTLM message is sent with an empty challenge; the second
							// answers the server's challenge from lastReply.
							sendCommand(saslResponse("NTLM", username, password, getHost(), ""));
							sendCommand(saslResponse("NTLM", username, password, getHost(), lastReply.substring(lastReply.indexOf(" ") + 1)));
							break;

						// Perform APOP authentication.
						case 3:
							// Needs the timestamp captured from the greeting; apopDigest throws
							// when none was sent.
							sendCommand("APOP " + username + " " + apopDigest());
							break;

						case 4:
							// Determine credential.
							final PlainSasl plain = new PlainSasl();
							plain.setEncoding(1);

							// Perform the Plain SASL authentication.
							sendCommand("AUTH PLAIN " + plain.getCredentials(
								username,
								password,
								authIdentity));
							break;

						// Perform DIGEST-MD5 authentication.
						case 5:
							// Determine an answer to the challenge.
							final DigestMd5Sasl digest = new DigestMd5Sasl();
							digest.setEncoding(1);
							digest.setDigestUri("pop/" + getMailServer());

							// Perform the DIGEST-MD5 authentication.
							sendCommand("AUTH DIGEST-MD5");
							digest.processChallenge(lastReply.substring(lastReply.indexOf(" ") + 1));

							// Create the credential from the challenge received
							String unencodedCredential = digest.getCredentials(username, password, authIdentity);
							// Line breaks are removed so the credential goes out as a single
							// command line.
							unencodedCredential = unencodedCredential.replaceAll("\r\n", "");
							sendCommand(unencodedCredential);
							// The server's rspauth challenge is answered with an empty line.
							if (lastReply.startsWith("+ "))
								sendCommand("");
							break;

						// Perform the Kerberos v5 (GSSAPI) POP authentication.
						case 6:
							// Set the service name.
							String srvName = getServicePrincipal();
							// An empty service principal falls back to "POP3/" plus the host.
							if (srvName == null || srvName.length() == 0)
								srvName = "POP3/" + getHost();

							// Determine an answer to the challenge.
							sendCommand("AUTH GSSAPI");
							sendCommand(saslResponse("Kerberos", username, password, srvName, ""));
							sendCommand(gssapiResponse(TextBytes.tailFrom(lastReply, lastReply.indexOf(" ")+1), username));
							break;

						// Perform the XOAuth 2 POP authentication.
						case 7:
							// Determine credential.
							final XOAuth2Sasl xoauth = new XOAuth2Sasl();
							xoauth.setEncoding(1);

							// Perform the XOauth 2 authentication.
						final String cmd = "AUTH XOAUTH2";
							// With the 12-character command and CRLF, credentials longer than 241
							// characters exceed 255 and are sent on a separate line.
							final String credentials = xoauth.getCredentials(
								username,
								password,
								authIdentity);

							// Check if command exceeds maximum length limit.
							if (cmd.length() + credentials.length() + 2 > 255)
							{
								// Send the credentials separately after a "+ " continuation.
								sendCommand(cmd);
								if (lastReply.startsWith("+ "))
									sendCommand(credentials);
							}
							else
							{
								sendCommand(cmd + " " + credentials);
							}

							// A "+ " reply here means the credentials were rejected;
							// send an empty line to end the exchange.
							if (lastReply.startsWith("+ "))
							{
								// The server's base64 error detail is decoded and included in the
								// exception.
								final String result = TextBytes.fromBytes(
									TextBytes.decodeBase64(lastReply.substring(2).trim()));
								try
								{
									sendCommand("");
								}
								catch (final ClientException ex)
								{
									// The error reply ending the exchange is expected; the detail
									// above is reported instead.
								}
								throw new ClientException(171,
									"POP protocol error.  Invalid SASL XOAUTH2 credentials. "
									+ result + ".");
							}
							break;

						default:
							break;
					}
					// After any authentication mechanism, STAT refreshes messageCount and
					// messageSize.
					readStatReply();
					break;
				}

				// Disconnect.
				case 2:
				{
					if (isConnected())
					{
						try
						{
							synchronized(lock)
							{
								fireTrail(2, "Forcing disconnection from POP server.");
							}
							sendCommand("QUIT");
						}
						finally
						{
							// The connected flag is cleared even if QUIT fails.
							setConnected(false);
						}
					}
					break;
				}

				// Get Message.
				case 3:
				{
					recipients.clear();

					// Send RETR or TOP command for a message.
					String command;
					synchronized(lock)
					{
						resetMessageFields();
						// -1 would give TOP with 0 lines, which returns headers only.
						switch (lineLimit)
						{
							case (-1):
								command = "TOP " + messageNumber + " 0";
								break;
							case (0):
								command = "RETR " + messageNumber;
								break;
							default:
								command = "TOP " + messageNumber + " " + lineLimit;
								break;
						}
					}
					sendCommand(command);
					// Set after the positive reply, so the lines that follow are handled as
					// headers.
					state = 1;
					bytesRead = 0L;
					if (headersOnly)
					{
						if (bufferedData.length() != 0)
						{
							try
							{
								skipBuffered(0L);
							}
							catch (final ClientException ex)
							{
								reportException(ex);
								reportError(ex);
							}
						}
						fireStartTransfer(1);
					}
					// Returns once the body handler or a reset sets state back to 0.
					waitForResponses();

					// Set message headers value if needed.
					parseHeaderFields();

					break;
				}

				// Delete Message.
				case 4:
				{
					// Send the DELE command to delete a message.
					sendCommand("DELE " + messageNumber);

					// DELE changes the mailbox totals, so STAT is read again.
					readStatReply();
					break;
				}

				// Reset all delete messages.
				case 5:
				{
					// Send the RSET command to reset all marked messages.
					sendCommand("RSET");
					break;
				}

				// Send Custom Command.
				case 6:
				{
					if (customCommand.length() > 0)
					{
						sendCommand(customCommand);
					}
					break;
				}

				// Retrieve a list of available messages.
				case 7:
				{
					sendCommand("LIST");
					// Each listing line goes to the state 3 handler until the terminating line
					// ends it.
					state = 3;
					waitForResponses();
					break;
				}

				// Retrieve a list of available message unique IDs.
				case 8:
				{
					sendCommand("UIDL");
					state = 4;
					waitForResponses();
					break;
				}

				// Refresh the total number of messages available.
				case 9:
				{
					readStatReply();
					break;
				}

				// Retrieve the message size for the given message.
				case 10:
				{
					sendCommand("LIST " + messageNumber);
					break;
				}

				// Retrieve the unique id for the given message.
				case 11:
				{
					sendCommand("UIDL " + messageNumber);
					break;
				}
			}
		}
		finally
		{
			// If any error occurs sending the command.
			synchronized(lock)
			{
				try
				{
					if (pendingError != null)
					{
						// With code 201, the connection is shut down before the error is rethrown.
						if (pendingError.getCode() == 201)
						{
							try
							{
								shutdown(false, true);
							}
							catch (final ClientException ex)
							{
							}
						}
						throwPendingError();
					}
				}
				finally
				{
					// Runs even when throwPendingError throws, so the client is never left busy.
					this.action = 0;
					endAction();
				}
			}
		}
	}

	/**
	 * Notifies that the disconnection action is completed on the main socket.
	 */
	@Override
	void onDisconnected()
	{
		connectionState = 3;
	}

	/**
	 * Connects if needed, and performs STARTTLS if needed.
	 */
	private void connectAndNegotiate()
	{
		// Reset the message count, the total size and the APOP timestamp.
		messageCount = 0;
		messageSize = 0;
		// A null timestamp makes APOP fail unless the new greeting supplies one.
		timestamp = null;

		// Connect.
		fireTrail(2, "Connecting to mail server.");
		openConnection();
		// Start again from the first message.
		resetState(1);

		boolean startTls = false;
		switch (getSslStartMode())
		{
			// Mode 0 uses TLS from the start on a non-standard port, and on port 110 falls through
			// to STLS.
			case 0:
				// STARTTLS is only sent on the standard port.
				if (getPort() != 110)
				{
					negotiateTls();
					break;
				}
			// Fall through to the STARTTLS case.

			case 2:
				// Read the interactive greeting.
				readGreeting();
				// The greeting has already been read before STLS, so the check below must not read
				// it again.
				startTls = true;
				sendCommand("STLS");

				negotiateTls();
				break;

			case 1:
				negotiateTls();
				break;

			default:
				break;
		}

		if (!startTls)
		{
			readGreeting();
		}
	}

	/**
	 * Read the interactive greeting.
	 */
	private void readGreeting()
	{
		// Make sure greeting is acceptable.
		sendCommand(null);

		// Store the timestamp if provided by the server.
		int breakIndex = lastReply.indexOf("<");
		// The timestamp runs from '<' to the closing '>'; for example, "+OK ready <123.456>"
		// gives "<123.456>".
		if (breakIndex > -1)
		{
			final int endIndex = lastReply.indexOf('>', breakIndex);
			timestamp = lastReply.substring(breakIndex, endIndex > -1 ? endIndex + 1 : lastReply.length());
		}
	}

	/**
	 * Generate a digest for APOP authentication using the timestamp and
	 * password.
	 * @return
	 *     The digest.
	 */
	private String apopDigest()
		throws ClientException
	{
		// Generate the digest.
		if (timestamp == null)
		{
			throw new ClientException(10000,
				"APOP timestamp not found.");
		}
		// The digest covers the timestamp immediately followed by the password, with no separator.
		return TextBytes.encode(8, TextBytes.encode(6, timestamp + password));
	}

	/**
	 * If true, all subjects and destinations will be decoded if necessary.
	 * @param doDecoding The new auto-decoding setting.
	 */
	public void setAutoDecodeHeaders(final boolean doDecoding)
	{
		decodeHeaders = doDecoding;
	}

	/**
	 * Indicates whether subjects and destinations will be decoded.
	 * @return Whether automatic decoding is set.
	 */
	public boolean isAutoDecodeHeaders()
	{
		return decodeHeaders;
	}

	/**
	 * Gets the hostname to connect to.
	 * @return The host to connect to.
	 */
	public String getMailServer()
	{
		return getHost();
	}

	/**
	 * Sets the hostname to connect to.
	 * @param host The host to connect to.
	 */
	public void setMailServer(final String host)
		throws ClientException
	{
		setHost(host);
	}

	/**
	 * Sets the username to authenticate with.
	 * @param username The username for the POP3 server.
	 */
	public void setUser(final String username)
	{
		this.username = username != null ? username : "";
	}

	/**
	 * Sets the password to authenticate with.
	 * @param password The password associated with the username
	 *                 specified.
	 */
	public void setPassword(final String password)
	{
		this.password = password != null ? password : "";
	}

	/**
	 * Resets the protocol state related members.
	 * @param nextMessageNumber The message number of the next message to
	 * retrieve.
	 */
	public void resetState(int nextMessageNumber)
	{
		synchronized (lock)
		{
			// Message numbers start at 1; smaller values are raised to 1.
			messageNumber = nextMessageNumber < 1 ? 1 : nextMessageNumber;
			headers.clear();
			messageWriter = null;
			headerCount = 0;
			uidlValue = null;
		}
	}

	/**
	 * Number of text lines to return from the message.
	 * @param headerLines The number of lines to use.
	 */
	public void setMaxLines(final int headerLines)
	{
		// Zero or negative values mean the whole message is retrieved with RETR.
		lineLimit = headerLines > 0 ? headerLines : 0;
	}

	/**
	 * Specifies whether the headers are included in the message data.
	 * @param headersOnly Whether the headers are included.
	 */
	public void setIncludeHeaders(final boolean headersOnly)
	{
		this.headersOnly = headersOnly;
	}

	@Override
	public void fireStatus(final String scheme, final int port, final String msg, final String mime)
	{
		if (listener != null)
			listener.status(scheme, port, msg);
	}

	/**
	 * The state of the connection to the mail server changed.
	 * @param state 0 if now connected.
	 * @param message The status message.
	 */
	@Override
	public void connectionOpened(final int state, final String message)
	{
		// Any nonzero state is reported as error 172.
		if (state == 0)
		{
			fireTrail(2, "Connected.");
		}
		else
		{
			reportError(new ClientException(172,
				"Error communicating with server."));
		}
	}

	/**
	 * The state of the connection to the mail server changed.
	 * @param state 0 if now disconnected.
	 * @param message The status message.
	 */
	@Override
	public void connectionClosed(final int state, final String message)
	{
		if (state == 0)
		{
			fireTrail(2, "Disconnected.");
		}
		else
		{
			reportError(new ClientException(172,
				"Error communicating with server."));
		}
	}

	/**
	 * Ends the header section and starts reading the message body.
	 */
	private void finishMessage()
	{
		if (!headersOnly)
		{
			if (bufferedData.length() != 0)
			{
				try
				{
					skipBuffered(0L);
				}
				catch (final ClientException ex)
				{
					reportException(ex);
					reportError(ex);
				}
			}
		}
		pendingDot = true;
		state = 2;
		fireStartTransfer(1);
		lastHeaderIndex = -1;
		previousRaw = "";
	}

	/**
	 * A line of data has been received.
	 */
	@Override
	public void lineReceived(byte[] data, final boolean isComplete)
	{
		// A single '.' while reading headers ends the headers.
		if (state == 1)
		{
			// This runs before the switch so the same "." line then reaches the body case, where
			// it ends the transfer.
			if (isComplete && data.length == 1 && data[0] == '.')
			{
				finishMessage();
			}
		}

		switch (state)
		{
			case (0):
				super.lineReceived(data, isComplete);
				break;

			// Writes message headers.
			case (1):
				if (headersOnly)
				{
					// Write the header data.
					try
					{
						writeData(data, isComplete ? crlf : noTerminator);
					}
					catch (final ClientException ex)
					{
						reportException(ex);
						reportError(ex);
					}
					if (messageWriter != null && populateMessageText)
					{
						messageWriter.append(data).appendTerminator(isComplete ? crlf : noTerminator);
					}
				}
				if (isComplete)
				{
					// An empty line ends the headers.
					if (data.length == 0)
					{
						// Update the amount of bytes expected from the mail server.
						if (channels[1].expectedLength >= getLineTerminator().length)
						{
							channels[1].expectedLength -= getLineTerminator().length;
						}
						finishMessage();
						break;
					}

					// Update the amount of bytes expected from the mail server.
					if (channels[1].expectedLength >= data.length + getLineTerminator().length)
					{
						// For example, a 20-byte header line reduces the count by 22, including
						// CRLF.
						channels[1].expectedLength -= data.length + getLineTerminator().length;
					}

					// Store the header-field name and the line.
					final String line = TextBytes.fromBytes(data);
					final String fieldName = HeaderParser.fieldName(line);
					final String fieldValue = HeaderParser.fieldValue(line);
					// The raw, undecoded value, used by addHeader to detect adjacent encoded
					// words.
					String old = fieldValue;
					final String decodedField = decodeHeaders ? decoder.decodeHeader(fieldValue) : fieldValue;
					// Called before the address handling, so a continuation is already part of the
					// stored value read below.
					addHeader(fieldName, decodedField, old);

					if (fieldName.length() > 0)
					{
						if (fieldName.equalsIgnoreCase("TO"))
						{
							AddressParser.addAddresses(recipients, decodedField, 0);
						}
						else if (fieldName.equalsIgnoreCase("CC"))
						{
							AddressParser.addAddresses(recipients, decodedField, 1);
						}
					}
					else
					{
						// On a folded line, addresses are read from the continuation of the stored
						// To/Cc value.
						if (decodedField.length() > 0 && lastHeaderIndex > -1)
						{
							try
							{
								final HeaderField field = (HeaderField)headers.elementAt(lastHeaderIndex);
								if ("TO".equalsIgnoreCase(field.getName()))
								{
									AddressParser.addAddresses(recipients, decodedField, 0);
								}
								else if ("CC".equalsIgnoreCase(field.getName()))
								{
									AddressParser.addAddresses(recipients, decodedField, 1);
								}
							}
							catch (final ClientException ex)
							{
								reportException(ex);
								reportError(ex);
							}
						}
					}

					// Store the header-field name.
					if (fieldName.length() > 0)
					{
						// Kept across continuation lines, so a folded Content-Type still updates
						// the decoder.
						currentHeader = fieldName;
					}

					// If the field being decoded is the Content-Type field,
					// store that so that the body data can also be decoded if
					// required.
					if (currentHeader.equalsIgnoreCase("Content-Type"))
					{
						decoder.setContentType(decodedField);
						if (messageWriter != null)
						{
							messageWriter.setEncoding(decoder.getTransferEncoding());
						}
					}
				}
				break;

			// Writes message data.
			case (2):
				{
				int copyLength = data.length;

				// Strip the leading dot of a line that starts with '.'.
				if (pendingDot && copyLength > 0 && data[0] == '.')
				{
					--copyLength;
					// A lone "." ends the message, unless such lines are allowed in the body and
					// more input is waiting; then the "." is passed through.
					if (copyLength != 0 || (allowTerminationOctetInBody && socket.hasPendingInput()))
					{
						if (!allowTerminationOctetInBody || copyLength > 0)
						{
							// Create a copy of the data received, but omit the
							// first byte since it is an escaped '.' character.
							final byte[] dataCopy = data;
							data = new byte[copyLength];
							// For example, "..abc" becomes ".abc".
							System.arraycopy(dataCopy, 1, data, 0,
								copyLength);
						}
					}
					else
					{
						// A line holding only '.' ends the message.
						completeTransfer();
						fireEndTransfer(1);
						state = 0;

						// Wake the thread waiting for the response.
						CoreUtil.wakeWaiters(lock);
						break;
					}
				}

				// Determine if the next portion should be searched for a
				// termination sequence.
				pendingDot = isComplete;

				// Update the number of bytes read, and write the data to the
				// working buffer.
				bytesRead += copyLength;
				if (isComplete)
				{
					// Counts the CRLF that ends the line.
					bytesRead += 2;
				}
				try
				{
					writeData(data, isComplete ? crlf : noTerminator);
				}
				catch (final ClientException ex)
				{
					reportException(ex);
					reportError(ex);
				}
				if (messageWriter != null && populateMessageText)
				{
					messageWriter.append(data).appendTerminator(isComplete ? crlf : noTerminator);
				}

				// Only the listener gets decoded bytes; the data written above stays raw.
				if (decoder.getTransferEncoding().length() > 0)
				{
					// Update the buffer of data received, if it needs to be
					// decoded before it is viewed by the user.
					data = TextBytes.toRawBytes(decoder.decode(data));
				}

				fireTransfer(1, bytesRead, data, isComplete);
				break;
				}

			case (3):
				{
				// Parse the index and size, and notify the POP event listeners.
				final String message = decoder.decode(data);
				// For example, "1 120" gives message 1, size 120. The final "." line has no space
				// and fails to parse, and the catch then sets state to 0.
				final int dividerIndex = message.indexOf((char)' ');

				try
				{
					fireMessageSize(Integer.parseInt(
						message.substring(0, dividerIndex)),
						Integer.parseInt(message.substring(
						dividerIndex + 1)));
				}
				catch (final Exception ex)
				{
					state = 0;
				}
				break;
				}

			// Same layout as LIST, for example "1 abc"; the terminating line ends the listing
			// through the catch.
			case (4):
				{
				// Parse the index and response, and notify the POP event listeners.
				final String message = decoder.decode(data);
				final int dividerIndex = message.indexOf((char)' ');
				try
				{
					notifyResponse(Integer.parseInt(
					message.substring(0, dividerIndex)),
						message.substring(dividerIndex + 1));
				}
				catch (final Exception ex)
				{
					state = 0;
				}
				break;
				}
		}
	}

	/**
	 * Notifies the listener that a transfer starts on the channel.
	 */
	@Override
	public void fireStartTransfer(final int channel)
	{
		if (listener != null)
			listener.startTransfer(channel);
	}

	/**
	 * Notifies the listener of data received on a channel.
	 */
	public void fireTransfer(final int channel, final long filePointer, final byte[] data, final boolean isComplete)
	{
		// Notify the listeners of the event.
		if (listener != null)
			listener.transfer(channel, filePointer, channels[channel].getProgress(filePointer), data, isComplete);
	}

	/**
	 * Notifies the listener of data received on a channel, as an incomplete
	 * line.
	 */
	@Override
	public void fireTransferData(final int channel, final long filePointer, final byte[] data)
	{
		// Notify the listeners of the event.
		if (listener != null)
			listener.transfer(channel, filePointer, channels[channel].getProgress(filePointer), data, false);
	}

	/**
	 * Notifies the listener that a transfer ends on the channel.
	 */
	@Override
	public void fireEndTransfer(final int channel)
	{
		if (listener != null)
			listener.endTransfer(channel);
	}

	/**
	 * Notifies the listener of an error.
	 */
	@Override
	public void fireError(final int channel, final String message)
	{
		// Notify the listeners of the error.
		if (listener != null)
			listener.error(channel, message);
	}

	/**
	 * Notifies the listener of a message's size.
	 * @param messageNumber The number of the message.
	 * @param messageSize The size of the message in bytes.
	 */
	public void fireMessageSize(final int messageNumber, final int messageSize)
	{
		// Notify the POP message listeners.
		if (listener != null)
			listener.messageInfo(messageNumber, "", messageSize);
	}

	/**
	 * Notifies the listener of a message's unique Id.
	 *
	 * @param messageNumber The number of the message.
	 * @param uniqueId The message's unique Id.
	 */
	public void notifyResponse(final int messageNumber, final String uniqueId)
	{
		// Notify the POP message listeners.
		if (listener != null)
			listener.messageInfo(messageNumber, uniqueId, 0);
	}

	/**
	 * Notification of a command sent to or a reply received from the mail
	 * server.
	 * @param kind The type of the entry.
	 * @param command The text of the entry.
	 */
	@Override
	public void fireTrail(final int kind, final String command)
	{
		if (listener != null)
			listener.trail(kind, command);
	}

	/**
	 * Add a header with the given name, value, and raw value.
	 * @param name The header name.
	 * @param value The header value.
	 * @param rawValue The raw header value as given by the e-mail server.
	 */
	public void addHeader(final String name, final String value, String rawValue)
	{
		// A new header is added only while the count is below maxHeaders; a continuation is
		// appended only when the header it continues was stored.
		if (name.length() == 0 && lastHeaderIndex > -1)
		{
			String val = value;
			final HeaderField header = (HeaderField)headers.lastElement();
			rawValue = rawValue.trim();

			// Join adjacent encoded words directly, otherwise append the continuation line.
			if (decodeHeaders && previousRaw.endsWith("?=") && rawValue.startsWith("=?"))
			{
				val = header.getValue() + val;
				header.setValue(val);
			}
			else
			{
				header.appendValue(val);
			}
		}
		else if (name.length() > 0 && (maxHeaders == -1 || headers.size() < maxHeaders))
		{
			headers.addElement(new HeaderField(name, value));
			lastHeaderIndex = headers.size() - 1;
		}
		else
		{
			lastHeaderIndex = -1;
		}
		// Updated for every line, so only the line just before is checked for a trailing "?=".
		previousRaw = rawValue;
		// Notify the POP message listeners.
		if (listener != null)
			listener.header(name, value);
	}
}
