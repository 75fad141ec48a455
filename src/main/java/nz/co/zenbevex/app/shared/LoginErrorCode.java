/*
 * Lists the kinds of login failure as plain constants carrying no data.
 */
package nz.co.zenbevex.app.shared;

/**
 * Enumeration of possible login errors.
 * 
 */
public enum LoginErrorCode {

	WRONG_CREDENTIAL_1,

	WRONG_CREDENTIAL_2,

	PIN_ATTEMPTS_MAX,

	DEVICE_NOT_FOR_USER,

	USER_ID_DISABLED,

	USER_ID_ATTEMPTS_MAX

}
