package TelnoLin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Caches a script's output, either under a key or in a file. It is configured from the cache
 * command's attributes, then used through applyCache and closeCache.
 */
public class FeedCache implements CacheHandler {
	static final TagNames CACHE_KEYS = new TagNames("cache",
			"rsb:cache", "api:cache", "arc:cache");

	private String feedName = null;
	private CacheOutputStream cacheWriter = null;
	private String priority = "default";
	long durationMinutes = -1L;

	private ScriptExpression fileExpr = null;
	private ScriptExpression dependencyExpr = null;
	private ScriptExpression recurseDepExpr = null;
	private ScriptExpression keyExpr = null;
	private ScriptExpression updateExpr = null;

	private String cacheFilePath = null;
	private String tableName = null;
	private String cacheKey = null;

	public boolean rowMode = true;

	private ElementNode source;
	private boolean served = false;
	private int formatId = 0;
	private String scriptPath = null;

	/**
	 * Construct the basic FeedCache by parsing cache-related attributes from a
	 * <CODE>feedCommand</CODE> operation.
	 * 
	 * @param feedCommand the
	 *                    <CODE>Cache</CODE> operation in a script.
	 */
	public FeedCache(ElementNode feedCommand) throws ScriptException {
		this.source = feedCommand;

		feedName = CACHE_KEYS.resolveName(feedCommand);
		scriptPath = this.source.script.path;

		ScriptValidator.validate(feedCommand.getParent());
		if (!ScriptTags.SCRIPTS.contains(feedCommand.getParent().getTag())) {
			throw new ScriptException(feedName,
					"Only results of a script can be cached, " + feedName + " cannot be a child of "
							+ feedCommand.getParent().getDisplayName() + ".",
					feedCommand);
		}

		int numAttribs = 0; // number of attributes
		Enumeration elts = feedCommand.attributes.elements();
		Attribute next;
		String attrName;

		// Every attribute must be one of the names below; any other name fails construction.
		while (elts.hasMoreElements()) {
			next = (Attribute) elts.nextElement();
			attrName = next.getName();
			String attValue = next.getValue();

			if (attrName.equals("duration")) {
				try {
					// Whole minutes only; -1 means no duration was given.
					durationMinutes = Integer.parseInt(attValue);
				} catch (Exception ignore) {
					throw new ScriptException(feedName,
							"Duration is specifed as number of minutes a feed may be cached before it is refreshed, '"
									+ attValue + "' does not represent minutes.",
							feedCommand);
				}
			} else if (attrName.equals("file")) {
				fileExpr = new ScriptExpression(attValue, feedCommand);
			} else if (attrName.equals("key")) {
				keyExpr = new ScriptExpression(attValue, feedCommand);
			} else if (attrName.equals("update")) {
				updateExpr = new ScriptExpression(attValue, feedCommand);
			} else if (attrName.equals("priority")) {
				// Matched case-insensitively. Even an accepted value ends in an exception, so any
				// priority attribute fails construction.
				String pri = attValue.toLowerCase();
				if (pri.equals("low")
							|| pri.equals("belownormal")
							|| pri.equals("normal")
							|| pri.equals("abovenormal")
							|| pri.equals("high")
							|| pri.equals("notremoveable")) {
					priority = pri;

					throw new ScriptException(feedName, "The Java version of the Feedline engine does not support cache priority.",
							feedCommand);
				} else {
					throw new ScriptException(feedName,
							"Cache priority must be one of the following: Low, BelowNormal, Normal, AboveNormal, High, NotRemovable.",
							feedCommand);
				}
			} else if (attrName.equals("dependency")) {
				dependencyExpr = new ScriptExpression(attValue, feedCommand);
			} else if (attrName.startsWith("recursedep")) {
				recurseDepExpr = new ScriptExpression(attValue, feedCommand);
			} else if (attrName.equals("format")) {
				if (attValue.toLowerCase().equals("rss")) {
					formatId = 0;
				} else {
					throw new ScriptException(feedName, "Format must be one of the following: Rss.", feedCommand);
				}
			} else if (attrName.equals("table")) {
				tableName = attValue;
			} else {
				throw new ScriptException(feedName, "Unknown attribute " + attrName + ".", feedCommand);
			}
			numAttribs++;

		} // while there are more attributes

		// a duration (in minutes) must be specified if a dependency has not been
		// set
		if ((durationMinutes == -1) && (dependencyExpr == null) && (fileExpr != null)) {
			throw new ScriptException(getFeedName(),
					"The 'duration' (in minutes) or dependency must be specified to use the file cache.", feedCommand);
		}

		// we must either have a key or a file to cache
		if (fileExpr == null && keyExpr == null) {
			throw new ScriptException(getFeedName(), "Either a file or a key must be specified to cache contents.", feedCommand);
		}

	}

