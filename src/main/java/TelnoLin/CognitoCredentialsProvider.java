/*
 * Signs a Cognito user in to a user pool, either with the password or with the SRP password
 * verifier, and trades the ID token it returns for AWS credentials from an identity pool. fetch
 * drives the exchange as a series of JSON POSTs built by call, and stores the four credential
 * values that the getters return. The SRP math lives in passwordKey and its byte helpers pad,
 * concat, sha256 and mac.
 */
package TelnoLin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * AWS credentials of a Cognito user (AwsCognitoBasic: the password sent; AwsCognitoSrp: the SRP
 * password verifier): the user pool AWSUserPoolId signs User in through its app client
 * AWSUserPoolClientAppId (and AWSUserPoolClientAppSecret), and the identity pool
 * AWSIdentityPoolId gives the credentials of the ID token. The region is AWSCognitoRegion, else
 * AWSRegion's; the expiration is a Unix time.
 */
class CognitoCredentialsProvider {

    /**
     * The 3072-bit group of RFC 5054 (RFC 3526), generator 2.
     */
    private static final BigInteger N = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F2411"
            + "7C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D"
            + "670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497C"
            + "EA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7"
            + "ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0"
            + "BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF", 16);

    private static final BigInteger G = BigInteger.valueOf(2);

    /**
     * Holds the connection properties that every setting is read from; its config must be a
     * Connection, because call takes the HTTP context from it.
     */
    private final PropertySet props;

    /**
     * All four credential fields stay null until fetch completes; a failed fetch leaves them as
     * they were.
     */
    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    private String expiration;

    CognitoCredentialsProvider(PropertySet props) {
        this.props = props;
    }

    /**
     * Returns a property that must be set; a missing or empty value becomes a configuration error
     * that names the property and the current AuthScheme.
     */
    private String property(String name) throws ActionException {
        String value = props.getProperty(name);
        if (StringUtils.isEmpty(value))
            throw CredentialException.createConfigError(name + " is required with AuthScheme " + props.getProperty("AuthScheme") + ".");
        return value;
    }

    /**
     * The region falls back from AWSCognitoRegion to AWSRegion to us-east-1 and is then normalized
     * by RegionUtils.
     */
    private String region() {
        return RegionUtils.toRegionCode(StringUtils.defaultIfEmpty(props.getProperty("AWSCognitoRegion"),
                StringUtils.defaultIfEmpty(props.getProperty("AWSRegion"), "us-east-1")));
    }

    private JSONObject call(String service, String target, JSONObject body) throws ActionException {
        HttpRequestSettings settings = new HttpRequestSettings(Records.newRecord(), ((Connection) props.getConfig()).getContext());
        settings.setBaseUrl("https://" + service + "." + RegionUtils.stsSuffix(region()) + "/");
        settings.setContentType("application/x-amz-json-1.1");
        settings.setAccept("application/json");
        settings.addErrorMessagePath("/json/message");
        SignedRequest request = new SignedRequest(settings);
        request.addHeader("X-Amz-Target", target);
        request.setPayload(body.toString());
        return new JSONObject(new HttpExecutor().execute(request, "POST"));
    }

    /**
     * Every property is read up front, so a missing one fails before any request is sent. The
     * order of calls is sign-in to the user pool, then GetId, then GetCredentialsForIdentity.
     */
    public void fetch() throws ActionException {
        String user = property("User");
        String clientId = property("AWSUserPoolClientAppId");
        String poolId = property("AWSUserPoolId");
        JSONObject parameters = new JSONObject().put("USERNAME", user);
        String secret = props.getProperty("AWSUserPoolClientAppSecret");
        // The SECRET_HASH is the Base64 HMAC-SHA256 of the user name followed by the client id,
        // keyed with the app secret.
        if (!StringUtils.isEmpty(secret))
            parameters.put("SECRET_HASH", hmac(secret.getBytes(StandardCharsets.UTF_8), user + clientId));
        JSONObject answer;
        if (StringUtils.equalsIgnoreCase(props.getProperty("AuthScheme"), "AwsCognitoSrp")) {
            // The private value a is 1024 random bits, and the public value A = g^a mod N is sent
            // to the service in hex.
            BigInteger a = new BigInteger(1024, new SecureRandom());
            BigInteger bigA = G.modPow(a, N);
            // The auth parameters are a copy, so SRP_A does not end up in parameters, which are
            // reused below as the challenge responses.
            answer = call("cognito-idp", "AWSCognitoIdentityProviderService.InitiateAuth", new JSONObject().put("AuthFlow", "USER_SRP_AUTH")
                    .put("ClientId", clientId).put("AuthParameters", new JSONObject(parameters.toMap()).put("SRP_A", bigA.toString(16))));
            JSONObject challenge = answer.getJSONObject("ChallengeParameters");
            String srpUser = challenge.getString("USER_ID_FOR_SRP");
            // The timestamp is in US English and UTC: day name, month name, day of month without
            // padding, time, then year. The same text goes into the signed message and into
            // TIMESTAMP.
            String timestamp = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss 'UTC' yyyy", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC));
            // The pool name is the part of the pool id after the first underscore; for example, an
            // id ab_XYZ gives XYZ.
            byte[] key = passwordKey(poolId.substring(poolId.indexOf('_') + 1), srpUser, property("Password"), a, bigA,
                    new BigInteger(challenge.getString("SRP_B"), 16), new BigInteger(challenge.getString("SALT"), 16));
            byte[] block = Base64.getDecoder().decode(challenge.getString("SECRET_BLOCK"));
            String message = poolId.substring(poolId.indexOf('_') + 1) + srpUser;
            // The signed message is the pool name, then the SRP user id, then the decoded secret
            // block, then the timestamp bytes.
            byte[] signed = concat(concat(message.getBytes(StandardCharsets.UTF_8), block), timestamp.getBytes(StandardCharsets.UTF_8));
            parameters.put("USERNAME", srpUser).put("PASSWORD_CLAIM_SECRET_BLOCK", challenge.getString("SECRET_BLOCK")).put("TIMESTAMP", timestamp)
                    .put("PASSWORD_CLAIM_SIGNATURE", Base64.getEncoder().encodeToString(mac(key, signed)));
            // The hash is computed again because USERNAME is now the SRP user id, and the hash has
            // to be over the same name.
            if (!StringUtils.isEmpty(secret))
                parameters.put("SECRET_HASH", hmac(secret.getBytes(StandardCharsets.UTF_8), srpUser + clientId));
            answer = call("cognito-idp", "AWSCognitoIdentityProviderService.RespondToAuthChallenge", new JSONObject()
                    .put("ChallengeName", "PASSWORD_VERIFIER").put("ClientId", clientId).put("ChallengeResponses", parameters));
        } else {
            // In the password flow the password goes into the same parameters object, and the
            // first answer already holds the tokens.
            answer = call("cognito-idp", "AWSCognitoIdentityProviderService.InitiateAuth", new JSONObject().put("AuthFlow", "USER_PASSWORD_AUTH")
                    .put("ClientId", clientId).put("AuthParameters", parameters.put("PASSWORD", property("Password"))));
        }
        // Both identity calls use the same logins map, which keys the ID token by the user pool's
        // provider name (the idp host, a slash, then the pool id).
        JSONObject logins = new JSONObject().put("cognito-idp." + RegionUtils.stsSuffix(region()) + "/" + poolId,
                answer.getJSONObject("AuthenticationResult").getString("IdToken"));
        String identity = call("cognito-identity", "AWSCognitoIdentityService.GetId", new JSONObject().put("IdentityPoolId",
                property("AWSIdentityPoolId")).put("Logins", logins)).getString("IdentityId");
        JSONObject credentials = call("cognito-identity", "AWSCognitoIdentityService.GetCredentialsForIdentity",
                new JSONObject().put("IdentityId", identity).put("Logins", logins)).getJSONObject("Credentials");
        accessKeyId = credentials.getString("AccessKeyId");
        secretAccessKey = credentials.getString("SecretKey");
        sessionToken = credentials.getString("SessionToken");
        // The expiration is read as a long and kept as its decimal text.
        expiration = String.valueOf(credentials.getLong("Expiration"));
    }

    /**
     * The key of the password claim: HKDF of the SRP secret S = (B - k g^x)^(a + u x).
     */
    private static byte[] passwordKey(String pool, String user, String password, BigInteger a, BigInteger bigA, BigInteger bigB, BigInteger salt) {
        // k = SHA-256(pad(N) | pad(g)) and u = SHA-256(pad(A) | pad(B)), with each number as the
        // bytes pad gives.
        BigInteger k = new BigInteger(1, sha256(concat(pad(N), pad(G))));
        BigInteger u = new BigInteger(1, sha256(concat(pad(bigA), pad(bigB))));
        // x = SHA-256(pad(salt) | SHA-256(pool name, user, ":", password)).
        BigInteger x = new BigInteger(1, sha256(concat(pad(salt), sha256((pool + user + ":" + password).getBytes(StandardCharsets.UTF_8)))));
        // Reducing mod N after the subtraction brings B - k·g^x back into the range 0 to N-1
        // before it is raised to a + u·x.
        BigInteger s = bigB.subtract(k.multiply(G.modPow(x, N))).mod(N).modPow(a.add(u.multiply(x)), N);
        // This extract step uses pad(u) as the HMAC key over pad(S); the expand step then takes
        // one HMAC block over the label and a counter byte of 1 and keeps its first 16 bytes.
        byte[] prk = mac(pad(u), pad(s));
        return java.util.Arrays.copyOf(mac(prk, concat("Caldera Derived Key".getBytes(StandardCharsets.UTF_8), new byte[] { 1 })), 16);
    }

    /**
     * The bytes of a positive number, with a leading zero when its top bit is set.
     */
    private static byte[] pad(BigInteger n) {
        String hex = n.toString(16);
        // Some examples: 0x5 gives 05, 0xff gives 00 ff, and 0x1ff gives 01 ff. An odd-length hex
        // string already gets a 0 high nibble, so it needs no extra byte.
        hex = hex.length() % 2 == 1 ? "0" + hex : "89abcdefABCDEF".indexOf(hex.charAt(0)) >= 0 ? "00" + hex : hex;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] sha256(byte[] data) {
        return StringUtils.digest("SHA-256", data);
    }

    /**
     * HMAC-SHA256 of data keyed with key; a failure from the JCA is rethrown as an unchecked
     * IllegalStateException.
     */
    private static byte[] mac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Base64 HMAC-SHA256 of the text's UTF-8 bytes.
     */
    private static String hmac(byte[] key, String data) {
        return Base64.getEncoder().encodeToString(mac(key, data.getBytes(StandardCharsets.UTF_8)));
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
