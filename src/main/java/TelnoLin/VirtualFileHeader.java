package TelnoLin;

/**
 * Holds the fields of a fixed-width virtual file header, parses them and writes them. Versions
 * below 2 use 6-byte dates and times; version 2 and up use 8 and 10. Only version 3 carries
 * length-prefixed data and header blocks.
 */
class VirtualFileHeader 
{
	private String virtualFileName;
	private String virtualFileDate;
	private String virtualFileTime;
	private String userData;
	private String destination;
	private String originator;
	private byte[] dataBytes;
	private byte[] headerBytes;
	private String creator;
	private String reasonText;
	private int reasonCode;
	private boolean includeCreator;

	/**
	 * Create a new virtual file header. 
	 */
	public VirtualFileHeader()
  {
		// All fields start non-null and empty, with the reason code 0.
		resetFields();
	}
	
  /**
   * Reset the fields used in the VirtualFileHeader class.
   */
  private void resetFields()
  {
    virtualFileName = "";
    virtualFileDate = "";
    virtualFileTime = "";
    userData = "";
    destination = "";
    originator = "";
    dataBytes = new byte[0];
    headerBytes = new byte[0];
    creator = "";
    reasonText = "";
    reasonCode = 0;
    // Both parse methods call this, so a parse turns includeCreator back to true.
    includeCreator = true;
	}

	/**
	 * Get the virtual file name.
	 * 
	 * @return String
	 */
	public String getVirtualFileName()
  {
		return virtualFileName;
	}

	/**
	 * Resolve the name of the file based on the file date and time.
	 * 
	 * @param extension the extension of the file
	 * @return String the file name
	 */
	public String resolveName(String extension)
  {
		// The name is built from the date and time only. virtualFileName plays no part.
		return VirtualFileRecord.buildFileName(virtualFileDate, virtualFileTime, extension);
	}

	/**
	 * Get the destination specified in the header.
	 * 
	 * @return String
	 */
	public String getDestination()
  {
		return destination;
	}

	/**
	 * Get the originator specified in the header.
	 * 
	 * @return String
	 */
	public String getOriginator()
  {
		return originator;
	}

	/**
	 * Get the data bytes from the data field.
	 * 
	 * @return byte[]
	 */
	public byte[] getDataBytes()
  {
		// Returns the stored array itself, so changes by the caller change this header.
		return dataBytes;
	}

	/**
	 * Get the data as a text string.
	 * 
	 * @return the text within the data field.
	 */
	public String getDataText()
  {
	  // An empty array gives "" without calling the converter.
	  if (dataBytes.length == 0)
	    return "";
		return ByteConverter.toText(dataBytes);
	}

	/**
	 * Get the header bytes.
	 * 
	 * @return byte[]
	 */
	public byte[] getHeaderBytes()
  {
		return headerBytes;
	}

	/**
	 * Get the header bytes as a text string.
	 * 
	 * @return the text within the header.
	 */
	public String getHeaderText()
  {
    if (headerBytes.length == 0)
      return "";
		return ByteConverter.toText(headerBytes);
	}

	/**
	 * Get the creator field as a text string.
	 * 
	 * @return the string.
	 */
	public String getCreator()
  {
		return creator;
	}

	/**
	 * Get the reason field as a text string.
	 * 
	 * @return the string.
	 */
	public String getReasonText()
  {
		return reasonText;
	}

	/**
	 * Get the reason code used with rejections.
	 * 
	 * @return int
	 */
	public int getReasonCode()
  {
		return reasonCode;
	}

  /**
   * Get the flag indicating that the creator field is required.
   * 
   * @return boolean
   */
  public boolean isIncludeCreator()
  {
    return includeCreator;
  }

	/**
	 * Initialise the reason text field. If there is already text in this field,
	 * then it is not changed.
	 * 
	 * @param reason text string to place in the field
	 */
	public void initReasonText(String reason)
  {
	  // Null and empty both count as unset.
	  if (reasonText == null || reasonText.length() == 0)
	    reasonText = reason;
	}

	/**
	 * Set the reason text field.
	 * 
	 * @param reason text string to place in the field
	 */
	public void setReasonText(String reason)
  {
	  reasonText = reason;
	}

	/**
	 * Initialise the reason code field. If there is already a value in this
	 * field, then it is not changed.
	 * 
	 * @param code reason code number
	 */
	public void initReasonCode(int code)
  {
    // Zero means unset. Once a nonzero code is held, later calls are ignored.
    if (reasonCode == 0)
      reasonCode = code;
	}