	/**
	 * Reads the cached rows from the cache file when nothing was served yet.
	 * 
	 * @param context the script context.
	 */
	public void restoreFromFile(ScriptContext context, Vector cachedRows) {
		// Reads only when nothing was served and a file path was resolved. Errors are swallowed,
		// leaving cachedRows as it was.
		if (!served && (cacheFilePath != null || cacheKey != null))
			try {
				if (cacheFilePath != null) {
					CacheReader.readRows(context, cachedRows, cacheFilePath);
				}

			} catch (Exception ignored) {
			}
	}

	private void openCacheWriter(ScriptContext context) throws ActionException {
		Object cacheObject = null;

		if (cacheObject != null) {
			if (rowMode) {
				try {
					int rowCount;
					Vector tmp = (Vector) cacheObject;
					if ((rowCount = tmp.size()) > 0) {
						RowItem row;
						row = (RowItem) tmp.elementAt(0);
						// we have a tableDef from the cache.
						context.getHeader().copyFrom(row, false);

						for (int i = 1; i < rowCount; i++) {
							context.getCurrentRow().reset("*");
							row = (RowItem) tmp.elementAt(i);
							context.getCurrentRow().copyFrom(row, false);
							context.pushRow(context.getCurrentRow());
						}
						served = true;
					}
				} catch (Exception ignored) {
				}
			} else {
				try {
					byte[] tmp = (byte[]) cacheObject;

					context.getOutput().write(tmp);
					served = true;

				} catch (Exception ignored) {
				}
			}
		} else if (!rowMode) // only write raw tables to cache
		{
			try {
				String cacheDependency = null;
				if (dependencyExpr != null)
					cacheDependency = dependencyExpr.evaluate(context);
				boolean recurse = (recurseDepExpr != null && StringUtils.parseBoolean(recurseDepExpr.evaluate(context), false));
				// Duration is narrowed to int minutes.
				CacheDependency depInfo = new CacheDependency(cacheKey,
						(int) durationMinutes, priority, cacheDependency, recurse);

				CacheOutputStream cacheWriter = new CacheOutputStream(context.getOutput(), depInfo,
						context);
				this.cacheWriter = cacheWriter;
				context.setOutput(cacheWriter);
			} catch (Exception cacheEx) {
				context.log.error("Could not open the cache file " + cacheFilePath + ".", cacheEx);
			}
		}
	}

	/**
	 * This method checks to see if the cache file is fresh enough that its
	 * contents can be written out. If it is not, it sets up a cache file writer
	 * that is committed when closeCache is called.
	 *
	 * @param context the script context.
	 * @throws ActionException if the dependencies cannot be checked
	 */
	@Override
	public void applyCache(ScriptContext context) throws ActionException {
		// .rst and .aspx scripts with an output stream switch to raw byte mode; this class never
		// sets rowMode back to true.
		if (scriptPath != null && (scriptPath.endsWith(".rst") || scriptPath.endsWith(".aspx"))
				&& context.getOutput() != null) {
			rowMode = false;
		}

		// A key cache skips every file timestamp check.
		if (keyExpr != null) {
			cacheKey = CacheSupport.getCachePrefix() + "_" + keyExpr.evaluate(context);

			openCacheWriter(context);

			return;
		}

		String cacheFile = fileExpr.evaluate(context);
		cacheFilePath = CacheSupport.resolvePath(context, cacheFile);

		FileService fileService = (FileService) context.getService("file.service");
		long[] originalTimeStamp = new long[1];

		// When isStale returns true, the existing cache file is replayed. Otherwise output is
		// captured to rebuild it.
		if (isStale(context, originalTimeStamp, fileService)) {
			if (touchCache(context, cacheFile, originalTimeStamp[0])) {
				if (rowMode)
					writeRowsFromFile(context, fileService);
				else
					writeFromFile(context, fileService);
			} else {
				served = true;
			}
		} else {
			if (!rowMode) {
				// set up a writer that caches the output
				try {
					CacheDependency depInfo = new CacheDependency(cacheFilePath,
							context);

					CacheOutputStream cacheWriter = new CacheOutputStream(context.getOutput(), depInfo,
							context);
					this.cacheWriter = cacheWriter;
					context.setOutput(cacheWriter);
				} catch (Exception cacheEx) {
					context.log.error("Could not open the cache file " + cacheFilePath + ".", cacheEx);
				}
			}
		}
	}

	/**
	 * Returns true only if the cache file can be reused. That needs a readable file newer than the
	 * script, and either no changed dependency or an age within duration. update="true" forces
	 * false, and dMod[0] receives the file time.
	 */
	private boolean isStale(ScriptContext context, long[] dMod, FileService fileService)
			throws ActionException {

		if (updateExpr != null) {
			String update = updateExpr.evaluate(context);
			if (update.equalsIgnoreCase("true")) {
				// update should only be used when it is explicitly true, not
				// when it is missing.
				return false;
			}
		}

		try {
			dMod[0] = fileService.lastModified(cacheFilePath);
		} catch (Exception e) // the cache file cannot be read
		{
			return false;
		}

		long sMod = new File(scriptPath).lastModified();
		if (sMod < dMod[0]) {
			if (dependencyExpr != null) {
				String cacheDependency = dependencyExpr.evaluate(context);
				if (StringUtils.isEmpty(cacheDependency)) {
					throw new ActionException(getFeedName(), "The dependency list should not be empty.");
				}
				boolean recurse = (recurseDepExpr != null && StringUtils.parseBoolean(recurseDepExpr.evaluate(context), false));

				return !dependenciesChanged(dMod[0], cacheDependency, recurse, fileService);
			} else {
				// is the file young enough?
				return ((dMod[0] <= System.currentTimeMillis())
						&& ((System.currentTimeMillis() - dMod[0]) < (durationMinutes * 60 * 1000)));
			}
		}

		return false;
	}

