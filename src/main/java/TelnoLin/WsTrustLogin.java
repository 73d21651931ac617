/*
 * Obtains a SAML assertion for a user through WS-Trust in two stages. resolveFederation asks the
 * GetUserRealm service whether the user's domain is federated. If it is, it stores the STS
 * address, the SOAP action taken from the metadata exchange document and the issuer under the
 * wstrust_ keys of result. requestSamlToken reads those keys back from settings, builds a username
 * and password SOAP envelope for that action, posts it and returns the Assertion element as XML.
 * Every HTTP call goes through sendWithRetry, and parseFault turns SOAP faults in answers into
 * ActionException.
 */
package TelnoLin;

import java.util.UUID;

/**
 * Contains methods to process ws-trust SAML token request.
 */
public class WsTrustLogin {

    /**
     * Returns true and fills result only when RealmInfo has a true Success attribute,
     * NameSpaceType is Federated and IsFederatedNS is true; otherwise result is left untouched.
     * source must be a Connection, since its context builds the request settings.
     */
    public static boolean resolveFederation(ColumnRecord settings, ColumnRecord result, PropertySource source) throws ActionException {
        boolean federated = false;

        String user = settings.getValue("user");
        String body = "login=" + StringUtils.urlEncode(user) + "&xml=1";

        HttpRequestSettings requestSettings = new HttpRequestSettings(settings, ((Connection) source).getContext());
        requestSettings.setBaseUrl("https://login.microsoftonline.com/GetUserRealm.srf");
        requestSettings.setCharset("utf-8");
        requestSettings.setContentType("application/x-www-form-urlencoded");

        SignedRequest request = new SignedRequest(requestSettings);
        request.setPayload(body);

        String response = sendWithRetry("POST", request, source);

        XPathDocument xml = new XPathDocument(null);
        xml.load(response);
        xml.select("/RealmInfo");

        boolean success = false;
        int count = xml.attributeCount();
        // Success is an attribute of RealmInfo rather than a child element, so it is found by
        // scanning attribute names, with false as the default value.
        for (int i = 0; i < count; i++) {
            String name = xml.attributeName(i);
            if (StringUtils.isEqual(name, "Success") && StringUtils.toBoolean(xml.attributeValue(i), false)) {
                success = true;
                break;
            }
        }

        if (success) {
            xml.select("/RealmInfo/NameSpaceType");
            String namespaceType = xml.text();

            if (StringUtils.isEqual(namespaceType, "Federated")) {
                xml.select("/RealmInfo/IsFederatedNS");
                success = StringUtils.toBoolean(xml.text(), false);

                if (success) {
                    success = StringUtils.isEqual(namespaceType, "Federated");

                    if (success) {
                        xml.select("/RealmInfo/STSAuthURL");
                        String stsUrl = xml.text();

                        xml.select("/RealmInfo/MEXURL");
                        // Costs a second request. The action found there decides which envelope
                        // requestSamlToken builds later.
                        String mexDocument = getMexDocument(xml.text(), settings, source);
                        String action = findSoapActionForEndpoint(stsUrl, mexDocument);

                        xml.select("/RealmInfo/CloudInstanceIssuerUri");
                        String issuer = xml.text();

                        result.setValue("wstrust_stsurl", stsUrl);
                        result.setValue("wstrust_action", action);
                        result.setValue("wstrust_issuer", issuer);

                        federated = true;
                    }
                }
            }
        }

        return federated;
    }

    /**
     * Expects settings to carry the wstrust_ values stored by resolveFederation, and credentials
     * to carry user and password. An action other than the two supported ones yields no envelope
     * and raises an error that names the action.
     */
    public static String requestSamlToken(ColumnRecord settings, ColumnRecord credentials, PropertySource source) throws ActionException {
        String token = null;

        String stsUrl = settings.getValue("wstrust_stsurl");
        String action = settings.getValue("wstrust_action");
        String envelope = buildSoapEnvelope(settings, credentials);

        if (StringUtils.isEmpty(envelope)) {
            ErrorFactory.ErrorBuilder builder = new ErrorFactory.ErrorBuilder();

            throw ExceptionWrapper.create(builder.formatMessage("Unknown ws-trust action '{0}'", action).build());
        }

        token = postSoapToken(stsUrl, action, envelope, credentials, source);

        return token;
    }

