/*
 * Keeps EDI document settings and forwards events to a listener. The typed setters write straight
 * into attributes, and resolveProperty maps named property reads and writes to attributes,
 * partnerAttributes, local fields or the base class. reset clears the document settings, the post
 * path and header flag, and sets a connection timeout of 60. The event methods forward to the
 * listener only when the object passed in was an EdiListener, and otherwise do nothing.
 */
package TelnoLin;

import java.util.Vector;

public class EdiPropertyHandler extends PropertyHandlerBase {
	private int sequenceCounter = 0;
	private int mode = 1;
	private EdiListener listener = null;
	private Vector errors = new Vector();
	private Vector warnings = new Vector();

	/**
	 * Settings for this side's documents; partnerAttributes, built from the same options, holds
	 * the partner-side requirements (encryption, signature, content type) and a copy of
	 * ContentIdWithBrackets.
	 */
	private EdiAttributes attributes = null;
	private EdiAttributes partnerAttributes = null;

	private HandleRef primaryHandle = null;
	private HandleRef secondaryHandle = null;
	private HandleRef tertiaryHandle = null;

	/**
	 * Only read or written through the UseSignerCert property, and left unchanged by reset.
	 */
	private boolean useSignerCert = true;
	/**
	 * Set through PostToFile from the property's path value; reset returns it to null.
	 */
	private String postFilePath = null;
	/**
	 * Read back as "True" or "False"; reset restores true.
	 */
	private boolean includeHeaders = true;


	/**
	 * The listener passed in is kept in this.listener only when it is an EdiListener.
	 */
	public EdiPropertyHandler(Object listener, Object options) {
		super(listener, options);
		attributes = new EdiAttributes(options);
		partnerAttributes = new EdiAttributes(options);
		try {
			// attributes must exist before this call, since reset calls attributes.reset(); an
			// OAuthException here is dropped, so construction does not fail on it.
			reset();
		} catch (OAuthException e) {
			// a failed reset is ignored
		}

		// With any other listener type the field stays null and every forwarding method below does
		// nothing.
		if (listener instanceof EdiListener) {
				this.listener = (EdiListener) listener;
		}

	}

	/**
	 * Each typed setter writes only to attributes; partnerAttributes is changed only through
	 * resolveProperty.
	 */
	public void setSenderId(String id) throws OAuthException {
		attributes.setSenderId(id);
	}
	public void setReceiverId(String id) throws OAuthException {
		attributes.setReceiverId(id);
	}
	public void setControlNumber(String num) {
		// Unlike the other setters, this one passes the value through ControlNumberFormat.format
		// before storing it and declares no OAuthException.
		attributes.setControlNumber(ControlNumberFormat.format(num));
	}
	public void setDocumentType(String type) throws OAuthException {
		attributes.setDocumentType(type);
	}
	public void setVersion(String version) throws OAuthException {
		attributes.setVersion(version);
	}
	public void setSenderQualifier(String qualifier) throws OAuthException {
		attributes.setSenderQualifier(qualifier);
	}
	public void setReceiverQualifier(String qualifier) throws OAuthException {
		attributes.setReceiverQualifier(qualifier);
	}
	public void setInterchangeDate(String date) throws OAuthException {
		attributes.setInterchangeDate(date);
	}
	public void setInterchangeTime(String time) throws OAuthException {
		attributes.setInterchangeTime(time);
	}
	public void setAgreementId(String id) throws OAuthException {
		attributes.setAgreementId(id);
	}
	public void setTestIndicator(String indicator) throws OAuthException {
		attributes.setTestIndicator(indicator);
	}
	public void setGroupControlNumber(String num) throws OAuthException {
		attributes.setGroupControlNumber(num);
	}
	public void setStandardVersion(String version) throws OAuthException {
		attributes.setStandardVersion(version);
	}
	public void setAcknowledgeRequested(boolean requested) throws OAuthException {
		attributes.setAcknowledgeRequested(requested);
	}
	public void setFunctionalCode(String code) throws OAuthException {
		attributes.setFunctionalCode(code);
	}
	public void setApplicationSender(String id) throws OAuthException {
		attributes.setApplicationSender(id);
	}
	public void setSignatureRequired(boolean required) throws OAuthException {
		attributes.setSignatureRequired(required);
	}
	public void setApplicationReceiver(String id) throws OAuthException {
		attributes.setApplicationReceiver(id);
	}
	public void setDelimiterSet(String set) throws OAuthException {
		attributes.setDelimiterSet(set);
	}
	public void setSegmentTerminator(String term) throws OAuthException {
		attributes.setSegmentTerminator(term);
	}
	public void setEncryptionEnabled(boolean enabled) throws OAuthException {
		attributes.setEncryptionEnabled(enabled);
	}
	public void setElementSeparator(String sep) throws OAuthException {
		attributes.setElementSeparator(sep);
	}
	public void setCompositeSeparator(String sep) throws OAuthException {
		attributes.setCompositeSeparator(sep);
	}
	public void setRepetitionSeparator(String sep) throws OAuthException {
		attributes.setRepetitionSeparator(sep);
	}
	public void setDocumentStatus(String status) throws OAuthException {
		attributes.setDocumentStatus(status);
	}
	public void setCompressed(boolean compressed) throws OAuthException {
		attributes.setCompressed(compressed);
	}