	/**
	 * Set the reason code field.
	 * 
	 * @param code reason code number
	 */
	public void setReasonCode(int code)
  {
	  reasonCode = code;
	}

  /**
   * Set the include of the creator when creating acknowledgements.
   * 
   * @param createIt flag to control if creator is included
   */
  public void setIncludeCreator(boolean createIt)
  {
    includeCreator = createIt;
  }

	/**
	 * Build the header bytes into an array of bytes and return them. 
	 *
	 * @param transactionISField the protocol version, used to set field lengths 
	 * @return byte[] byte array of header data
	 */
	public byte[] buildHeaderBytes(int transactionISField)
  {
		FieldWriter wr = new FieldWriter(false);
		wr.writeField(virtualFileName, 26, "Virtual File Name");
		if (transactionISField >= 2)
      {
			wr.writeField(virtualFileDate, 8, "Virtual File Date");
			wr.writeField(virtualFileTime, 10, "Virtual File Time");
		}
    else
      {
			wr.writeField(virtualFileDate, 6, "Virtual File Date");
			wr.writeField(virtualFileTime, 6, "Virtual File Time");
		}
		wr.writeField(destination, 25, "Destination");
		wr.writeField(originator, 25, "Originator");
		/* 
		 * if rejecting then add the creator field,
		 * but only if the reason is nonzero
		 */
		if (reasonCode != 0 && includeCreator)
      {
			wr.writeField(creator, 25, "Creator");
		}
		// The data bytes are appended without a length prefix.
		wr.writeBytes(dataBytes);
		return wr.toByteArray();
	}
	
	/**
	 * Parse the header data.
	 * @param cur the bytes holding the header
	 * @param k the offset of the header within the bytes
	 * @param transactionISField the protocol version, used to set field lengths 
	 */
	public void parseHeader(byte cur[], int k, int transactionISField)
  {
		// Reset first so fields this version does not carry end up empty rather than holding
		// values from an earlier parse.
		resetFields();
		// The byte at k is skipped, and the name occupies k+1 to k+26.
		virtualFileName = ByteConverter.textAt(cur, k + 1, 26).trim();
		if (transactionISField < 2)
      {
			// For versions below 2, k+27 to k+35 are reserved, the date is at k+36 and the time at
			// k+42. Version 2 and up put the date at k+30 and the time at k+38, after 3 reserved
			// bytes. These offsets match what writeAccepted writes.
			virtualFileDate = ByteConverter.textAt(cur, k + 6 * 6, 6);
			virtualFileTime = ByteConverter.textAt(cur, k + 7 * 6, 6);
		}
    else
      {
			virtualFileDate = ByteConverter.textAt(cur, k + 5 * 6, 8);
			virtualFileTime = ByteConverter.textAt(cur, k + 6 * 6 + 2, 10);
		}
		// User data at k+48, destination at k+56 and originator at k+81, each trimmed.
		userData = ByteConverter.textAt(cur, k + 8 * 6, 8).trim();
		destination = ByteConverter.textAt(cur, k + 9 * 6 + 2, 25).trim();
		originator = ByteConverter.textAt(cur, k + 13 * 6 + 3, 25).trim();
		if (transactionISField == 3) 
      {
			int nHeaderLength, nDataLength;
			// Version 3 only: the two length bytes sit at k+106 and k+107, and data starts at
			// k+108. The block is read only when both length bytes lie in the array.
			if (fits(cur, k + 17 * 6 + 4, 2)) 
        {			
				//length of user data
				nDataLength = FieldWriter.toLength(cur[k + 17 * 6 + 4], cur[k + 17 * 6 + 5]);
				// Each block is read only if it lies wholly in the array. Otherwise it stays
				// empty, and no exception is thrown.
				if (fits(cur, k + 17 * 6 + 6, nDataLength))
				{
					dataBytes = ByteConverter.bytesAt(cur, k + 17 * 6 + 6, nDataLength);
					//length of user header
					if (fits(cur, k + 17 * 6 + 6 + nDataLength, 2))
					{
						nHeaderLength = FieldWriter.toLength(
							cur[k + 17 * 6 + 6 + nDataLength],
							cur[k + 17 * 6 + 6 + nDataLength + 1]);
						// The header block starts at k+108 plus the data length, after its own two
						// length bytes.
						if (fits(cur, k + 17 * 6 + 8 + nDataLength, nHeaderLength))
							headerBytes = ByteConverter.bytesAt(cur, k + 17 * 6 + 8 + nDataLength, nHeaderLength);
					}
				}
			}
		}
	}

