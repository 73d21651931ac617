/*
 * A storage client bound to the StorageObject, StorageRequest and StorageResponse types. It
 * supplies its own request, response and listener vectors to StorageClientBase. When the first
 * constructor argument is a TransferListener, progress and error callbacks are forwarded to it;
 * otherwise they are dropped. getConfigValue refuses six property names before deferring to the
 * base class.
 */
package TelnoLin;

import java.util.Vector;

public class ObjectStoreClient extends StorageClientBase<StorageObject, StorageRequest, StorageResponse> {
  private Vector listenersA = new Vector();
  private Vector listenersB = new Vector();
  private Vector listenersC = new Vector();
  private TransferListener listener = null;

  public ObjectStoreClient(Object a, Object b) {
    // Both arguments go to the base class unchanged, with 1 as the third argument. a is also kept
    // as the listener, but only when it is a TransferListener.
    super(a, b, 1);
    if (a instanceof TransferListener) {
      this.listener = (TransferListener)a;
    }

  }

  @Override
  protected StorageRequest createRequest() {
    return new StorageRequest();
  }

  @Override
  protected StorageResponse createResponse() {
    return new StorageResponse();
  }

  @Override
  protected Vector getListenersA() {
    // Each getter recreates its vector if the field was set to null, so callers never receive
    // null.
    if (this.listenersA == null) {
      this.listenersA = new Vector();
    }

    return this.listenersA;
  }

  @Override
  protected Vector getListenersB() {
    if (this.listenersB == null) {
      this.listenersB = new Vector();
    }

    return this.listenersB;
  }

  @Override
  protected Vector getListenersC() {
    if (this.listenersC == null) {
      this.listenersC = new Vector();
    }

    return this.listenersC;
  }

  // These properties are rejected by this client.
  @Override
  protected String getConfigValue(ConfigProperty c) throws OAuthException {
    // A match on any of the six names raises error 202 with an unknown-property message; every
    // other name is resolved by StorageClientBase.
    if (!c.hasName("EnableTransferAcceleration") && !c.hasName("UseTransferAcceleration") && !c.hasName("StorageClass") && !c.hasName("ProductToken") && !c.hasName("UserToken") && !c.hasName("UseServerSideEncryption")) {
      return super.getConfigValue(c);
    } else {
      throw new OAuthException(202, "Unknown config property name \"" + c.getName() + "\".");
    }
  }

  @Override
  public void onProgress(int transferredBytes, int totalBytes, boolean[] isComplete) {
    // Without a listener the event is ignored. isComplete is passed on as the same array, so
    // anything the listener writes into it reaches the caller.
    if (this.listener != null) {
      this.listener.onProgress(transferredBytes, totalBytes, isComplete);
    }

  }

  @Override
  public void onError(int errorCode, String s3Error, String detailedMessage, long resourceId, String detailedMessage2, String operation, String userAgent) {
    if (this.listener != null) {
      this.listener.onError(errorCode, s3Error, detailedMessage, resourceId, detailedMessage2, operation, userAgent);
    }

  }
}
