/*
 * Starts local HTTP services once for the class: S3Proxy over a filesystem folder, an STS service,
 * two SAML identity providers, a mock OAuth2 server and an AzureServices server. It then connects
 * the parquet JDBC driver to them through URL prefixes built in start. Each test appends
 * authentication settings to a prefix and then reads, writes or lists through query, rows and
 * listReadWriteDrop, comparing comma-joined rows with ROWS or checking the message that failure
 * returns. The services store their data in plain folders, so DuckDB writes the parquet files
 * straight into them and reads written files back. Tests that write a table drop it again, so the
 * top level of each folder holds only orders when another test lists it.
 */
package cdata.jdbc.parquet;

import TelnoLin.AzureServices;
import TelnoLin.FileServer;
import TelnoLin.SamlIdentityProvider;
import TelnoLin.StsService;
import no.nav.security.mock.oauth2.MockOAuth2Server;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * J13: s3:// on s3proxy (a file in [basedir]/bucket/ is an object) with keys, a credentials file,
 * STS roles, web identities and SAML sign-ins through the stand-ins; http(s):// on the file server
 * stand-in; abfss:// and sprestv1:// on the Azure stand-in (its folder's data/ and Documents/) with
 * keys, SAS, Azure AD tokens of mock-oauth2-server; and the settings that can't work.
 */
class CloudStorageTest {
	/**
	 * The same key and secret sign S3 requests and are also what the STS service accepts.
	 */
	static final String KEY = "AKIDEXAMPLE", SECRET = "s3cret";
	static final String ROLE = "arn:aws:iam::000000000000:role/reader", IDP = "arn:aws:iam::000000000000:saml-provider/idp";
	/**
	 * The expected rows of orders, with id and name joined by a comma as rows produces them.
	 */
	static final List<String> ROWS = List.of("1,apple", "2,pear");
	@TempDir
	static Path dir;
	static Path bucket;
	static S3Proxy s3;
	static StsService sts;
	/**
	 * idp's SAML response carries one role and principal pair; twoRoles carries two, which the
	 * driver can't choose between on its own.
	 */
	static SamlIdentityProvider idp, twoRoles;
	static MockOAuth2Server oauth;
	static AzureServices azure;
	static Path adls, library;
	/** Downloads go to a folder of the test's own, which no other run shares. */
	static String local;
	/**
	 * Connection URL prefixes that end in a semicolon, so further settings can be appended.
	 */
	static String base, abfss, sprest;
	/**
	 * Azure shared keys are base64, so the account key is encoded before it goes to the server and
	 * to the driver.
	 */
	static final String AZURE_KEY = Base64.getEncoder().encodeToString("account key".getBytes());