	/**
	 * Parse an extended header - used by acknowledgement messages. 
	 * 
	 * @param cur the current bytes
	 * @param k the offset into the current bytes
	 * @param transactionISField the protocol version
	 */
	public void parseExtendedHeader(byte cur[], int k, int transactionISField)
  {
	  // For version 2 and up the date is at k+33, time k+41, destination k+51, originator k+76,
	  // creator k+101, reason code k+126 (2 digits), text length k+128 (3 digits) and text from
	  // k+131. Versions below 2 put a 6-byte date at k+36 and time at k+42, and each later field
	  // 3 bytes earlier. This matches writeRejected.
	  resetFields();
	  final int nShift = (transactionISField < 2) ? 3 : 0;
	  virtualFileName = ByteConverter.textAt(cur, k + 1, 26).trim();
    if (transactionISField < 2)
    {
      virtualFileDate = ByteConverter.textAt(cur, k + 6 * 6, 6);
      virtualFileTime = ByteConverter.textAt(cur, k + 7 * 6, 6);
    }
    else
    {
      virtualFileDate = ByteConverter.textAt(cur, k + (5 * 6) + 3, 8);
      virtualFileTime = ByteConverter.textAt(cur, k + (6 * 6) + 5, 10);
    }
    destination = ByteConverter.textAt(cur, k + 8 * 6 + 3 - nShift, 25).trim();
    originator = ByteConverter.textAt(cur, k + (12 * 6) + 4 - nShift, 25).trim();
    creator = ByteConverter.textAt(cur, k + (16 * 6) + 5 - nShift, 25).trim();
    // Text that is not a number throws NumberFormatException out of this method.
    reasonCode = Integer.parseInt(ByteConverter.textAt(cur, k + (21 * 6) - nShift, 2));
    final int nLength = Integer.parseInt(ByteConverter.textAt(cur, k + (21 * 6) + 2 - nShift, 3));
    reasonText = ByteConverter.textAt(cur, k + (21 * 6) + 5 - nShift, nLength);
    if (transactionISField == 3) 
      {
			int nDataLength;
			// length of user data
			if (nLength >= 0 && fits(cur, k + (21 * 6) + 5 + nLength, 2))
      {		
				nDataLength = FieldWriter.toLength(cur[k + (21 * 6) + 5 + nLength], cur[k + (21 * 6) + 5 + nLength + 1]);
				if (fits(cur, k + (21 * 6) + 5 + nLength + 2, nDataLength))
				{
					dataBytes =	ByteConverter.bytesAt(cur, k + (21 * 6) + 5 + nLength + 2, nDataLength);
					if (fits(cur, k + (21 * 6) + 5 + nLength + 2 + nDataLength, 2))
					{
						int nHeaderLength = FieldWriter.toLength(
							cur[k + (21 * 6) + 5 + nLength + 2 + nDataLength],
							cur[k + (21 * 6) + 5 + nLength + 2 + nDataLength + 1]);
						if (fits(cur, k + (21 * 6) + 5 + nLength + 2 + nDataLength + 2, nHeaderLength))
							headerBytes = ByteConverter.bytesAt(cur, k + (21 * 6) + 5 + nLength + 2 + nDataLength + 2, nHeaderLength);
					}
				}
			}
		}
	}

	/**
	 * Tell whether a run of bytes lies within the array.
	 * @param cur the bytes
	 * @param off the start of the run
	 * @param len the length of the run
	 * @return true if the run is inside the array
	 */
	private static boolean fits(byte[] cur, int off, int len)
	{
		// Written as off <= length - len so that no off + len sum can overflow. With a length of
		// 10: off 8 and len 2 give true, off 8 and len 3 give false.
		return off >= 0 && len >= 0 && off <= cur.length - len;
	}

	/**
	 * Set up this virtual file header from another header record
	 * @param ottv the record to copy the fields from
	 */
	public void copyFrom(VirtualFileRecord ottv)
  {
		// headerBytes, creator and the reason fields keep their current values.
		virtualFileName = ottv.getVirtualFileName();
		virtualFileDate = ottv.getVirtualFileDate();
		virtualFileTime = ottv.getVirtualFileTime();
		userData = ottv.getUserData();
		destination = ottv.getDestination();
		originator = ottv.getOriginator();
		dataBytes = ottv.getDataBytes();
	}
	