    /**
     * A fault in the answer is thrown before any search for the assertion. The 2005/02 action
     * finds the token directly under RequestSecurityTokenResponse, and the 200512 action finds it
     * inside RequestSecurityTokenResponseCollection. Any other action returns null.
     */
    private static String postSoapToken(String stsUrl, String action, String envelope, ColumnRecord credentials, PropertySource source) throws ActionException {
        String assertion = null;

        HttpRequestSettings requestSettings = new HttpRequestSettings(credentials, ((Connection) source).getContext());
        requestSettings.setBaseUrl(stsUrl);
        requestSettings.setCharset("utf-8");
        requestSettings.setContentType("application/soap+xml");
        requestSettings.setEncodingSensitivePostData(true);
        requestSettings.setSensitiveUrlParams("o:Password");

        SignedRequest request = new SignedRequest(requestSettings);
        request.setPayload(envelope);

        String response = sendWithRetry("POST", request, source);
        ActionException fault = parseFault(response);
        if (fault != null) {
            throw fault;
        }

        XPathDocument xml = null;
        if (action.equals("http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue")) {
            xml = new XPathDocument(null);
            xml.load(response);
            xml.select("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion");
            assertion = xml.xml();
        }
        else if (action.equals("http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue")) {
            xml = new XPathDocument(null);
            xml.load(response);
            xml.select("/Envelope/Body/RequestSecurityTokenResponseCollection/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion");
            assertion = xml.xml();
        }

        return assertion;
    }

    /**
     * Plain GET of the metadata exchange URL from the realm answer, with retries; returns the raw
     * body.
     */
    private static String getMexDocument(String url, ColumnRecord settings, PropertySource source) throws ActionException {
        String document = null;

        HttpRequestSettings requestSettings = new HttpRequestSettings(settings, ((Connection) source).getContext());
        requestSettings.setBaseUrl(url);
        requestSettings.setCharset("utf-8");

        SignedRequest request = new SignedRequest(requestSettings);
        document = sendWithRetry("GET", request, source);

        return document;
    }

    /**
     * Maps the STS endpoint to its SOAP action. It counts the binding children of definitions and
     * the port children of service, with prefixes stripped. It then selects each port by XPath
     * position to find the one whose address location equals endpoint. The binding whose name
     * attribute equals that port's name supplies soapAction; with no such binding the result is
     * empty.
     */
    private static String findSoapActionForEndpoint(String endpoint, String mexDocument) throws ActionException {
        String portName = "";
        String soapAction = "";

        XPathDocument xml = new XPathDocument(null);
        int portCount = 0;
        int bindingCount = 0;

        xml.load(mexDocument);
        xml.select("/definitions");

        int childCount = xml.nodeCount();
        for (int i = 0; i < childCount; i++) {
            String childName = xml.childName(i);
            if (StringUtils.isEqual(stripNamespacePrefix(childName), "binding")) {
                bindingCount++;
            }
        }

        xml.select("/definitions/service");
        int serviceChildCount = xml.nodeCount();
        for (int i = 0; i < serviceChildCount; i++) {
            String childName = xml.childName(i);
            if (StringUtils.isEqual(stripNamespacePrefix(childName), "port")) {
                portCount++;
            }
        }

        // XPath positions are 1-based, and the first port is selected without an index. If no
        // location equals endpoint, the loop ends with portName taken from the last port tried.
        for (int i = 0; i < portCount; i++) {
            StringBuilder path = new StringBuilder();
            if (i == 0) {
                path.append("/definitions/service/port");
                xml.select(path.toString());
            }
            else {
                path.append("/definitions/service/port[").append(i + 1).append("]");
                xml.select(path.toString());
            }

            portName = findChildValue(xml, "name");
            path.append("/address");
            xml.select(path.toString());

            if (findChildValue(xml, "location").equals(endpoint)) {
                break;
            }
        }

        // Every binding is checked, so when several carry the same name the last one's soapAction
        // wins.
        for (int i = 0; i < bindingCount; i++) {
            StringBuilder path = new StringBuilder();
            if (i == 0) {
                path.append("/definitions/binding");
                xml.select(path.toString());
            }
            else {
                path.append("/definitions/binding[").append(i + 1).append("]");
                xml.select(path.toString());
            }

            if (portName.equals(findChildValue(xml, "name"))) {
                path.append("/operation/operation");
                xml.select(path.toString());
                soapAction = findChildValue(xml, "soapAction");
            }
        }

        return soapAction;
    }