	@BeforeAll
	static void start() throws Exception {
		// Creates bucket/sub under s3 and keeps bucket; with the filesystem blob store rooted at
		// s3, the folder named bucket is the bucket.
		bucket = Files.createDirectories(dir.resolve("s3/bucket/sub")).getParent();
		Properties fs = new Properties();
		fs.setProperty("jclouds.filesystem.basedir", dir.resolve("s3").toString());
		// Port 0 is given here, and the real port is read back with getPort for the URLs.
		s3 = S3Proxy.builder().blobStore(ContextBuilder.newBuilder("filesystem").overrides(fs).build(BlobStoreContext.class).getBlobStore())
				.endpoint(URI.create("http://127.0.0.1:0")).awsAuthentication(AuthenticationType.AWS_V2_OR_V4, KEY, SECRET).build();
		s3.start();
		// The URLs below need the proxy's port, so this loop waits until the proxy reports
		// STARTED.
		while (!s3.getState().equals("STARTED"))
			Thread.sleep(10);
		sts = new StsService(0, KEY, SECRET);
		idp = new SamlIdentityProvider(0, "ann", "pw", ROLE + "," + IDP);
		twoRoles = new SamlIdentityProvider(0, "ann", "pw", ROLE + "," + IDP, IDP + "," + ROLE + "2");
		oauth = new MockOAuth2Server();
		oauth.start(InetAddress.getByName("127.0.0.1"), 0);
		// Puts orders.parquet at the top of the bucket and items.parquet in sub/, written straight
		// into the folder by DuckDB.
		duck("COPY (SELECT * FROM (VALUES (1, 'apple'), (2, 'pear')) t(id, name)) TO '" + bucket.resolve("orders.parquet") + "'");
		duck("COPY (SELECT 7 AS qty, 'bolt' AS part) TO '" + bucket.resolve("sub/items.parquet") + "'");
		local = "jdbc:parquet:TemporaryLocalFolder=" + dir.resolve("local") + ";";
		// Path-style addressing keeps the bucket name in the path, since the proxy is reached by
		// IP address; STS calls go to the local service.
		base = local + "URI=s3://bucket/;AWSRegion=us-east-1;StorageBaseURL=http://127.0.0.1:" + s3.getPort()
				+ ";UseVirtualHosting=false;STSEndpointOverride=http://127.0.0.1:" + sts.getPort() + ";";
		adls = Files.createDirectories(dir.resolve("azure/data"));
		library = Files.createDirectories(dir.resolve("azure/Documents"));
		// The Azure filesystem data and the Documents library each get their own copy of
		// orders.parquet.
		Files.copy(bucket.resolve("orders.parquet"), adls.resolve("orders.parquet"));
		Files.copy(bucket.resolve("orders.parquet"), library.resolve("orders.parquet"));
		azure = new AzureServices(dir.resolve("azure"), 0, "acct", AZURE_KEY, "u", "p");
		// The filesystem data of account acct is the folder data under azure.
		abfss = local + "URI=abfss://data@acct.dfs.core.windows.net/;StorageBaseURL=http://127.0.0.1:" + azure.getPort() + ";";
		sprest = local + "URI=sprestv1://Documents/;StorageBaseURL=http://127.0.0.1:" + azure.getPort() + "/sites/test;";
	}

	@AfterAll
	static void stop() throws Exception {
		s3.stop();
		sts.stop();
		idp.stop();
		twoRoles.stop();
		oauth.shutdown();
		azure.stop();
	}

