package TelnoLin;

/**
 * BinaryValueに対する読み書きを行うクラス
 *
 */
class BinaryValueStruct {
    /**
     * Defaults keep both fields non-null before read. read and write must handle the string before
     * the bytes, inside one element.
     */
    public String stringValue = "";
    public byte[] binaryValue = Constants.DEFAULT_BYTES;

    /**
     * BinaryValueを読み込む
     *
     * @param in 読み込み元
     * @param parentTag タグ
     */
    public void read(ASN1Reader in, int parentTag) {
        in.beginElement(parentTag);
        this.stringValue = in.readString();
        this.binaryValue = in.readBytes();
        in.endElement();
    }

    /**
     * BinaryValueを出力する
     *
     * @param out 出力先
     * @param parentTag タグ
     */
    public void write(ASN1Writer out, int parentTag) {
        out.beginElement(parentTag);
        out.writeString(this.stringValue);
        out.writeBytes(this.binaryValue);
        out.endElement();
    }
}