    /**
     * Returns the creation and expiry stamps to the millisecond with no zone; the envelope
     * template appends the Z.
     */
    private static String[] buildTimestamps() {
        String[] timestamps = new String[2];

        DateTimeValue time = DateTimeValue.now();
        timestamps[0] = time.format("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // The expiry lies a short time after the creation stamp.
        time = time.advance(5);
        timestamps[1] = time.format("yyyy-MM-dd'T'HH:mm:ss.SSS");

        return timestamps;
    }

    /**
     * Fills one of two templates chosen by the action and returns null for any other action. User
     * and password are XML-escaped first. issuer goes into AppliesTo and stsUrl into the To
     * header.
     */
    private static String buildSoapEnvelope(ColumnRecord settings, ColumnRecord credentials) throws ActionException {
        String envelope = null;

        String action = settings.getValue("wstrust_action");
        String issuer = settings.getValue("wstrust_issuer");
        String stsUrl = settings.getValue("wstrust_stsurl");
        String user = StringUtils.escapeXml(credentials.getValue("user"));
        String password = StringUtils.escapeXml(credentials.getValue("password"));

        if (StringUtils.isEqual(action, "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue")) {
            // Arguments are positional: %1$ user, %2$ password, %3$ issuer, %4$ stsUrl.
            envelope =
                String.format("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                    + "  <s:Header>"
                    + "    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
                    + "    <a:ReplyTo>"
                    + "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>"
                    + "    </a:ReplyTo>"
                    + "    <a:To s:mustUnderstand=\"1\">%4$s</a:To>"
                    + "    <o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                    + "      <o:UsernameToken>"
                    + "        <o:Username>%1$s</o:Username>"
                    + "        <o:Password>%2$s</o:Password>"
                    + "      </o:UsernameToken>"
                    + "    </o:Security>"
                    + "  </s:Header>"
                    + "  <s:Body>"
                    + "    <t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
                    + "      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
                    + "        <a:EndpointReference>"
                    + "          <a:Address>%3$s</a:Address>"
                    + "        </a:EndpointReference>"
                    + "      </wsp:AppliesTo>"
                    + "      <t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
                    + "      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
                    + "      <t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType>"
                    + "    </t:RequestSecurityToken>"
                    + "  </s:Body></s:Envelope>",
                    user, password, issuer, stsUrl);
        }
        else if (StringUtils.isEqual(action, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue")) {
            // This form also carries a Timestamp and a fresh MessageID.
            String[] timestamps = buildTimestamps();
            String template;

            template =
            		"<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"\n"
                    + "    xmlns:a=\"http://www.w3.org/2005/08/addressing\"\n"
                    + "    xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n"
                    + "  <s:Header>\n"
                    + "    <a:Action s:mustUnderstand=\"1\">http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</a:Action>\n"
                    + "    <a:MessageID>urn:uuid:%5$s</a:MessageID>\n"
                    + "    <a:ReplyTo>\n"
                    + "      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>\n"
                    + "    </a:ReplyTo>\n"
                    + "    <a:To s:mustUnderstand=\"1\">%7$s</a:To>\n"
                    + "    <o:Security s:mustUnderstand=\"1\"\n"
                    + "        xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n"
                    + "      <u:Timestamp u:Id=\"_0\">\n"
                    + "        <u:Created>%1$sZ</u:Created>\n"
                    + "        <u:Expires>%2$sZ</u:Expires>\n"
                    + "      </u:Timestamp>\n"
                    + "      <o:UsernameToken u:Id=\"uuid-14bed392-2320-44ae-859d-fa4ec83df57a-1\">\n"
                    + "        <o:Username>%3$s</o:Username>\n"
                    + "        <o:Password\n"
                    + "            Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">%4$s</o:Password>\n"
                    + "      </o:UsernameToken>\n"
                    + "    </o:Security>\n"
                    + "  </s:Header>\n"
                    + "  <s:Body>\n"
                    + "    <t:RequestSecurityToken xmlns:t=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">\n"
                    + "      <t:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</t:RequestType>%8$s\n"
                    + "      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">\n"
                    + "        <a:EndpointReference>\n"
                    + "          <a:Address>%6$s</a:Address>\n"
                    + "        </a:EndpointReference>\n"
                    + "      </wsp:AppliesTo>\n"
                    + "    </t:RequestSecurityToken>\n"
                    + "  </s:Body>\n"
                    + "</s:Envelope>";

            // Positions: 1 and 2 are the timestamps, 3 user, 4 password, 5 a random UUID for
            // MessageID, 6 issuer, 7 stsUrl, and 8 an empty string placed right after RequestType.
            envelope = String.format(template, timestamps[0], timestamps[1], user, password, UUID.randomUUID().toString(), issuer, stsUrl, "");
        }

        return envelope;
    }

    /**
     * Drops everything up to the first colon, so wsdl:binding becomes binding, and a name without
     * a colon comes back unchanged.
     */
    private static String stripNamespacePrefix(String qualifiedName) {
        String name = qualifiedName;
        int colon = name.indexOf(':');

        if (colon > - 1) {
            name = name.substring(colon + 1);
        }

        return name;
    }

    /**
     * Reads an attribute of the current selection, not a child: the first attribute with that
     * name, or an empty string when there is none.
     */
    private static String findChildValue(XPathDocument xml, String name) {
        String value = "";
        int count = xml.attributeCount();

        for (int i = 0; i < count; i++) {
            String attributeName = xml.attributeName(i);
            if (StringUtils.isEqual(attributeName, name)) {
                value = xml.attributeValue(i);
                break;
            }
        }

        return value;
    }

    /**
     * Sends a request, retrying it a limited number of times on retryable errors.
     *
     * @param method HTTP method
     * @param request SignedRequest object
     * @param source PropertySource object
     * @return String server response
     * @throws ActionException
     */
    private static String sendWithRetry(String method, SignedRequest request,
        PropertySource source) throws ActionException {

        Exception failure = null;
        String response = null;

        // attempt counts every try, so with maxRetries 2 the request is sent at most three times.
        // Failures on attempts 1 and 2 may retry, and a failure on attempt 3 ends the loop.
        int attempt = 0;
        int delay = RetryPolicy.getDelay(source);
        int maxRetries = RetryPolicy.getMaxRetries(source);

        while (true) {
            // A new executor each time, so getLastResponse below belongs to the attempt that just
            // failed.
            HttpExecutor sender = new HttpExecutor();
            attempt += 1;

            try {
                response = sender.execute(request, method);
                break;
            }
            catch (Exception e) {
                // Once retries are used up, the failure is kept without reading any response body,
                // so response is still null.
                if (attempt > maxRetries) {
                    failure = e;
                    break;
                }

                ActionException retryable = ExceptionWrapper.getRetryable(e);
                if (retryable != null) {
                    // A positive delay taken from the error replaces the configured one for this
                    // wait and for all later ones.
                    int retryDelay = ExceptionWrapper.getRetryDelay(retryable);
                    if (retryDelay > 0) {
                        delay = retryDelay;
                    }

                    if (source.getLogger() != null) {
                        String message = "Retrying the request attempt number [{0}] after finding error: ";
                        source.getLogger().log(1, ErrorCodes.GENERAL, Messages.format(message + "{1}",
                            Integer.valueOf(attempt), StringUtils.describe(retryable)));
                    }

                    try {
                        Thread.sleep(delay);
                    }
                    catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                // A non-retryable error keeps the failed answer's body so that a SOAP fault in it
                // can be reported.
                response = sender.getLastResponse();
                failure = e;
                break;
            }
        }

        // A SOAP fault in the failed answer is raised as the fault; ActionExceptions are rethrown
        // as they are, and any other exception is wrapped.
        if (failure != null) {
            ActionException fault = StringUtils.isEmpty(response) ? null : parseFault(response);
            if (fault != null) {
                throw fault;
            }
            if (failure instanceof ActionException) {
                throw (ActionException) failure;
            }
            throw ExceptionWrapper.wrap(failure);
        }

        return response;
    }

    /**
     * Returns null when the text has no /Envelope/Body/Fault. Otherwise it returns an exception
     * whose message is [reason], or [reason] followed by the detail when internalerror text is
     * present.
     */
    private static ActionException parseFault(String response) throws ActionException {
        ActionException fault = null;
        String reason = null;

        XPathDocument xml = new XPathDocument(null);
        xml.setLenient(true);
        xml.load(response);

        boolean found = xml.hasPath("/Envelope/Body/Fault");
        if (found) {
            found = xml.hasPath("/Envelope/Body/Fault/Reason/Text");
            if (found) {
                xml.select("/Envelope/Body/Fault/Reason/Text");
                reason = xml.text();
            }

            // The reason falls back to the fault's Subcode value and then to CoreException. A
            // fault holding only a Subcode value X and no detail gives the message [X].
            if (StringUtils.isEmpty(reason)
                && xml.hasPath(
                    "/Envelope/Body/Fault/Code/Subcode/Value")) {
                xml.select(
                    "/Envelope/Body/Fault/Code/Subcode/Value");
                reason = xml.text();
            }

            if (StringUtils.isEmpty(reason)) {
                reason = "CoreException";
            }

            String detail;
            found = xml.hasPath(
                "/Envelope/Body/Fault/Detail/error/internalerror/text");
            if (found) {
                xml.select(
                    "/Envelope/Body/Fault/Detail/error/internalerror/text");
                detail = xml.text();
            }
            else {
                detail = null;
            }

            if (StringUtils.isEmpty(detail)) {
                ErrorFactory.ErrorBuilder builder = new ErrorFactory.ErrorBuilder();
                fault = ExceptionWrapper.create(builder.formatMessage("[{0}]", reason).build());
            }
            else {
                ErrorFactory.ErrorBuilder builder = new ErrorFactory.ErrorBuilder();
                fault = ExceptionWrapper.create(builder.formatMessage("[{0}] {1}", reason, detail).build());
            }
        }

        return fault;
    }

}
