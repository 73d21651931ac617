package TelnoLin;

/**
 * When a file of a FileBatchProcessor failed: while it was made local, or while it was processed
 * (its downloaded copy deleted, or a local file left in place).
 */
enum FileFailure {
    FAILED_DOWNLOAD, FAILED_PROCESS_DELETED, FAILED_PROCESS_RETAINED
}
