package TelnoLin;

public class ParserWrapper implements ParserCallback {
	
	private ParserEngine engine = null;
	
	private ParserListener listener = null;
	
	public ParserWrapper() {
		this(null);
	}
	
	public ParserWrapper(ParserListener listener) {
		this(listener, null);
	}
	
	/**
	 * A null lockObject makes this wrapper the lock passed to the engine.
	 */
	public ParserWrapper(ParserListener listener, Object lockObject) {
		super();
		
		this.listener = listener;
		
		try {
			engine = new ParserEngine(this, lockObject == null ? this : lockObject);
			
			// configuring stays true while the defaults are applied; an OAuthException from any
			// setter is ignored, leaving the later defaults unset.
			engine.configuring = true;
			
			engine.setCaseSensitive(false);
			engine.setPattern("");
			engine.setMode(3);
			engine.setStartIndex(0);
			engine.setPrefix("");
			engine.setSeparator("");
			engine.setTrimValues(true);
			engine.setSuffix("");
			engine.setSkipEmpty(true);
		} catch (OAuthException e) {
			/* Ignore */
		}
		
		// This runs outside the try, so the flag is cleared even when a setter threw.
		engine.configuring = false;
	}
	
	/**
	 * The public methods rethrow the checked OAuthException as OAuthRuntimeException, so callers
	 * need no checked handling.
	 */
	public void setPattern(String pattern) {
		try {
			engine.setPattern(pattern);
		} catch (OAuthException e) {
			throw new OAuthRuntimeException(e);
		}
	}
	
	public void setSeparator(String sep) {
		try {
			engine.setSeparator(sep);
		} catch (OAuthException e) {
			throw new OAuthRuntimeException(e);
		}
	}
	
	public int getCount() {
		return engine.getItems().size();
	}
	
	/**
	 * The cast assumes every engine item is a ParserItem; an out-of-range position throws from the
	 * list.
	 */
	public String getItemName(int position) {
		return ((ParserItem)engine.getItems().get(position)).getName();
	}

	public String transform(String text) {
		try {
			return engine.transform(text);
		} catch (OAuthException e) {
			throw new OAuthRuntimeException(e);
		}
	}
	
	public void setDelimiters(String delims) {
		try {
			engine.setDelimiters(delims);
		} catch (OAuthException e) {
			throw new OAuthRuntimeException(e);
		}
	}
	
	public void reset() {
		try {
			engine.reset();
		} catch (OAuthException e) {
			throw new OAuthRuntimeException(e);
		}
	}
	
	/**
	 * Checks engine for null before closing it.
	 */
	public void close() {
		try {
			if (engine != null) {
				engine.close();
			}
		} catch (OAuthException e) {
			throw new OAuthRuntimeException(e);
		}
	}

	@Override
	public void onFlags(int mode, boolean[] isVisible) {
		// Pass message to the caller if it has asked for it
		if (listener != null) {
			listener.writeFlags(mode, isVisible);
		}
	}

	@Override
	public void onCount(int count) {
		// Pass message to the caller if it has asked for it
		if (listener != null) {
			listener.writeCount(count);
		}
	}

	@Override
	public void onEntry(String name, int nameCount, int id, String tag, boolean[] isVisible) {
		// Pass message to the caller if it has asked for it
		if (listener != null) {
			listener.writeEntryInfo(name, nameCount, id, tag, isVisible);
		}
	}

	@Override
	public void onNames(String[] allNames, boolean[] hasMore) {
		// Pass message to the caller if it has asked for it
		if (listener != null) {
			listener.writeNames(allNames, hasMore);
		}
	}
	
	@Override
	public void onBinary(byte[] rawData, String label, long pos, int binaryType) {
		// Pass message to the caller if it has asked for it
		if (listener != null) {
			listener.writeData(rawData, label, pos, binaryType);
		}		
	}

}