	public void setDocumentFormat(String format) throws OAuthException {
		attributes.setDocumentFormat(format);
	}
	public void setDocumentName(String name) throws OAuthException {
		attributes.setDocumentName(name);
	}
	public void setDocumentTitle(String title) throws OAuthException {
		attributes.setDocumentTitle(title);
	}
	public void setDocumentSubject(String subject) throws OAuthException {
		attributes.setDocumentSubject(subject);
	}
	public void setDocumentKeywords(String keywords) throws OAuthException {
		attributes.setDocumentKeywords(keywords);
	}
	public void setDocumentComments(String comments) throws OAuthException {
		attributes.setDocumentComments(comments);
	}
	public void setRetryCount(int count) throws OAuthException {
		attributes.setRetryCount(count);
	}
	public void setProcessCode(String code) throws OAuthException {
		attributes.setProcessCode(code);
	}
	public void setRoutingCode(String code) throws OAuthException {
		attributes.setRoutingCode(code);
	}
	public void setTimeout(String timeout) throws OAuthException {
		attributes.setTimeout(timeout);
	}
	public void setDocumentReference(String refNumber) throws OAuthException {
		attributes.setDocumentReference(refNumber);
	}
	public void setDeliveryConfirm(boolean confirm) throws OAuthException {
		attributes.setDeliveryConfirm(confirm);
	}
	public void setFileName(String fileName) throws OAuthException {
		attributes.setFileName(fileName);
	}
	public void setAttachmentName(String name) throws OAuthException {
		attributes.setAttachmentName(name);
	}
	public void setAttachmentType(String type) throws OAuthException {
		attributes.setAttachmentType(type);
	}