	private boolean dependenciesChanged(long dMod, String cacheDependency, boolean recurse, FileService fileService)
			throws ActionException {
		// Comma-separated list; the first dependency newer than the cache file counts as a change.
		Vector deps = CacheSupport.split(cacheDependency, ",");

		for (int i = 0; i < deps.size(); i++) {
			String depFile = (String) deps.elementAt(i);
			try {

				// Recursive checks need a DirectoryService; with any other service, recurse is
				// rejected.
				if (fileService instanceof DirectoryService) {
					if (dirChanged(dMod, depFile, recurse, (DirectoryService) fileService)) {
						return true;

					}
				} else {
					if (recurse) {
						throw new ActionException(getFeedName(),
								"File service does not support Recurse Dependency mode. " + fileService.toString());
					}
					if (fileService.lastModified(depFile) > dMod) {
						return true;

					}
				}
			} catch (Exception e) {
				// Every failure, including the recurse rejection, is rewrapped with the
				// dependency's name.
				throw new ActionException(getFeedName(),
						"Could not check the last modified time for the dependency: " + depFile + ". The error was "
								+ StringUtils.describe(e));
			}
		}
		return false;
	}

	private boolean dirChanged(long dMod, String path, boolean recurse, DirectoryService fileService)
			throws IOException, ActionException {
		if (fileService.lastModified(path) > dMod) {
			return true;
		}
		// Files directly in a directory are compared; subdirectories are entered only when recurse
		// is set.
		if (StringUtils.equalsIgnoreCase(fileService.getType(path, ""), "dir")) {

			FileEntry[] files = fileService.list(path, "*", "");
			for (int i = 0; files != null && i < files.length; i++) {
				FileEntry dep = files[i];
				String depPath = dep.path;
				if (StringUtils.equalsIgnoreCase(fileService.getType(depPath, ""), "dir")) {
					if (recurse && dirChanged(dMod, depPath, recurse, fileService)) {
						return true;

					}

				} else if (fileService.lastModified(depPath) > dMod) {
					return true;
				}
			}
		}
		return false;

	}

	private void writeFromFile(ScriptContext context, FileService fileService) {
		InputStream ins = null;
		try {
			int read;
			// Read errors are swallowed and served stays false.
			byte[] buff = new byte[204800];
			ins = fileService.open(cacheFilePath, "r", false);
			while ((read = ins.read(buff)) != -1)
				context.getOutput().write(buff, 0, read);
			served = true;
		} catch (Exception ignored) {
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception ignored) {
				}
			}
		}
		return;
	}

	private void writeRowsFromFile(ScriptContext context, FileService fileService) {
		InputStream ins = null;
		ZeroCopyWriter writer = new ZeroCopyWriter(context);
		try {
			int read;
			byte[] buff = new byte[204800];
			ins = fileService.open(cacheFilePath, "r", false);
			while ((read = ins.read(buff)) != -1)
				writer.write(TextCodec.decode(buff, 0, read));
			served = true;
		} catch (Exception ignored) {
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception ignored) {
				}
			}
		}
		return;
	}

	private boolean touchCache(ScriptContext context, String cacheFile, long origTimeStamp) {
		boolean success = true;

		if (CacheLock.current() != null)
		{
			CacheSupport.prepareLock(context, cacheFile);
		}

		return success;
	}

	public boolean isServed() {
		return served;
	}

	/**
	 * Clean up after a feed write operation has finished, whether it was from
	 * cache or the source document. The
	 * <CODE>e</CODE> should be <CODE>null</CODE> if there was
	 * no error. <BR>
	 * <BR>
	 * <CODE><B style="color:red">Warning:</B> The cache depends on this method
	 * being called. Failing to call this method or an exception thrown will
	 * cause the contents not to be cached to disk.</CODE>
	 * 
	 * @param context      the environment to modify
	 * @param e the script error returned while writing the
	 *                     contents. <CODE>null</CODE> if no error was returned
	 */
	public void closeCache(ScriptContext context, Exception e) {
		try {
			// Commits only when no error was passed, so a failed run never writes the cache.
			if (cacheWriter != null && e == null) {
				cacheWriter.commit();
			}
		} catch (Exception ex) {
			context.log.error("Could not write to the cache.", ex);
		}
	}

	public String getFeedName() {
		return feedName;
	}

	public void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;
	}
}
