/*
 * Builds file transfer jobs from connection settings, lists the files a job's path refers to,
 * downloads one file to a local temporary path, and maps remote paths under a local temporary
 * folder. A job made by createFileSourceWith carries the connection, the handler type, the path
 * and the writer, and listFiles and downloadFile read these from it. DIRECT handler types skip
 * listing. The DEFAULT type is only traced by the download, not written.
 */
package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class FileTransferUtil {
  /**
   * Returns file entries only. If none are found and the path is a file, a single entry for
   * that file is returned instead. The writer is closed on every exit.
   */
  public static ArrayList<WriteSpec> listFiles(FileWriteJob job, boolean fetchDirectories) throws ActionException {
    Connection connection = job.getConnection();
    SourceHandler type = job.getType();
    ArrayList<WriteSpec> list = new ArrayList<WriteSpec>();
    String name = job.getPath();
    // These resource types are taken as a single entry without listing
    if (type == SourceHandlers.DIRECT || type == SourceHandlers.DIRECT_SECONDARY) {
      try {
        list.add(new WriteSpec(type, name, StringUtils.fileNameOf(name), true));
      } catch (IOException ex) {
        // A failure to build the entry is logged at level 1, and an empty list is returned instead
        // of an error.
        connection.logger().log(1, ErrorCodes.EXCEPTION, ex);
      } 
      // Returns before the writer is fetched or the IncludeFiles option is set.
      return list;
    } 
    FileWriter writer = job.getWriter();
    // IncludeFiles defaults to ".parquet" when the connection property is empty.
    job.setOption("IncludeFiles", StringUtils.defaultIfEmpty(connection
          .getProperty("IncludeFiles"), ".parquet"));
    try {
      ArrayList<WriteSpec> infoList;
      // fetchDirectories chooses the writer's own default listing; otherwise PathUtil gathers the
      // entries through the writer.
      if (fetchDirectories) {
        infoList = writer.listDefault(new WriteSpec(job.getType(), job.getFileName()));
      } else {
        infoList = PathUtil.getFileInfo(writer, new WriteSpec(job.getType(), job.getFileName()));
      } 
      String parentPath = PathUtil.getParentPath(name);
      Iterator<WriteSpec> iterator = infoList.iterator();
      while (iterator.hasNext()) {
        WriteSpec finfo = iterator.next();
        // Entries that are not files are dropped from the listing.
        if (finfo.isFile()) {
          // Names that are not already the parent path are joined onto the parent of the job's
          // path for this handler type, so listed entries carry full paths.
          if (!StringUtils.pathEquals(finfo.getName(), parentPath, true)) {
            finfo.setName(PathUtil.joinPath(parentPath, finfo
                  .getName(), type));
          } 
          list.add(finfo);
        } 
      } 
      if (list.isEmpty()) {
        if (type == SourceHandlers.DEFAULT)
          connection.trace("diskio", "FileRead"); 
        if (PathUtil.getSourceKind(job.getPath(), job.getContext(), job.getOptions()) == WriteSpec.Kind.FILE) {
          // The fallback entry's display name is the last segment of the file name split on the
          // type's separator, or "" when the split yields nothing.
          String[] path = StringUtils.splitPath(job.getFileName(), true, PathUtil.getSeparator(type), true);
          String fname = (path.length == 0) ? "" : path[path.length - 1];
          WriteSpec finfo = new WriteSpec(type, PathUtil.joinPath(parentPath, job.getFileName(), type), fname, true);
          list.add(finfo);
        } 
      } 
    } finally {
      writer.close();
    } 
    return list;
  }
  
  public static void downloadFile(String destPath, String tpath, FileWriteJob job) throws ActionException {
    WriteSpec writeInfo;
    Connection connection = job.getConnection();
    EngineLogger logger = connection.logger();
    SourceHandler type = job.getType();
    FileWriter writer = null;
    TempFileHandle handle = null;
    try {
      // For the DEFAULT type nothing is copied. The read is traced and, at log level 3 or higher,
      // logged, then the method returns with no handle or writer opened.
      if (type == SourceHandlers.DEFAULT) {
        connection.trace("diskio", "FileRead");
        if (connection.getLogLevel() < 3)
          return; 
        connection.log(2, ErrorCodes.FILE_TRANSFER, "Reading file: " + tpath);
        return;
      } else {
        connection.log(2, ErrorCodes.FILE_TRANSFER, "Initiating file Download: " + destPath);
        // The temp file handle at tpath is created and stored on the job before the writer runs.
        handle = TempFiles.create(tpath, false);
        job.setTempFile(handle);
        connection.log(2, ErrorCodes.FILE_TRANSFER, "Downloading file: " + job
            .getFileName() + " to location: " + tpath);
      } 
      writer = job.getWriter();
      writeInfo = new WriteSpec(type, job.getFileName());
      writer.write(writeInfo);
    } catch (Exception e) {
      // On failure the handle and writer are closed here and again in the finally block. Any
      // partial file at tpath is then deleted before the error is rethrown wrapped.
      if (handle != null) {
        try {
          handle.close();
        } catch (Exception ex) {
          logger.log(1, ErrorCodes.EXCEPTION, ex);
        } 
      } 
      if (writer != null)
        writer.close(); 
      // Remove the partially written local file
      if (!StringUtils.isEmpty(tpath))
        try {
          if (StringUtils.exists(tpath))
            StringUtils.deleteFile(tpath); 
        } catch (Exception ex) {
          logger.log(1, ErrorCodes.EXCEPTION, ex);
        }  
      throw ExceptionWrapper.wrap(e);
    } finally {
      // On success the handle is closed, but the file at tpath is kept.
      if (handle != null)
        try {
          handle.close();
        } catch (Exception ex) {
          logger.log(1, ErrorCodes.EXCEPTION, ex);
        }  
      if (writer != null)
        try {
          writer.close();
        } catch (Exception ex) {
          logger.log(1, ErrorCodes.EXCEPTION, ex);
        }  
    } 
  }
  
  public static FileWriteJob createFileSource(ActionContext context, ColumnRecord argProps) throws ActionException {
    // Passing no input path makes the job use the URI built from the connection column.
    return createFileSourceWith(context, argProps, null, null);
  }
  
  public static FileWriteJob createFileSourceWith(ActionContext context, ColumnRecord paramColumn, String inpath, String tempFolder) throws ActionException {
    ColumnRecord connColumn = context.getColumn();
    StringUtils.mergeInto(paramColumn, connColumn, false);
    Connection connection = (Connection)context.getOption("connection");
    PathUtil.configure(context, connColumn, connection);
    String path = PathUtil.buildUri(connection, connColumn);
    if (StringUtils.isEmpty(path))
      throw QueryErrors.invalidUri("URI connection property cannot be empty."); 
    FileWriteJob job = null;
    // With no inpath, the job uses the built URI. An inpath with a non-empty, existing and valid
    // tempFolder uses tempFolder instead. Otherwise inpath itself is used.
    if (StringUtils.isEmpty(inpath)) {
      job = new FileWriteJob(context, connColumn, path);
    } else if (!StringUtils.isEmpty(tempFolder) && 
      StringUtils.exists(tempFolder) && 
      StringUtils.isValidPath(tempFolder)) {
      job = new FileWriteJob(context, connColumn, tempFolder);
    } else {
      job = new FileWriteJob(context, connColumn, inpath);
    } 
    return job;
  }
  
  public static String resolveTempFolder(Connection connection, String path) throws ActionException {
    if (StringUtils.isEmpty(path))
      return null; 
    // A path that resolves to the DEFAULT handler is returned unchanged, without the temp folder
    // being checked.
    if (SourceResolver.resolve(path, connection) == SourceHandlers.DEFAULT)
      return path; 
    String tmpFolder = PathUtil.getTempFolder(connection);
    File parent = new File(tmpFolder);
    // The temp folder taken from the connection must be an existing writable directory; otherwise
    // a directory-missing error is raised.
    if (!parent.isDirectory() || 
      !StringUtils.isWritable(parent))
      throw QueryErrors.directoryMissing("directory specified in 'TemporaryLocalFolder' connection property does not exist."); 
    try {
      // The path is stripped of its root prefix, trimmed and made canonical, then joined under the
      // temp folder with the platform separator.
      path = StringUtils.toCanonical(
          StringUtils.trim(PathUtil.stripRootPrefix(path)));
    } catch (Exception e) {
      throw ExceptionWrapper.wrap(e);
    } 
    return PathUtil.joinPath(tmpFolder, path, 
        File.separator);
  }
}
