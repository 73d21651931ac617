package TelnoLin;

/**
 * Holds a DNS resource record and formats the fields of its rdata.
 * <P>
 *
 * There is no support for DNSSEC-records.
 * <P>
 *
 * Fields are selected by index. Addresses are written in dotted form and
 * names as '.' separated labels.
 *
 *
 */
public class DnsRecord extends BaseKey {

    /**
     * Name and field names of the known record types, indexed by type code.
     */
    private static RecordType[] recordTypes = new RecordType[256];

    static {
        // One entry defines the name and the field names.
        int i = 0;

        // Initially everything is "unknown"
        //
        for (i = 0; i < recordTypes.length; i++) {
            recordTypes[i] = null;
        }

        // Then all the known records 
        //
        recordTypes[1] = // A
                new RecordType("A",
                        new String[]{"ADDRESS"});
        recordTypes[2] = // NS
                new RecordType("NS",
                        new String[]{"DNAME"});
        recordTypes[3] = // MD
                new RecordType("MD",
                        new String[]{"MADNAME"});
        recordTypes[4] = // MF
                new RecordType("MF",
                        new String[]{"MADNAME"});
        recordTypes[5] = // CNAME
                new RecordType("CNAME",
                        new String[]{"CNAME"});
        recordTypes[6] = // SOA
                new RecordType("SOA",
                        new String[]{"MNAME",
                            "RNAME",
                            "SERIAL",
                            "REFRESH",
                            "RETRY",
                            "EXPIRE",
                            "MINIMUM"});
        recordTypes[7] = // MB
                new RecordType("MB",
                        new String[]{"MADNAME"});
        recordTypes[8] = // MG
                new RecordType("MG",
                        new String[]{"MGMNAME"});
        recordTypes[9] = // MR
                new RecordType("MR",
                        new String[]{"NEWNAME"});
        recordTypes[10] = // NULL
                new RecordType("NULL",
                        new String[]{});
        recordTypes[11] = // WKS
                new RecordType("WKS",
                        new String[]{"ADDRESS",
                            "PROTOCOL",
                            "SERVICEMAP"});
        recordTypes[12] = // PTR
                new RecordType("PTR",
                        new String[]{"PTRDNAME"});
        recordTypes[13] = // HINFO
                new RecordType("HINFO",
                        new String[]{"CPU",
                            "OS"});
        recordTypes[14] = // MINFO
                new RecordType("MINFO",
                        new String[]{"RMAILBX",
                            "EMAILBX"});
        recordTypes[15] = // MX
                new RecordType("MX",
                        new String[]{"PREFERENCE",
                            "EXCHANGE"});
        recordTypes[16] = // TXT
                new RecordType("TXT",
                        new String[]{"TXT"});
        recordTypes[17] = // RP
                new RecordType("RP",
                        new String[]{"MBOXDNAME",
                            "TXTDNAME"});
        recordTypes[18] = // AFSDB
                new RecordType("AFSDB",
                        new String[]{"SUBTYPE",
                            "HOSTNAME"});
        recordTypes[19] = // X25
                new RecordType("X25",
                        new String[]{"PSDNADDRESS"});
        recordTypes[20] = // ISDN
                new RecordType("ISDN",
                        new String[]{"ISDNADDRESS"});
        recordTypes[21] = // RT
                new RecordType("RT",
                        new String[]{"PREFERENCE",
                            "INTERMEDIATE"});
        recordTypes[28] = // AAAA
                new RecordType("AAAA",
                        new String[]{"ADDRESS"});

        recordTypes[33] = // SRV
                new RecordType("SRV",
                        new String[]{"PRIORITY",
                            "WEIGHT",
                            "PORT",
                            "TARGET"});

        recordTypes[35] = // NAPTR
                new RecordType("NAPTR",
                        new String[]{"ORDER",
                            "PRIORITY",
                            "FLAGS",
                            "SERVICES",
                            "REGEXP",
                            "REPLACEMENT"});

        recordTypes[37] = // CERT
                new RecordType("CERT",
                        new String[]{"TYPE",
                            "KEYTAG",
                            "ALGORITHM",
                            "CERTIFICATE"});

        recordTypes[38] = // A6
                new RecordType("A6",
                        new String[]{"PREFIX_LEN",
                            "ADDRESS_SUFFIX",
                            "PREFIX_NAME"});
        recordTypes[39] = // DNAME
                new RecordType("DNAME",
                        new String[]{"DNAME"});

    } // recordTypes init