	/**
	 * Each call uses a fresh in-memory DuckDB; COPY statements return null, and queries return
	 * their rows.
	 */
	static List<String> duck(String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection("jdbc:duckdb:")) {
			if (sql.startsWith("COPY")) {
				c.createStatement().execute(sql);
				return null;
			}
			return rows(c, sql);
		}
	}

	/** The rows of a query, their first two columns joined by a comma. */
	static List<String> rows(Connection c, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1) + (rs.getMetaData().getColumnCount() > 1 ? "," + rs.getString(2) : ""));
		}
		return rows;
	}

	/**
	 * Opens and closes one connection per call, so each query runs with the settings of its own
	 * URL.
	 */
	static List<String> query(String url, String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(url)) {
			return rows(c, sql);
		}
	}

	static String failure(String url) {
		// Runs the standard orders query and returns the message of the SQLException it must
		// throw, whether connecting or querying fails.
		return assertThrows(SQLException.class, () -> query(url, "SELECT id, name FROM orders ORDER BY id")).getMessage();
	}

	@Test
	void s3ListsReadsWritesAndDrops() throws Exception {
		String url = base + "AWSAccessKey=" + KEY + ";AWSSecretKey=" + SECRET;
		listReadWriteDrop(url, bucket);
		try (Connection c = DriverManager.getConnection(url)) {
			// Only orders.parquet is listed, with its size on disk: fresh has already been
			// dropped, and sub/ is not a file.
			assertEquals(List.of("orders.parquet," + Files.size(bucket.resolve("orders.parquet"))), listFiles(c));
		}
		// Pointing the URI at sub/ makes items its only table.
		assertEquals(List.of("7,bolt"), query(url.replace("s3://bucket/", "s3://bucket/sub/"), "SELECT qty, part FROM items"));
		assertEquals(List.of("items", "orders"), query(url + ";IncludeSubdirectories=true", "SELECT TableName FROM sys_tables ORDER BY TableName"));
		assertEquals(List.of("7,bolt"), query(url + ";IncludeSubdirectories=true", "SELECT qty, part FROM items"));
		// Depth 0 keeps the search to the top folder even with IncludeSubdirectories set.
		assertEquals(List.of("orders"), query(url + ";IncludeSubdirectories=true;DirectoryRetrievalDepth=0", "SELECT TableName FROM sys_tables"));
		// A URI that names one file gives a table named after that file.
		assertEquals(ROWS, query(url.replace("s3://bucket/", "s3://bucket/orders.parquet"), "SELECT id, name FROM orders ORDER BY id"));
	}

	static List<String> listFiles(Connection c) throws SQLException {
		List<String> files = new ArrayList<>();
		try (ResultSet rs = c.createStatement().executeQuery("EXEC ListFiles")) {
			while (rs.next())
				files.add(rs.getString("FileName") + "," + rs.getString("Size"));
		}
		return files;
	}

	@Test
	void credentialsFromAFileARoleAWebIdentityAndSamlSignIns() throws Exception {
		// The default profile's keys are wrong, so a read succeeds only through the s3 profile.
		Path credentials = Files.writeString(dir.resolve("credentials"), "[default]\naws_access_key_id = nobody\naws_secret_access_key = x\n"
				+ "[s3]\naws_access_key_id = " + KEY + "\naws_secret_access_key = " + SECRET + "\n");
		// %d takes the identity provider's port, so the same settings serve both idp and twoRoles.
		String okta = "AuthScheme=AwsOkta;SSOProperties='User=ann;Password=pw;SSOLoginURL=http://127.0.0.1:%d/app/aws/sso/saml'";
		String token = oauth.issueToken("default", "driver", "sts").serialize();
		// Each scheme in turn must get the same rows; the scheme string is the assertion message.
		for (String auth : new String[] { "AuthScheme=AWSCredentialsFile;AWSCredentialsFile=" + credentials + ";AWSCredentialsFileProfile=s3",
				"AWSAccessKey=" + KEY + ";AWSSecretKey=" + SECRET + ";AWSRoleARN=" + ROLE,
				"AuthScheme=AwsWebIdentity;AWSRoleARN=" + ROLE + ";AWSWebIdentityToken=" + token, String.format(okta, idp.getPort()),
				"AuthScheme=AwsADFS;User=ann;Password=pw;SSOLoginURL=http://127.0.0.1:" + idp.getPort(),
				"AuthScheme=AwsPingFederate;User=ann;Password=pw;SSOExchangeUrl=http://127.0.0.1:" + idp.getPort() + "/idp/startSSO.ping",
				"AuthScheme=Keycloak;AWSRoleARN=" + ROLE + ";OAuthClientId=driver;OAuthClientSecret=x;OAuthGrantType=CLIENT;OAuthAccessTokenURL="
						+ oauth.tokenEndpointUrl("default") })
			assertEquals(ROWS, query(base + auth, "SELECT id, name FROM orders ORDER BY id"), auth);
		// The response from twoRoles holds two pairs, so the connection fails when no pair is
		// chosen.
		assertEquals("Found more than one RoleARN/PrincipalARN pair in the SAML response. Please set AWSPrincipalARN and AWSRoleARN manually.",
				failure(base + String.format(okta, twoRoles.getPort())));
		// Setting the role and the principal picks one pair.
		assertEquals(ROWS, query(base + String.format(okta, twoRoles.getPort()) + ";AWSRoleARN=" + ROLE + ";AWSPrincipalARN=" + IDP,
				"SELECT id, name FROM orders ORDER BY id"));
		assertTrue(failure(base + String.format(okta, idp.getPort()).replace("Password=pw", "Password=wrong")).contains("Authentication failed"));
		// The role is assumed through a request signed with the secret, so a wrong secret fails at
		// that step.
		assertEquals("The request signature we calculated does not match the signature you provided.",
				failure(base + "AWSAccessKey=" + KEY + ";AWSSecretKey=wrong;AWSRoleARN=" + ROLE));
		// Replacing the token's last four characters breaks its signature.
		assertTrue(failure(base + "AuthScheme=AwsWebIdentity;AWSRoleARN=" + ROLE + ";AWSWebIdentityToken=" + token.substring(0, token.length() - 4) + "AAAA")
				.contains("signature is not valid"));
	}

	@Test
	void httpFilesAndSelfSignedHttps() throws Exception {
		Path www = Files.createDirectories(dir.resolve("www"));
		Files.copy(bucket.resolve("orders.parquet"), www.resolve("orders.parquet"));
		// The second server serves HTTPS with a certificate it makes itself.
		FileServer http = new FileServer(www, 0, false), https = new FileServer(www, 0, true);
		try {
			assertEquals(ROWS, query(local + "URI=http://127.0.0.1:" + http.getPort() + "/orders.parquet", "SELECT id, name FROM orders ORDER BY id"));
			String secure = local + "URI=https://127.0.0.1:" + https.getPort() + "/orders.parquet";
			// That certificate is not accepted by default.
			assertTrue(failure(secure).contains("The server certificate was not accepted"), failure(secure));
			Path pem = Files.writeString(dir.resolve("server.pem"), https.getCertificate());
			// Naming the server's PEM file in SSLServerCert gets the certificate accepted.
			assertEquals(ROWS, query(secure + ";SSLServerCert=" + pem, "SELECT id, name FROM orders ORDER BY id"));
		} finally {
			http.stop();
			https.stop();
		}
	}

	@Test
	void settingsThatCannotWorkFail() {
		String keys = "AWSAccessKey=" + KEY + ";AWSSecretKey=" + SECRET;
		// The bucket is taken out of the URI.
		assertEquals("The bucket name is required for connecting to storage.", failure(base.replace("s3://bucket/", "s3://") + keys));
		// base carries no credentials.
		assertEquals("An Access Key must be specified.", failure(base));
		// StorageBaseURL is given without a scheme.
		assertEquals("StorageBaseURL must start with 'http://' or 'https://'. Examples: https://example.com, https://s3.dualstack.us-east-1.amazonaws.com",
				failure(base.replace("http://127.0.0.1:" + s3.getPort(), "127.0.0.1:9000") + keys));
	}

	/** Lists, reads, writes (DuckDB reads it) and drops a table of a URI. */
	static void listReadWriteDrop(String url, Path folder) throws SQLException {
		try (Connection c = DriverManager.getConnection(url)) {
			// Only orders.parquet sits at the top of the folder.
			assertEquals(List.of("orders"), rows(c, "SELECT TableName FROM sys_tables"));
			assertEquals(ROWS, rows(c, "SELECT id, name FROM orders ORDER BY id"));
			c.createStatement().executeUpdate("CREATE TABLE fresh (code VARCHAR(10), qty INTEGER)");
			c.createStatement().executeUpdate("INSERT INTO fresh (code, qty) VALUES ('a', 1)");
			c.createStatement().executeUpdate("INSERT INTO fresh (code, qty) VALUES ('b', 2)");
			// DuckDB reads the file from the folder behind the service, which shows the inserts
			// reached storage.
			assertEquals(List.of("a,1", "b,2"), duck("SELECT * FROM '" + folder.resolve("fresh.parquet") + "' ORDER BY code"));
			c.createStatement().executeUpdate("DROP TABLE fresh");
			// DROP TABLE deletes the file.
			assertFalse(Files.exists(folder.resolve("fresh.parquet")));
		}
	}

	/** An INSERT that makes a new file; with InsertMode=Overwrite only the new row stays. */
	@Test
	void insertIntoANewRemoteTable() throws Exception {
		// The same checks run on S3 and on the Azure filesystem.
		for (String url : new String[] { base + "AWSAccessKey=" + KEY + ";AWSSecretKey=" + SECRET, abfss + "AzureAccessKey=" + AZURE_KEY })
			try (Connection c = DriverManager.getConnection(url); Connection overwrite = DriverManager.getConnection(url + ";InsertMode=Overwrite")) {
				// The table made doesn't exist yet; the INSERT creates its file and counts 1 row.
				assertEquals(1, c.createStatement().executeUpdate("INSERT INTO made (a, b) VALUES (7, 'x')"), url);
				assertEquals(List.of("7,x"), rows(c, "SELECT a, b FROM made"), url);
				// In Overwrite mode the insert replaces the file's rows, so c, reading again, sees
				// only the row with 8.
				overwrite.createStatement().executeUpdate("INSERT INTO made (a, b) VALUES (8, 'y')");
				assertEquals(List.of("8,y"), rows(c, "SELECT a, b FROM made"), url);
				// Dropped so that the folder again holds only orders for the other tests.
				c.createStatement().executeUpdate("DROP TABLE made");
			}
	}

	@Test
	void azureDataLakeWithKeysSasAndAzureAd() throws Exception {
		listReadWriteDrop(abfss + "AzureAccessKey=" + AZURE_KEY, adls);
		// A key other than the server's fails the signature check.
		assertEquals("Server failed to authenticate the request. Make sure the value of Authorization header is formed correctly including the signature.",
				failure(abfss + "AzureAccessKey=" + Base64.getEncoder().encodeToString("wrong".getBytes())));
		// The SAS grants only read and list, with an expiry far ahead.
		String readOnly = abfss + "AzureSharedAccessSignature=sv=2022-11-02&sp=rl&se=2099-01-01T00:00:00Z&sig=x";
		assertEquals(ROWS, query(readOnly, "SELECT id, name FROM orders ORDER BY id"));
		// Writing needs a permission the SAS does not grant.
		assertEquals("This request is not authorized to perform this operation using this permission.",
				assertThrows(SQLException.class, () -> query(readOnly, "INSERT INTO orders (id, name) VALUES (3, 'fig')")).getMessage());
		// The expiry is moved into the past.
		assertEquals("Signature not valid in the specified time frame.", failure(readOnly.replace("2099", "2000")));
		// The service principal gets its token from the mock OAuth2 server, given as ADFSServer.
		String principal = abfss + "AuthScheme=AzureServicePrincipal;OAuthClientId=c;OAuthClientSecret=s;ADFSServer=http://127.0.0.1:" + oauth.baseUrl().port();
		assertEquals(ROWS, query(principal + ";AzureTenant=t", "SELECT id, name FROM orders ORDER BY id"));
		// The same settings fail without AzureTenant.
		assertEquals("When connecting with AzureServicePrincipal Authentication, the AzureTenant must be specified!", failure(principal));
		String token = oauth.issueToken("default", "c", "x").serialize();
		// A token whose last characters are replaced fails its signature check.
		assertTrue(failure(abfss + "AuthScheme=AzureAD;OAuthAccessToken=" + token.substring(0, token.length() - 4) + "AAAA").contains("signature is not valid"));
	}

	@Test
	void sharePointRestWithUserOrAzureAd() throws Exception {
		// Basic sign-in with the server's user and password, on the Documents library.
		listReadWriteDrop(sprest + "AuthScheme=Basic;User=u;Password=p", library);
		String token = oauth.issueToken("default", "c", "x").serialize();
		// An unaltered token from the OAuth2 server is accepted.
		assertEquals(ROWS, query(sprest + "AuthScheme=AzureAD;OAuthAccessToken=" + token, "SELECT id, name FROM orders ORDER BY id"));
		// The password is left out.
		assertEquals("User and Password are required to connect to SharePoint.", failure(sprest + "AuthScheme=Basic;User=u"));
		assertTrue(failure(sprest + "AuthScheme=Basic;User=u;Password=wrong").startsWith("Access denied."));
	}

	@Test
	void azureAndSharePointUrisThatCannotWork() {
		// abfss is given with no filesystem name.
		assertEquals("Please specify the filesystem for the URI (e.g. abfss://myfilesystem/myuri)", failure("jdbc:parquet:URI=abfss://"));
		assertEquals("StorageBaseURL must start with 'http://' or 'https://'. Examples: https://subdomain.sharepoint.com",
				failure("jdbc:parquet:URI=spgraph://Documents/;SharepointUrl=contoso.sharepoint.com"));
		// The sp scheme is refused as not available.
		assertTrue(failure("jdbc:parquet:URI=sp://Documents/").contains("not available"), failure("jdbc:parquet:URI=sp://Documents/"));
	}
}