	/**
	 * Write the header information out to the buffer as a positive 
	 * acknowledgement.
	 * 
	 * @param ouwrite the writer used as an output buffer.
	 * @param vtfv the protocol version
	 * @param cfg configuration used to build the header bytes
	 * @param os object handed to the message part
	 * @param a_bInlineSegmentTerminator if true, the stored data and header
	 *   bytes are written as they are
	 */
	public void writeAccepted(FieldWriter ouwrite, int vtfv, 
      MessageConfig cfg, Object os, boolean a_bInlineSegmentTerminator)
  {
		// "E" takes offset 0, so the name starts at 1, where parseHeader reads it.
		ouwrite.writeText("E"); // outcome
		ouwrite.writeField(virtualFileName, 26, "Virtual File Name");
		if (vtfv >= 2) 
      {
			// The 3 reserved bytes (9 for older versions) place the date at offset 30 (36), the
			// offset parseHeader reads.
			ouwrite.writeField("", 3, "Reserved");
			ouwrite.writeField(virtualFileDate, 8, "Virtual File Date");
			ouwrite.writeField(virtualFileTime, 10, "Virtual File Time");
		}
    else
      {
			ouwrite.writeField("", 9, "Reserved");
			ouwrite.writeField(virtualFileDate, 6, "Virtual File Date");
			ouwrite.writeField(virtualFileTime, 6, "Virtual File Time");
		}
		// Always written blank. The stored userData is not used.
		ouwrite.writeField("", 8, "User Data");
		ouwrite.writeField(destination, 25, "Destination");
		ouwrite.writeField(originator, 25, "Originator");
		// Only version 3 appends the blocks. Other versions clear both stored arrays.
		if (vtfv == 3) 
    {
			byte[] binData = null;
			byte[] binHeader = null;
			
			if (a_bInlineSegmentTerminator)
			{
				binData = dataBytes;
				binHeader = headerBytes;
				// Each length is two bytes, high byte first, so blocks must stay under 65536
				// bytes. 300 is written as 0x01, 0x2C.
				ouwrite.writeByte(0xFF & (binData.length >> 8));
				ouwrite.writeByte(0xFF & (binData.length));
				ouwrite.writeBytes(binData);
				ouwrite.writeByte(0xFF & (binHeader.length >> 8));
				ouwrite.writeByte(0xFF & (binHeader.length));
				ouwrite.writeBytes(binHeader);
			}
			else 
      {
			  if (cfg != null)
        {
			    // build header bytes and data bytes, and then create a
          // messagepart
			    binData = dataBytes;
          MessagePart messagepart = new MessagePart(null, os);
          messagepart.setIncludeDefaults(false);
          messagepart.addProperty("IncludeHeaders=false");
          messagepart.addProperty("IncludeInternalHeaders=false");
  			  messagepart.setConfig(cfg);
          // The header block is buildHeaderBytes wrapped by the message part. It therefore also
          // holds the data bytes, and the creator when the reason code is nonzero and
          // includeCreator is set.
          messagepart.setContent(buildHeaderBytes(vtfv));
          messagepart.setEncoded(false);
  			  messagepart.build();
  			  binHeader = messagepart.getBytes(); // header bytes created

  			  // write messagepart as the "bytes"
  			  int nDataLength = binData.length;
          ouwrite.writeByte(0xFF & (nDataLength >> 8));
          ouwrite.writeByte(0xFF & (nDataLength));
          ouwrite.writeBytes(binData);
          int nHeaderLength = binHeader.length;
          ouwrite.writeByte(0xFF & (nHeaderLength >> 8));
          ouwrite.writeByte(0xFF & (nHeaderLength));
          ouwrite.writeBytes(binHeader);
			  }
        else
        {
			    // write zero lengths for both data and header
          int k = 0;
          // Four zero bytes: a zero data length followed by a zero header length.
          ouwrite.writeBytes(new byte[] {
            (byte) (0xFF & (k >> 8)),
            (byte) (0xFF & (k)),
            (byte) (0xFF & (k >> 8)),
            (byte) (0xFF & (k))});
          binData = new byte[0];
          binHeader = new byte[0];
			  }
			}
			
			// set header and data
			dataBytes = binData;
			// The stored arrays now equal what was written, so a later inline write repeats them.
			headerBytes = binHeader;
		}
    else 
      {
			dataBytes = new byte[0];
			headerBytes = new byte[0];
		}
	}

