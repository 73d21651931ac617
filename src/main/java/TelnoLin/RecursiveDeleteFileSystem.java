/*
 * Wraps a FileWriter, passing most calls straight through, and turns a folder delete into a walk
 * that removes the folder's contents before the folder. The recursive flag, true in the
 * two-argument constructor, picks the walk: list one level and recurse into subfolders, or list
 * the whole tree in one call. Both walks change the listing settings on the shared FileWriteJob
 * just for the statFile call and write them back in finally, even if the listing throws. Both
 * catch every exception, log it and return a failed OperationResult instead of throwing.
 */
package TelnoLin;

import java.io.InputStream;
import java.util.ArrayList;

class RecursiveDeleteFileSystem implements DelegatingFileWriter {

	private final FileWriter delegate;
	private final FileWriteJob settings;
	private final boolean recursive;

	public RecursiveDeleteFileSystem(FileWriter wrapped, FileWriteJob settings) {
		this(wrapped, settings, true);
	}

	public RecursiveDeleteFileSystem(FileWriter wrapped, FileWriteJob settings, boolean recursive) {
		this.delegate = wrapped;
		this.settings = settings;
		this.recursive = recursive;
	}

	@Override
	public FileStatus status(WriteSpec path) throws ActionException {
		return this.delegate.status(path);
	}

	@Override
	public void removeItem(WriteSpec path) throws ActionException {
		this.delegate.removeItem(path);
	}

	@Override
	public FileResult statFile(WriteSpec item) throws ActionException {
		return this.delegate.statFile(item);
	}

	@Override
	public void flush() {
		this.delegate.flush();
	}

	@Override
	public OperationResult deleteItem(WriteSpec path) throws ActionException {
		OperationResult result;

		// Files go straight to the delegate; only folders use one of the two walks.
		if (path.isFolder()) {
			if (this.recursive) {
				result = this.deleteTreeByChildren(path);
			} else {
				result = this.deleteTreeByDepth(path);
			}
		} else {
			result = this.delegate.deleteItem(path);
		}

		return result;
	}

	private OperationResult deleteTreeByChildren(WriteSpec path) {
		OperationResult result;

		try {
			ArrayList<WriteSpec> children;
			boolean deleteSubFolderSuccess = true, currentSettingIncludeSubdirectories = false;
			int currentSettingsDirectoryRetrievalDepth = -1;
			String currentSettingsIncludeFiles = "";
			String currentSettingsExcludeFiles = "";

			currentSettingIncludeSubdirectories = StringUtils.toBoolean(this.settings.get("IncludeSubdirectories"), false);
			currentSettingsDirectoryRetrievalDepth = StringUtils.toInt(this.settings.get("DirectoryRetrievalDepth"), -1);
			currentSettingsIncludeFiles = this.settings.get("IncludeFiles");
			currentSettingsExcludeFiles = this.settings.get("ExcludeFiles");
			try {
				// Depth 0 with subdirectories off lists only direct children, and the
				// include/exclude values "*" and "" stop the job's own filters from hiding items
				// that must go before the folder.
				this.settings.set("DirectoryRetrievalDepth", "0");
				this.settings.set("IncludeSubdirectories", "false");
				this.settings.set("IncludeFiles", "*");
				this.settings.set("ExcludeFiles", "");
				children = this.delegate.statFile(path);
			} finally {
				// Restored values come back in parsed form, so an unset depth becomes "-1" and an
				// unset subdirectory flag becomes "false".
				this.settings.set("IncludeSubdirectories", currentSettingIncludeSubdirectories + "");
				this.settings.set("DirectoryRetrievalDepth", currentSettingsDirectoryRetrievalDepth + "");
				this.settings.set("IncludeFiles", currentSettingsIncludeFiles);
				this.settings.set("ExcludeFiles", currentSettingsExcludeFiles);
			}

			if (children != null) {
				for (WriteSpec child : children) {

					if (child.isFile()) {
						this.delegate.deleteItem(child);
					} else {
						// Only subfolder outcomes feed deleteSubFolderSuccess; each subfolder is
						// handled by the same walk one level down.
						deleteSubFolderSuccess = deleteSubFolderSuccess && this.deleteTreeByChildren(child).success;
					}
				}
			}

			// The folder delete is tried even after a child failed, so the delegate decides what
			// happens to a folder that is not empty.
			result = this.delegate.deleteItem(path);

			// When the folder delete itself fails, its own result is returned; when it succeeds
			// but a subfolder failed, a generic child-failure result is returned.
			if (deleteSubFolderSuccess && result.success) {
				result = OperationResult.ok();
			} else if (!result.success) {
				result = result;
			} else {
				result = OperationResult.failed(Messages.createError("Failed to delete one or more child items.", new Object[0]));
			}
		} catch (Exception e) {
			// Any exception, from the listing or a delete, is logged with the job's logger and
			// returned as a failed result.
			Diagnostics.logError(this.settings.getLogger(), e);
			result = OperationResult.failed(e);
		}

		return result;
	}

