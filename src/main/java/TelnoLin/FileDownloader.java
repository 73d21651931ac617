package TelnoLin;

import java.io.File;

/**
 * Makes one file local: a local path is read in place, a remote one is downloaded through its
 * storage handler into the TemporaryLocalFolder and deleted again by release().
 */
class FileDownloader {

    private final String path;

    private final Connection connection;

    private String tempPath;

    FileDownloader(String path, Connection connection) {
        this.path = path;
        this.connection = connection;
    }

    /**
     * Returns the local path of the file.
     */
    public String download(ActionContext context) throws ActionException {
        String localPath = FileTransferUtil.resolveTempFolder(connection, path);
        if (localPath.equals(path))
            return path;
        tempPath = localPath;
        FileWriteJob job = FileTransferUtil.createFileSourceWith(context, ColumnRecordFactory.create(), path, null);
        FileTransferUtil.downloadFile(path, tempPath, job);
        return tempPath;
    }

    /**
     * Deletes the downloaded copy; true when there was one.
     */
    public boolean release() {
        if (tempPath == null)
            return false;
        new File(tempPath).delete();
        tempPath = null;
        return true;
    }
}
