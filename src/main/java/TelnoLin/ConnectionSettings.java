/*
 * Holds the fields of a fixed-width connection record. parse reads them from a byte buffer, and
 * write emits them in the same layout through a RecordWriter. Flags are kept as one-letter
 * strings, and the index getters and setters translate the frame type and send/receive mode to and
 * from index form. reset restores the defaults and runs before every parse, so a field that parse
 * does not set keeps its default value.
 */
package TelnoLin;

class ConnectionSettings {

    private String remoteCode;
    private String remotePassword;
    private String userData;
    private String ackFlag;
    private String encryptFlag;
    private String compressFlag;
    private String sendReceiveMode;
    private String windowFlag;
    private int frameType;
    private int bufferSize;
    private int credit;
    /**
     * A single key byte, read at offset 60 by parse; reset assigns Constants.DEFAULT_KEY.
     */
    private byte[] key;

    public ConnectionSettings() {
        reset();
    }

    public void reset() {
        remoteCode = "";
        remotePassword = "";

        userData = "";

        ackFlag = "Y";

        encryptFlag = "N";
        compressFlag = "N";
        sendReceiveMode = "B"; //Both send/receive
        windowFlag = "N";

        frameType = 1;

        bufferSize = 2048;
        credit = 99;

        key = Constants.DEFAULT_KEY;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    public String getAckFlag() {
        return ackFlag;
    }

    /**
     * Maps B, S and R to 0, 1 and 2, case-insensitively. Any other letter reads as 0, the same as
     * B.
     */
    public int getSendReceiveModeIndex() {
        if (sendReceiveMode.equalsIgnoreCase("B")) {
            return 0;

        } else if (sendReceiveMode.equalsIgnoreCase("S")) {
            return 1;

        } else if (sendReceiveMode.equalsIgnoreCase("R")) {
            return 2;
        }

        return 0;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getCredit() {
        return credit;
    }

    /**
     * Frame types 1, 2, 4 and 5 map to indexes 0 to 3, and any other stored type also reports 3.
     * setFrameType inverts this mapping, with unknown indexes becoming type 5.
     */
    public int getFrameTypeIndex() {
        switch (frameType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return 3;
        }
    }

    public boolean isWindowFlagSet() {
        return isYes(windowFlag);
    }

    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    public void setRemotePassword(String remotePassword) {
        this.remotePassword = remotePassword;
    }

    public void setAckFlag(String ackFlag) {
        this.ackFlag = ackFlag;
    }

    /**
     * Inverse of getSendReceiveModeIndex; any index other than 0, 1 or 2 stores B.
     */
    public void setSendReceiveMode(int sendReceiveModeIndex) {
        if (sendReceiveModeIndex == 0) {
            sendReceiveMode = "B";

        } else if (sendReceiveModeIndex == 2) {
            sendReceiveMode = "R";

        } else if (sendReceiveModeIndex == 1) {
            sendReceiveMode = "S";

        } else {
            sendReceiveMode = "B";
        }
    }

    public void setBufferSize(int bufferSizeIndex) {
        bufferSize = bufferSizeIndex;
    }

    public void setCredit(int creditIndex) {
        credit = creditIndex;
    }

    public void setFrameType(int frameType) {
        switch (frameType) {
            case 0:
                this.frameType = 1;
                break;
            case 1:
                this.frameType = 2;
                break;
            case 2:
                this.frameType = 4;
                break;
            case 3:
                this.frameType = 5;
                break;
            default:
                this.frameType = 5;
                break;
        }
    }

    public void setWindowFlag(boolean isWindowSet) {
        windowFlag = toYesNo(isWindowSet);
    }

    private boolean isYes(String s) {
        return s.equalsIgnoreCase("Y");
    }

    private String toYesNo(boolean b) {
        return b ? "Y" : "N";
    }

    public boolean isWindowEnabled() {
        // The window flag counts only from frame type 5 upward, so a Y flag on type 4 reads as
        // disabled.
        return frameType >= 5 && isYes(windowFlag);
    }

    public void parse(byte[] buffer, int offset) {
        reset();

        // Offsets are relative to the record start, whose first character (the X that write emits)
        // is skipped. The layout is: type 1 char, remote code 25, password 8, buffer size 5, then
        // mode, encrypt, ack and compress flags 1 each, credit 3, window or reserved 5, user data
        // 8, and one key byte at 60. Numeric fields go through Integer.parseInt, so non-numeric
        // text there throws NumberFormatException.
        frameType = Integer.parseInt(ByteConverter.getString(buffer, offset + 1, 1));
        remoteCode = ByteConverter.getString(buffer, offset + 2, 25).trim();
        remotePassword = ByteConverter.getString(buffer, offset + 27, 8).trim();
        bufferSize = Integer.parseInt(ByteConverter.getString(buffer, offset + 35, 5));
        sendReceiveMode = ByteConverter.getString(buffer, offset + 40, 1).trim();
        encryptFlag = ByteConverter.getString(buffer, offset + 41, 1).trim();
        ackFlag = ByteConverter.getString(buffer, offset + 42, 1).trim();
        compressFlag = ByteConverter.getString(buffer, offset + 43, 1).trim();
        credit = Integer.parseInt(ByteConverter.getString(buffer, offset + 44, 3));

        // Below type 5 this character is reserved, and the window flag keeps its reset value N.
        if (frameType >= 5) {
            windowFlag = ByteConverter.getString(buffer, offset + 47, 1).trim();
        }

        userData = ByteConverter.getString(buffer, offset + 52, 8).trim();

        key = ByteConverter.getBytes(buffer, offset + 60, 1);
    }

    public void write(RecordWriter writer) {
        writer.append("X");

        writer.append("" + frameType);

        writer.appendPadded(remoteCode, 25, "Remote SSID code");
        writer.appendPadded(remotePassword, 8, "Remote Password");
        writer.appendNumber(bufferSize, 5, "Data Exchange Buffer Size");
        writer.appendPadded(sendReceiveMode, 1, "Send/Receive Capabilities");
        writer.append(encryptFlag);
        writer.append(ackFlag);
        writer.append(compressFlag);
        writer.appendNumber(credit, 3, "Credit");

        // Type 5 and above use the first of the five reserved characters for the window flag,
        // writing Y only when isWindowEnabled holds.
        if (frameType < 5) {
            writer.appendPadded("", 5, "Reserved");

        } else {
            writer.append(isWindowEnabled() ? "Y" : "N");
            writer.appendPadded("", 4, "Reserved");
        }

        writer.appendPadded(userData, 8, "User Data");
        writer.writeBytes(key);
    }

    /**
     * B and R both count as duplex. S does not, and neither does an unknown mode.
     */
    public boolean isDuplexMode() {
        return sendReceiveMode.equalsIgnoreCase("B")
                || sendReceiveMode.equalsIgnoreCase("R");
    }
}