	/**
	 * Lists the whole tree in one call and deletes its files, then its subfolders and the folder
	 * itself, stopping at the first failure. A null listing counts as success.
	 */
	private OperationResult deleteTreeByDepth(WriteSpec path) {
		OperationResult result;

		try {
			int currentSettingsDirectoryRetrievalDepth = -1;
			boolean currentSettingIncludeSubdirectories = false;
			String currentSettingsIncludeFiles = "";
			String currentSettingsExcludeFiles = "";

			currentSettingIncludeSubdirectories = StringUtils.toBoolean(this.settings.get("IncludeSubdirectories"), false);
			currentSettingsDirectoryRetrievalDepth = StringUtils.toInt(this.settings.get("DirectoryRetrievalDepth"), -1);
			currentSettingsIncludeFiles = this.settings.get("IncludeFiles");
			currentSettingsExcludeFiles = this.settings.get("ExcludeFiles");

			ArrayList<WriteSpec> children;
			try {
				// Depth -1 with subdirectories on asks for the whole tree; these two go through
				// getOptions(), but the file filters are set on the job directly.
				this.settings.getOptions().set("DirectoryRetrievalDepth", "-1");
				this.settings.getOptions().set("IncludeSubdirectories", "true");
				this.settings.set("IncludeFiles", "*");
				this.settings.set("ExcludeFiles", "");

				children = this.delegate.statFile(path);
			} finally {
				this.settings.getOptions().set("IncludeSubdirectories", currentSettingIncludeSubdirectories + "");
				this.settings.getOptions().set("DirectoryRetrievalDepth", currentSettingsDirectoryRetrievalDepth + "");
				this.settings.set("IncludeFiles", currentSettingsIncludeFiles);
				this.settings.set("ExcludeFiles", currentSettingsExcludeFiles);
			}

			if (children == null) {
				result = OperationResult.ok();
			} else if (children.size() == 0) {
				// An empty folder is deleted itself
				result = this.delegate.deleteItem(path);
			} else {
				// Starts as success so both loops run; the first failed file delete breaks out of
				// the file loop, and the folder loop's condition then skips every subfolder and
				// the parent.
				result = OperationResult.ok();
				for (WriteSpec child : children) {
					if (child.isFile()) {
						OperationResult childResult = this.delegate.deleteItem(child);

						if (!childResult.success) {
							result = childResult;
							break;
						}
					}
				}
				// The listing names each folder before its contents, so the subfolders go
				// deepest first, and then the folder itself.
				for (int i = children.size() - 1; i >= 0 && result.success; i--) {
					// Walking the list backwards removes deeper folders before the folders that
					// contain them; a failure ends the loop.
					if (!children.get(i).isFile()) {
						result = this.delegate.deleteItem(children.get(i));
					}
				}
				// The parent folder goes only after every file and subfolder delete succeeded.
				if (result.success) {
					result = this.delegate.deleteItem(path);
				}
			}
		} catch (Exception e) {
			Diagnostics.logError(this.settings.getLogger(), e);
			result = OperationResult.failed(e);
		}

		return result;
	}

	@Override
	public void write(WriteSpec path, InputStream in) throws ActionException {
		// Writes pass through unchanged; only deletes get the tree walk.
		this.delegate.write(path, in);
	}

	@Override
	public void close() {
		this.delegate.close();
	}

	@Override
	public FileWriter getDelegate() {
		return this.delegate;
	}
}
