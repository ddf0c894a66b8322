// Stand-in for the Helpshift SDK's InstallException: install credentials were refused.
package com.helpshift.exceptions;

public class InstallException extends Exception {
	public InstallException(String message) {
		super(message);
	}
}