    /**
     * Index of the selected field.
     */
    private int fieldIndex = -1;
    private byte[] rdata = null;
    private int rdataOffset = 0;

    // Set when parsed from a message
    private String parsedName = "";
    private int parsedTtl = 0;
    private int parsedTypeCode = 0;
    private int rdLength = 0;

    // Set when built from text
    private String name = null;
    private int typeCode = 0;
    private int ttl = 0;
    private String rdataText = null;

    // Buffer for the formatted field
    //
    private ByteBuilder nameBuilder = new ByteBuilder();
    private int cachedFieldIndex = -1;

    /**
     * Empty constructor.
     */
    public DnsRecord() {
        // Nothing to do
    }

    /**
     * Constructor for a record read from a DNS message.
     *
     * @param aRdata The message data. This is not copied, so don't change it;
     * the fields are read from it when requested.
     * @param aRdoffset Offset in rdata where the resource record data starts.
     * @param aRdlength Length of rdata.
     * @param aName Name of the resource record.
     * @param aTtl TTL parsed.
     * @param aTypecode Type code of the record.
     */
    public DnsRecord(byte[] aRdata,
            int aRdoffset,
            int aRdlength,
            String aName,
            int aTtl,
            int aTypecode) {
        rdata = aRdata;
        rdataOffset = aRdoffset;

        parsedName = aName;
        parsedTtl = aTtl;
        parsedTypeCode = aTypecode;
        rdLength = aRdlength;
    } // DnsRecord() 

    public DnsRecord(String aName,
            int aTypecode,
            int aTtl,
            String aRdata) {
        name = aName;
        typeCode = aTypecode;
        ttl = aTtl;
        rdataText = aRdata;
    }

    public String getName() throws DnsException {
        if (rdata == null) {
            return name;
        } else {
            return parsedName;
        }
    }

    private boolean isKnownType() {
        return (getTypeCode() > 0
                && getTypeCode() < recordTypes.length
                && recordTypes[getTypeCode()] != null);
    }

    public int getFieldCount() throws DnsException {
        if (isKnownType()) {
            return (recordTypes[getTypeCode()].fieldCount);
        } else {
            return (0);
        }
    }

    public void setFieldIndex(int idx) throws DnsException {
        if (idx < 0
                || idx >= getFieldCount()) {
            throw (new DnsException(221,
                    "Field index out of range."));
        } else {
            // Reset potentially cached data
            if (fieldIndex != idx) {
                fieldIndex = idx;
                nameBuilder.clear();
            }
        }
    }

    public String getFieldName() throws DnsException {
        if (isKnownType()) {
            return (recordTypes[getTypeCode()].fieldNames[fieldIndex]);
        } else {
            return ("");
        }
    }

    public int getTtl() throws DnsException {
        if (rdata == null) {
            return ttl;
        } else {
            return parsedTtl;
        }
    }

    public int getTypeCode() throws DnsException {
        if (rdata == null) {
            return typeCode;
        } else {
            return parsedTypeCode;
        }
    }

    public String getTypeName() throws DnsException {
        if (isKnownType()) {
            return (recordTypes[getTypeCode()].name);
        } else {
            return ("");
        }
    }

    public byte[] getRdata() throws DnsException {
        return (formatRdata(fieldIndex));
    }

    /**
     * Appends the 16-bit value at offset as hex digits without leading zeros.
     */
    private void appendHex(ByteBuilder sb,
            byte[] rdata,
            int offset) {
        byte[] hexValues = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        if ((rdata[offset] & 0xf0) != 0) {
            sb.put(hexValues[((rdata[offset] >> 4) & 0xf)]);
        }

        if ((rdata[offset] & 0xf0) != 0
                || (rdata[offset] & 0xf) != 0) {
            sb.put(hexValues[rdata[offset] & 0xf]);
        }
        if ((rdata[offset] & 0xff) != 0
                || (rdata[offset + 1] & 0xf0) != 0) {
            sb.put(hexValues[((rdata[offset + 1] >> 4) & 0xf)]);
        }
        sb.put(hexValues[rdata[offset + 1] & 0xf]);
    } // appendHex() 

