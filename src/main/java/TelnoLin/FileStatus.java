package TelnoLin;

/**
 * What a storage path is, as FileWriter.status finds it.
 */
class FileStatus {

    enum Kind { FILE, DIRECTORY, NOT_FOUND }

    final Kind kind;

    FileStatus(Kind kind) {
        this.kind = kind;
    }
}
