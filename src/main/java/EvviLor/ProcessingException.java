package EvviLor;

import TelnoLin.ActionException;

/**
 * The ActionException of a formatter or configuration handler, under the name its callers use.
 */
public class ProcessingException extends ActionException {

	public ProcessingException(String code, String message) {
		super(code, message);
	}
}
