package nz.co.zenbevex.app.shared;

import nz.co.zenbevex.app.infrastructure.models.LoginInfo;

/**
 * Interface to be implemented by Controllers, which handles data storage
 * during login process
 * 
 */
public interface IController {
	/**
	 * Temporary data storage during login.
	 * 
	 * <p>
	 * The storage is used when multiple views are involved in the login
	 * process. In that case this storage is used among views to hold
	 * intermediate login data.
	 * </p>
	 * 
	 * @return intermediate login data.
	 */
	LoginInfo getLoginInfo();

	/**
	 * Temporary data storage during login.
	 * 
	 * @param info
	 *            intermediate login data.
	 */
	void setLoginInfo(LoginInfo info);

	/**
	 * Navigates to previous view.
	 * 
	 * 
	 */
	void onBackPressed();

	/**
	 * Checks if user's device was validated.
	 * 
	 * @return <code>true</code> if user's device was validated, otherwise
	 *         <code>false</code>.
	 */
	boolean isAuthorized();

}
