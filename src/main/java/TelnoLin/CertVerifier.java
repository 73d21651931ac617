/*
 * Checks a presented certificate first against the configured server certificate and then against
 * the certificate store, passing the verdict through action[0].
 */
package TelnoLin;

/**
 * Validates server certificates against the configured SSL server certificate and the certificate store.
 */
class CertVerifier {

  private SslConnection.Target sslTarget;
  private ConnectionHandle connectionHandle;
  private CertStore certStore;
  private String serverCert;

  public CertVerifier(SslConnection.Target sslTarget, FileWriteJob connInfo) throws ActionException {

    this.sslTarget = sslTarget;
    this.connectionHandle = connInfo.getConnectionHandle();
    this.certStore = connInfo.getCertStore();
    this.serverCert = StringUtils.coalesce(connInfo.getProperty("SSLServerCert"), connInfo.getProperty("SSLCert"));
  }

  /**
   * action works as an in/out flag. The server-certificate check runs only while the store is
   * enabled and action[0] is still false, and an ActionException from it leaves the flag
   * unchanged. The store's validate runs every time.
   */
  public void verifyCertificate(byte[] cert, String subject, String issuer, String message, boolean[] action) {

    if (!this.certStore.isDisabled() && !action[0]) {
      try {
        action[0] = CertChecker.verifyServerCert(this.serverCert, this.connectionHandle, message, cert, false);
      } catch (ActionException ignore) {
      }
    }

    this.certStore.validate(this.connectionHandle, cert, this.sslTarget, action);
  }

}
