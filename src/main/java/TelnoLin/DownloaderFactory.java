package TelnoLin;

/**
 * Gives the FileDownloader of a path (local paths pass through).
 */
final class DownloaderFactory {

    private DownloaderFactory() {
    }

    static FileDownloader create(String path, Connection connection) {
        return new FileDownloader(path, connection);
    }
}
