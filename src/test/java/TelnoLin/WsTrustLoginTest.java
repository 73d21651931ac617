/*
 * Starts one AzureServices server for the class and asks WsTrustLogin.requestSamlToken for a SAML
 * assertion through a ColumnRecord of settings. The same helper covers the two accepted WS-Trust
 * actions, a wrong password and an unknown action, so the test can check both the SAML text and
 * the ActionException messages.
 */
package TelnoLin;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/** The SAML assertion of a WS-Trust STS (the stand-in's) in both protocol versions, and its fault. */
class WsTrustLoginTest {
	@TempDir
	static Path dir;
	static AzureServices sts;

	@BeforeAll
	static void start() throws Exception {
		// The helper sends the user given here; password "pw" signs in and "no" does not.
		sts = new AzureServices(dir, 0, "acct", "a2V5", "ann@contoso.com", "pw");
	}

	/**
	 * The server is shared by the class, so it is stopped once after all tests.
	 */
	@AfterAll
	static void stop() {
		sts.stop();
	}

	static String assertion(String action, String password) throws ActionException {
		ColumnRecord record = new ColumnRecord();
		// The URL uses the port the server reports, since the server was created with 0.
		record.set("wstrust_stsurl", "http://127.0.0.1:" + sts.getPort() + "/adfs/services/trust/13/usernamemixed");
		record.set("wstrust_action", action);
		record.set("wstrust_issuer", "urn:federation:MicrosoftOnline");
		record.set("user", "ann@contoso.com");
		record.set("password", password);
		return WsTrustLogin.requestSamlToken(record, record, new Connection(new Properties()));
	}

	@Test
	void assertionOfBothVersionsAndTheFault() throws Exception {
		for (String action : new String[] { "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue",
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue" }) {
			String saml = assertion(action, "pw");
			// The assertion must begin with the saml:Assertion element itself and carry the user
			// as its name identifier and the issuer setting as its audience.
			assertTrue(saml.startsWith("<saml:Assertion") && saml.contains("<saml:NameIdentifier>ann@contoso.com</saml:NameIdentifier>")
					&& saml.contains("<saml:Audience>urn:federation:MicrosoftOnline</saml:Audience>"), saml);
		}
		ActionException fault = assertThrows(ActionException.class, () -> assertion("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue", "no"));
		// The message puts the fault's code text in brackets, followed by its reason.
		assertEquals("[ID3242: The security token could not be authenticated or authorized.] The user name or password is incorrect.", fault.getMessage());
		// An action other than these two is refused, with its value quoted in the message.
		assertEquals("Unknown ws-trust action 'urn:other'", assertThrows(ActionException.class, () -> assertion("urn:other", "pw")).getMessage());
	}
}
