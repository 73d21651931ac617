package TelnoLin;

/**
 * メタデータの書き込みに関するインタフェース.
 *
 *
 */
public interface MetadataWriter {
    /**
     * ヘッダを書き込む.
     *
     * @param srcEncoding 文字コード.
     * @param endian エンディアンスタイル
     */
    void writeHeader(
        int srcEncoding,
        boolean[] endian
    );

    /**
     * レコード数を書き込む.
     *
     * @param records レコード数.
     */
    void writeRecordCount(int records);

    /**
     * フィールド情報を書き込む.
     *
     * @param fieldsInfo フィールド情報
     * @param keys キーフラグ.
     */
    void writeFields(
        String[] fieldsInfo,
        boolean[] keys
    );

    /**
     * レコード情報を書き込む.
     *
     * @param srcRecords レコード
     * @param srcHeader ヘッダ
     * @param recordLen レコード長
     * @param encoding 文字コード
     */
    void writeRecords(
        byte[] srcRecords,
        String srcHeader,
        long recordLen,
        int encoding
    );

    /**
     * アンカー情報を書き込む.
     *
     * @param clause 条項番号.
     * @param offset オフセット.
     * @param len レングス.
     * @param field フィールド情報
     * @param keys キーフラグ
     */
    void writeAnchor(
        String clause,
        int offset,
        int len,
        String field,
        boolean[] keys
    );
}