	/**
	 * Write a rejected reference header.
	 * @param ouwrite the writer used as an output buffer
	 * @param vtfv the protocol version
	 * @param cfg configuration used to build the header bytes
	 * @param os object handed to the message part
	 * @param a_bInlineSegmentTerminator if true, the stored data and header
	 *   bytes are written as they are
	 */
	public void writeRejected(FieldWriter ouwrite, int vtfv, MessageConfig cfg, Object os, boolean a_bInlineSegmentTerminator)
  {
    // An empty creator is replaced by the originator, and the replacement stays in the field.
    if (creator.length() == 0)
      creator = originator;
    
    // A null reason is written as empty text with length 0.
    if (reasonText == null)
      reasonText = "";
    
    // The length field counts encoded bytes, not characters.
    byte[] sReason = ByteConverter.toBytes(reasonText);
    
		ouwrite.writeText("N"); // nacknowledge
		ouwrite.writeField(virtualFileName, 26, "Virtual File Name");
		if (vtfv >= 2) {
			// 6 reserved bytes put the date at offset 33, where parseExtendedHeader reads it.
			ouwrite.writeField("", 6, "Reserved");
			ouwrite.writeField(virtualFileDate, 8, "Virtual File Date");
			ouwrite.writeField(virtualFileTime, 10, "Virtual File Time");
		} else {
			ouwrite.writeField("", 9, "Reserved");
			ouwrite.writeField(virtualFileDate, 6, "Virtual File Date");
			ouwrite.writeField(virtualFileTime, 6, "Virtual File Time");
		}
		ouwrite.writeField(destination, 25, "Destination");
		ouwrite.writeField(originator, 25, "Originator");
		ouwrite.writeField(creator, 25, "Creator");		

		//////////////////////////////////////
		// Reason code and reason text fields
    //////////////////////////////////////
		ouwrite.writeNumber(reasonCode, 2, "Reason code");
		// Three digits, read back by parseExtendedHeader at offset 128.
		ouwrite.writeNumber(sReason.length, 3, "Reason text length");
    
		ouwrite.writeBytes(sReason);

		// The same block layout as writeAccepted.
		if (vtfv == 3) 
      {
			byte[] binData = null;
			byte[] binHeader = null;
			
			if (a_bInlineSegmentTerminator)
			{
				binData = dataBytes;
				binHeader = headerBytes;
				ouwrite.writeByte(0xFF & (binData.length >> 8));
				ouwrite.writeByte(0xFF & (binData.length));
				ouwrite.writeBytes(binData);
				ouwrite.writeByte(0xFF & (binHeader.length >> 8));
				ouwrite.writeByte(0xFF & (binHeader.length));
				ouwrite.writeBytes(binHeader);
			}
			else if (cfg != null)		
			{
				// build header bytes and data bytes, and then create a messagepart
				MessagePart messagepart;
          binData = dataBytes;
          messagepart = new MessagePart(null, os);
    			messagepart.setIncludeDefaults(false);
    			messagepart.addProperty("IncludeHeaders=false");
    			messagepart.addProperty("IncludeInternalHeaders=false");
  				messagepart.setConfig(cfg);
    			messagepart.setContent(buildHeaderBytes(vtfv));
    			messagepart.setEncoded(false);
  				messagepart.build();
  				binHeader = messagepart.getBytes(); // header bytes created	
  				
  				// write messagepart as the "bytes"
  				int nDataLength = binData.length;
  				ouwrite.writeByte(0xFF & (nDataLength >> 8));
  				ouwrite.writeByte(0xFF & (nDataLength));
  				ouwrite.writeBytes(binData);
  				int nHeaderLength = binHeader.length;
  				ouwrite.writeByte(0xFF & (nHeaderLength >> 8));
  				ouwrite.writeByte(0xFF & (nHeaderLength));
  				ouwrite.writeBytes(binHeader);
			}
      else 
      {
        // write zero lengths for both data and header
        int k = 0;
        ouwrite.writeBytes(new byte[] { 
          (byte)(0xFF & (k >> 8)), 
          (byte)(0xFF & (k)), 
          (byte)(0xFF & (k >> 8)), 
          (byte)(0xFF & (k))});
        binData = new byte[0];
        binHeader = new byte[0];
			}

			// set header and data
			dataBytes = binData;
			headerBytes = binHeader;
		}
    else 
    {
			// Versions other than 3 carry no blocks, so both stored arrays are cleared.
			dataBytes = new byte[0];
			headerBytes = new byte[0];
		}
	}
}
