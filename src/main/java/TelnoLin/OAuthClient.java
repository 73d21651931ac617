/*
 * Wraps an OAuthEngine behind a simple client. The constructors build the engine, passing this
 * client as the first argument, and apply a fixed set of defaults. The setters, config and execute
 * forward to the engine and rethrow its checked OAuthException as an unchecked
 * OAuthRuntimeException. reportProgress passes progress values to an optional listener.
 */
package TelnoLin;

public class OAuthClient implements ProgressReporter {

	public OAuthClient() {
		this(null);
	}

	public OAuthClient(ProgressListener listener) {
		this(listener, null);
	}

	public OAuthClient(ProgressListener listener, Object owner) {
		this.engine = null;
		this.listener = null;
		this.listener = listener;
		try {
			// A null owner falls back to this client, so the engine always receives a non-null
			// second argument.
			this.engine = new OAuthEngine(this, (owner == null) ? this : owner);

			// Raised only while the defaults below are applied
			this.engine.initializing = true;

			this.engine.setActive(false);
			this.engine.setName("");
			this.engine.setValue("");
			this.engine.setLabel("");
			this.engine.setMode(0);
			this.engine.setFileMode("0755");
			this.engine.setEnabled(false);
			this.engine.setCount(1);

		} catch (OAuthException ex) {
		}

		// Runs after the try block, so the flag is lowered even when setting a default throws and
		// the catch above swallows that exception.
		this.engine.initializing = false;
	}

	public void setBytes(byte[] data) {
		try {
			// Cloning means later changes to the caller's array do not reach what the engine
			// holds; null passes through unchanged.
			byte[] bytes = (data == null) ? null : ((byte[]) data.clone()); // copy on entry
			this.engine.setBytes(bytes);
		}
		catch (OAuthException ex) {
			throw new OAuthRuntimeException(ex);
		}
	}

	public byte[] getBytes() {
		return this.engine.getBytes();
	}

	public void setValue(String value) {
		try {
			this.engine.setValue(value);
		}
		catch (OAuthException ex) {
			throw new OAuthRuntimeException(ex);
		}
	}

	public void setMode(int mode) {
		try {
			this.engine.setMode(mode);
		}
		catch (OAuthException ex) {
			throw new OAuthRuntimeException(ex);
		}
	}

	public void setEnabled(boolean enabled) {
		try {
			this.engine.setEnabled(enabled);
		}
		catch (OAuthException ex) {
			throw new OAuthRuntimeException(ex);
		}
	}

	public String config(String setting) {
		try {
			return this.engine.config(setting);
		}
		catch (OAuthException ex) {
			throw new OAuthRuntimeException(ex);
		}
	}

	public void execute() {
		try {
			this.engine.execute();
		}
		catch (OAuthException ex) {
			throw new OAuthRuntimeException(ex);
		}
	}

	@Override
	public void reportProgress(int progress) {
		// With no listener, progress reports are dropped.
		if (this.listener != null) {
			this.listener.onProgress(progress); // call the wrapped listener
		}
	}

	private OAuthEngine engine;
	private ProgressListener listener;
}