    /**
     * Formats field fieldIndex of the rdata. A negative index yields the
     * last field.
     *
     * Throws error 223 if the record type is not known.
     */
    public byte[] formatRdata(int fieldIndex)
            throws DnsException {

        int i = 0;
        int offset = 0;

        if (fieldIndex != cachedFieldIndex) {
            nameBuilder.clear();
            cachedFieldIndex = fieldIndex;
        }

        // Record built from text, not parsed from a message
        //
        if (rdata == null) {
            if (nameBuilder.length() == 0) {
                String[] fields = ByteText.split(rdataText, " ");
                String field = null;

                // Write the requested field or, for a negative index, the last one
                if (fieldIndex >= 0) {
                    field = fields[fieldIndex];
                } else {
                    field = fields[fields.length - 1];
                }

                nameBuilder.put(ByteText.ensureSuffix(field,
                        new char[]{'.'}));
            }

            return (nameBuilder.getBytes());
        }

        if (nameBuilder.length() == 0) {
            offset = rdataOffset;

            switch (parsedTypeCode) {
            case 1: // A
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff))).append((byte) '.');
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff))).append((byte) '.');
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff))).append((byte) '.');
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff)));
                break;

            case 28: // AAAA
                byte[] colonByteArray = ByteText.toBytes(":");
                byte[] doubleColonByteArray = ByteText.toBytes("::");
                int doubleColonLength = 0;
                int doubleColonOffset = -1;
                int currentColonLength = 0;
                int currentColonOffset = -1;

                offset = rdataOffset;

                // Find the longest run of zero hextets
                for (i = 0; i < 8; i++) {
                    // If zero field
                    if (rdata[offset + i * 2] == 0
                            && rdata[offset + i * 2 + 1] == 0) {
                        if (currentColonOffset == -1) {
                            currentColonOffset = i;
                            currentColonLength = 1;
                        } else {
                            currentColonLength++;
                        }
                    } else {
                        if (currentColonOffset != -1) {
                            if (doubleColonOffset == -1
                                    || currentColonLength > doubleColonLength) {
                                doubleColonOffset = currentColonOffset;
                                doubleColonLength = currentColonLength;
                            }
                            currentColonOffset = -1;
                        }
                    }
                } // for all 8 hextets

                // if we get to the end of the address, perform the final comparison
                if (currentColonOffset != -1
                        && (doubleColonOffset == -1
                        || currentColonLength > doubleColonLength)) {
                    doubleColonOffset = currentColonOffset;
                    doubleColonLength = currentColonLength;
                }


                if (doubleColonOffset != -1 && doubleColonLength < 2) {
                    doubleColonOffset = -1;
                }

                // special case if we have 0:0:0:0:0:0/0:0:0:0:0:0:ffff.
                if (doubleColonOffset == 0
                        && (doubleColonLength == 6
                        || (doubleColonLength == 5
                        && rdata[offset + 10] == -1
                        && rdata[offset + 10 + 1] == -1))) {
                    nameBuilder.append(doubleColonByteArray);

                    if (doubleColonLength == 5) {
                        nameBuilder.append(ByteText.toBytes("ffff:"));
                    }

                    nameBuilder.add(ByteText.toBytes(""
                            + (rdata[offset + 12] & 0xff)));
                    nameBuilder.append((byte) '.');
                    nameBuilder.add(ByteText.toBytes(""
                            + (rdata[offset + 12 + 1] & 0xff)));
                    nameBuilder.append((byte) '.');
                    nameBuilder.add(ByteText.toBytes(""
                            + (rdata[offset + 12 + 2] & 0xff)));
                    nameBuilder.append((byte) '.');
                    nameBuilder.add(ByteText.toBytes(""
                            + (rdata[offset + 12 + 3] & 0xff)));
                } else {
                    for (i = 0; i < 8; i++) {
                        // If we should consolidate the zeros
                        if (i == doubleColonOffset) {
                            // Directly add the ":"
                            nameBuilder.add(colonByteArray);
                            i += doubleColonLength;
                            if (i == 8) {
                                nameBuilder.add(colonByteArray);
                                break;
                            }
                        }

                        if (i != 0) {
                            nameBuilder.add(colonByteArray);
                        }

                        appendHex(nameBuilder,
                                rdata,
                                offset + i * 2);
                    } // for all 8 hextets
                } // if not mixed format
                break;

            case 16: // TXT
                nameBuilder.clear();
                nameBuilder.add(ByteText.slice(rdata,
                        offset + 1,
                        rdata[offset] & 0xff));

                offset = offset + (1 + rdata[offset]);
                break;

            case 2: // NS
            case 3: // MD
            case 4: // MF
            case 5: // CNAME
            case 7: // MB
            case 8: // MG
            case 9: // MR
            case 12: // PTR
            case 19: // X25
            case 20: // ISDN
            case 39: // DNAME
                offset = parseName(rdata,
                        offset,
                        nameBuilder);
                break;

            case 38: // A6
                int prefix_len = ByteText.readUnsigned(rdata,
                        offset,
                        1);

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes("" + prefix_len));

                if (fieldIndex == 0) {
                    break;
                }

                offset += 1;

                int suffix_len = (128 - prefix_len + 7) / 8;
                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readValue(rdata,
                        offset,
                        suffix_len)));

                if (fieldIndex == 1) {
                    break;
                }

                offset = parseName(rdata,
                        offset + suffix_len,
                        nameBuilder);
                break;

            case 13: // HINFO
                nameBuilder.clear();
                nameBuilder.add(ByteText.slice(rdata,
                        offset + 1,
                        rdata[offset] & 0xff));

                offset = offset + ((rdata[offset] & 0xff) + 1);

                if (fieldIndex == 0) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.slice(rdata,
                        offset + 1,
                        rdata[offset] & 0xff));

                offset = offset + ((rdata[offset] & 0xff) + 1);
                break;

            case 15: // MX
            case 18: // AFSDB
            case 21: // RT
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 0) {
                    break;
                }

                offset = parseName(rdata,
                        offset,
                        nameBuilder);
                break;

            case 33: // SRV
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 0) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 1) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 2) {
                    break;
                }

                offset = parseName(rdata,
                        offset,
                        nameBuilder);
                break;

            case 37: // CERT
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 0) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 1) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        1)));
                offset += 1;

                if (fieldIndex == 2) {
                    break;
                }

                nameBuilder.clear();

                // The certificate takes the rest of the rdata after the
                // 5 header bytes
                //
                nameBuilder.add(rdata,
                        offset,
                        offset + rdLength - 5);
                break;

            case 14: // MINFO
            case 17: // RP
                offset = parseName(rdata,
                        offset,
                        nameBuilder);

                if (fieldIndex == 0) {
                    break;
                }

                offset = parseName(rdata,
                        offset,
                        nameBuilder);
                break;

            case 6: // SOA
            { 
                offset = parseName(rdata, offset, nameBuilder);
                if (fieldIndex == 0)
                    break;
                offset = parseName(rdata, offset, nameBuilder);
                if (fieldIndex == 1)
                    break;
                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes("" + ByteText.readUnsigned(rdata, offset, 4)));
                offset += 4;
                if (fieldIndex == 2)
                    break;
                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes("" + ByteText.readUnsigned(rdata, offset, 4)));
                offset += 4;
                if (fieldIndex == 3)
                    break;
                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes("" + ByteText.readUnsigned(rdata, offset, 4)));
                offset += 4;
                if (fieldIndex == 4)
                    break;
                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes("" + ByteText.readUnsigned(rdata, offset, 4)));
                offset += 4;
                if (fieldIndex == 5)
                    break;
                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes("" + ByteText.readUnsigned(rdata, offset, 4)));
                offset += 4;
                break;
            }

            case 35: // NAPTR
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 0) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + ByteText.readUnsigned(rdata,
                        offset,
                        2)));
                offset += 2;

                if (fieldIndex == 1) {
                    break;
                }

                offset = parseNameFrom(rdata,
                        offset,
                        nameBuilder,
                        false);

                if (fieldIndex == 2) {
                    break;
                }

                offset = parseNameFrom(rdata,
                        offset,
                        nameBuilder,
                        false);

                if (fieldIndex == 3) {
                    break;
                }

                offset = parseNameFrom(rdata,
                        offset,
                        nameBuilder,
                        false);

                if (fieldIndex == 4) {
                    break;
                }

                offset = parseName(rdata,
                        offset,
                        nameBuilder);
                break;

            case 11: // WKS
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff))).append((byte) '.');
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff))).append((byte) '.');
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff))).append((byte) '.');
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff)));

                if (fieldIndex == 0) {
                    break;
                }

                nameBuilder.clear();
                nameBuilder.add(ByteText.toBytes(""
                        + (rdata[offset++] & 0xff)));

                if (fieldIndex == 1) {
                    break;
                }

                nameBuilder.clear();
                {
                    int mask = 0x80;
                    int x = 0;
                    for (; offset < rdataOffset + rdLength; offset++) {
                        for (i = 0; i < 8; i++, x++) {
                            if ((rdata[offset] & (mask >> i)) != 0) {
                                if (nameBuilder.length() > 0) {
                                    nameBuilder.append((byte) ' ');
                                }
                                nameBuilder.add(ByteText.toBytes(""
                                        + x));
                            } // if service flag is set 
                        } // for every bit in byte
                    } // for bytes in record
                }
                break;

            default:
                throw (new DnsException(223,
                        "Unknown record type (can't parse fields)."));
            } // switch on record type
        } // if to parse the record 

        return (nameBuilder.getBytes());
    } // formatRdata(int) 


    /**
     * Returns the selected field of the rdata as text.
     */
    public String getRdataText()
            throws DnsException {
        String text = null;
        byte[] b = formatRdata(fieldIndex);

        if (true
                && parsedTypeCode == 37 // CERT
                && fieldIndex == 3) {

            // encode the CERTIFICATE field before converting it
            //
            text = ByteText.toText(
                    ByteText.encode(8,
                    b));
        } else {
            text = ByteText.toText(b);
        }

        return (text);
    } // getRdataText() (format to string) 


    /**
     * Parse a domain name at offset, following further labels until a
     * zero-length byte is found.
     *
     * @param rdata The resource record rdata.
     * @param offset The offset where the name begins.
     * @param sb Builder to append the name to. It is cleared before
     * appending anything.
     * @return The offset after the parsed name.
     */
    private static int parseName(byte[] rdata,
            int offset,
            ByteBuilder sb) {
        sb.clear();
        return (parseNameFrom(rdata,
                offset,
                sb,
                true));
    } // parseName(byte[], int, ByteBuilder) 


    /**
     * Parse a domain name at offset, either a single label or until a
     * zero-length byte is found, depending on the argument.
     *
     * @param rdata  The resource record rdata.
     * @param offset The offset where the name begins.
     * @param sb     Builder to append the name to. It is cleared before
     * appending anything.
     * @param multi  If true, then after a label has been parsed another one
     * will be looked for.
     * @return The offset after the parsed part.
     */
    private static int parseNameFrom(byte[] rdata,
            int offset,
            ByteBuilder sb,
            boolean multi) {
        sb.clear();
        return (parseNameRecursive(rdata,
                offset,
                sb,
                multi));
    } // parseNameFrom(byte[], int, ByteBuilder, boolean) 


    private static int parseNameRecursive(byte[] rdata,
            int offset,
            ByteBuilder sb,
            boolean multi) {
        return (parseNameRecursive(rdata,
                offset,
                sb,
                multi,
                offset));
    }

    /**
     * Same as above; a pointer is only followed when it points before
     * limit, the lowest offset of the name visited so far.
     */
    private static int parseNameRecursive(byte[] rdata,
            int offset,
            ByteBuilder sb,
            boolean multi,
            int limit) {
        if (true
                && offset < rdata.length
                && offset >= 0) {
            // Is zero length byte
            if (rdata[offset] == 0) {
                // Return element after zero length byte
                return (offset + 1);
            } else {
                // A pointer to another location in the message
                if (true
                        && (rdata[offset] & 0xc0) != 0) {
                    if (offset + 1 >= rdata.length) {
                        return (rdata.length);
                    }
                    int target = (rdata[offset] & 0x3f) * 256 + (rdata[offset + 1] & 0xff);
                    if (target < limit) {
                        parseNameRecursive(rdata,
                                target,
                                sb,
                                multi,
                                target);
                    }
                    return (offset + 2);
                } else // Zero length field
                {
                    if (rdata[offset] == 0) {
                        return (offset + 1);
                    } else
                    {
                        // Separate labels with '.'
                        if (sb.length() > 0) {
                            sb.append((byte) '.');
                        }

                        sb.add(rdata,
                                offset + 1,
                                offset + 1 + rdata[offset]);

                        if (!multi) {
                            return (offset + 1 + rdata[offset]);
                        } else {
                            return (parseNameRecursive(rdata,
                                    offset + 1 + rdata[offset],
                                    sb,
                                    multi,
                                    limit));
                        }
                    }
                }
            }
        } else // if outside byte interval 
        {
            // rdata.length is a boundary
            return (rdata.length);
        }
    } // parseNameRecursive(byte[], int, ByteBuilder, boolean) 


    /**
     * Returns a shallow copy of this record.
     *
     * @return Copy of object.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    } // clone() 



} // class DnsRecord (dns resource record) definition