	@Override
	protected String resolveProperty(PropertyAccess property) throws OAuthException {
		if (property.hasName("MessageDigest") && property.isRead()) {
			// The digest bytes are turned into text with ByteConverter.bytesToString, the same
			// conversion used for RequestBody.
			byte[] hash = attributes.getMessageDigest();
			return ByteConverter.bytesToString(hash);
		} else if (property.hasName("PrependMessageWithCRLF")) {
			// The whole property, read or write, is handed to attributes, which returns the
			// result.
			return attributes.prependMessageWithCRLF(property);
		} else if (property.hasName("HTTPStatusLine") && property.isRead()) {
			return getHttpStatusLine();
		} else if (property.hasName("ContentIdWithBrackets")) {
			if (property.isRead()) {
				// Booleans become text through + "", giving lowercase "true" or "false".
				return attributes.isContentIdWithBrackets() + "";
			} else {
				// A write reaches both attribute sets, and a read reports only this side's value.
				attributes.setContentIdWithBrackets(property.getBooleanValue());
				partnerAttributes.setContentIdWithBrackets(property.getBooleanValue());
			}
		} else if (property.hasName("IncludePrologueAndDTD")) {
			if (property.isRead()) {
				return attributes.isIncludePrologueAndDTD() + "";
			} else {
				attributes.setIncludePrologueAndDTD(property.getBooleanValue());
			}
		} else if (property.hasName("FreeFormTextAttribute")) {
			if (property.isRead()) {
				// If the getter returns null, the read yields the text "null" through + "".
				return attributes.getFreeFormTextAttribute() + "";
			} else {
				attributes.setFreeFormTextAttribute(property.getValue());
			}
		} else if (property.hasName("RequestHeaders")) {
			if (property.isRead()) {
				// RequestHeaders and RequestBody are read-only, and a write to them is matched
				// here and ignored with "".
				return attributes.getRequestHeaders();
			}
		} else if (property.hasName("RequestBody")) {
			if (property.isRead()) {
				return ByteConverter.bytesToString(attributes.getRequestBody());
			}
		} else if (property.hasName("AuthScheme")) {
			if (property.isRead()) {
				// Only reads are served here; writes go to the base class.
				return getAuthScheme() + "";
			} else {
				return super.resolveProperty(property);
			}
		} else if (property.hasName("Password")) {
			if (property.isRead()) {
				return getPassword();
			} else {
				setPassword(property.getValue());
			}
		} else if (property.hasName("User")) {
			if (property.isRead()) {
				return getUser();
			} else {
				setUser(property.getValue());
			}
		} else if (property.hasName("ApplyBase64Encoding")) {
			if (property.isRead()) {
				return attributes.isApplyBase64Encoding() + "";
			} else {
				attributes.setApplyBase64Encoding(property.getBooleanValue());
			}
		} else if (property.hasName("GlobalProcessCode")) {
			if (property.isRead()) {
				return attributes.getGlobalProcessCode();
			} else {
				attributes.setGlobalProcessCode(property.getValue());
			}
		} else if (property.hasName("FromPartnerClassificationCode")) {
			if (property.isRead()) {
				return attributes.getFromPartnerClassificationCode();
			} else {
				attributes.setFromPartnerClassificationCode(property.getValue());
			}
		} else if (property.hasName("ToPartnerClassificationCode")) {
			if (property.isRead()) {
				return attributes.getToPartnerClassificationCode();
			} else {
				attributes.setToPartnerClassificationCode(property.getValue());
			}
		} else if (property.hasName("TimeToAcknowledgeAcceptance")) {
			if (property.isRead()) {
				return attributes.getTimeToAcknowledgeAcceptance();
			} else {
				attributes.setTimeToAcknowledgeAcceptance(property.getValue());
			}
		} else if (property.hasName("TimeToAcknowledgeReceipt")) {
			if (property.isRead()) {
				return attributes.getTimeToAcknowledgeReceipt();
			} else {
				attributes.setTimeToAcknowledgeReceipt(property.getValue());
			}
		} else if (property.hasName("TimeToPerform")) {
			if (property.isRead()) {
				return attributes.getTimeToPerform();
			} else {
				attributes.setTimeToPerform(property.getValue());
			}
		} else if (property.hasName("TransactionCode")) {
			if (property.isRead()) {
				return attributes.getTransactionCode();
			} else {
				attributes.setTransactionCode(property.getValue());
			}
		} else if (property.hasName("TransactionId")) {
			if (property.isRead()) {
				return attributes.getTransactionId();
			} else {
				attributes.setTransactionId(property.getValue());
			}
		} else if (property.hasName("AllowDifferentContentType")) {
			if (property.isRead()) {
				// AllowDifferentContentType, RequireEncryption and RequireSignature live only in
				// partnerAttributes.
				return partnerAttributes.isAllowDifferentContentType() + "";
			} else {
				partnerAttributes.setAllowDifferentContentType(property.getBooleanValue());
			}
		} else if (property.hasName("UseSignerCert")) {
			if (property.isRead()) {
				return useSignerCert + "";
			} else {
				useSignerCert = property.getBooleanValue();
			}
		} else if (property.hasName("RequireEncryption")) {
			if (property.isRead()) {
				return partnerAttributes.isRequireEncryption() + "";
			} else {
				partnerAttributes.setRequireEncryption(property.getBooleanValue());
			}
		} else if (property.hasName("RequireSignature")) {
			if (property.isRead()) {
				return partnerAttributes.isRequireSignature() + "";
			} else {
				partnerAttributes.setRequireSignature(property.getBooleanValue());
			}
		} else if (property.hasName("PostToFile")) {
			if (property.isRead()) {
				return postFilePath;
			} else {
				postFilePath = property.getPathValue();
			}
		} else if (property.hasName("IncludeHeaders")) {
			if (property.isRead()) {
				// Unlike the other boolean properties, this one reads back capitalized.
				return includeHeaders ? "True" : "False";
			} else {
				includeHeaders = property.getBooleanValue();
			}
		} else {
			// Any property not named above is handled by the base class.
			return super.resolveProperty(property);
		}

		return "";
	}

	@Override
	public void reset() throws OAuthException
	{
		attributes.reset();

		postFilePath = null;

		includeHeaders = true;


		setConnectionTimeout(60);
	}

	@Override
	public void onWarning(int level, String message) {
		if (this.listener != null) {
			this.listener.onWarning(level, message);
		}
	}

	@Override
	public void onError(int level, String message) {
		if (this.listener != null) {
			this.listener.onError(level, message);
		}
	}

	@Override
	public void onMissing(String name, boolean[] ok) {
		if (this.listener != null) {
			this.listener.onMissing(name, ok);
		}
	}

	@Override
	public void notifyDocument(String type, String name, String id, String value,
		String tablename, boolean reportProperties) {
		// Documents are also held back while the inherited delegate field is set.
		if (this.listener != null && this.delegate == null) {
			this.listener.onDocument(type, name, id, value, tablename, reportProperties);
		}
	}
	@Override
	public void notifyBinary(int status, long offset, int length, byte[] data) {
		if (this.listener != null) {
			this.listener.onBinary(status, offset, length, data);
		}
	}
	@Override
	public void notifyInfo(String info) {
		if (this.listener != null) {
			this.listener.onInfo(info);
		}
	}
	@Override
	public void notifyAttachment(byte[] data, String name, String type,
		String attachmentId, boolean[] fromCollection) {
		if (this.listener != null) {
			this.listener.onAttachment(data, name, type, attachmentId, fromCollection);
		}
	}
	@Override
	public void notifyStatus(int code, String message) {
		if (this.listener != null) {
			this.listener.onStatus(code, message);
		}
	}
}
