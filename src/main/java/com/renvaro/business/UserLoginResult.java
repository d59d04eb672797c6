/*
 * Outcome of a login attempt. A success result holds the user, password, pass token and display
 * name. A failure result holds an error, a client-validation result, or nothing, and the two
 * classification methods sort failures by those fields.
 */
package com.renvaro.business;

import com.renvaro.services.clientmanagement.ClientValidationResult;
import com.renvaro.services.identity.NonRetryableAuthException;
import com.renvaro.services.identity.User;

public class UserLoginResult {

  protected boolean success;

  private User user;
  private String password;
  private String passToken;
  private Throwable error;
  private ClientValidationResult clientValidationError;
  private String displayName;

  /**
   * This failure has neither an error nor a validation result, so both classification methods
   * return false for it.
   */
  public static UserLoginResult createFailureResult() {
    return new UserLoginResult(false);
  }


  public UserLoginResult(Throwable error) {
    this.success = false;
    this.error = error;
  }

  protected UserLoginResult(boolean success) {
    this.success = success;
  }

  public UserLoginResult(ClientValidationResult clientValidationError) {
    this.success = false;
    this.clientValidationError = clientValidationError;
  }


  /**
   * The user must not be null, because its display name is copied here.
   */
  public UserLoginResult(User user, String password, String passToken) {
    this.success = true;
    this.user = user;
    this.password = password;
    this.passToken = passToken;
    this.displayName = user.getDisplayName();
  }

  public boolean isSuccess() {
    return success;
  }

  public Throwable getError() {
    return error;
  }

  public ClientValidationResult getClientValidationResult() {
    return clientValidationError;
  }

  /**
   * Valid only on results built with a User; failure results have none.
   */
  public String getUserName() {
    return user.getUserName();
  }

  public String getPassToken() {
    return passToken;
  }

  public String getPassword() {
    return password;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * For example, a result built from a NonRetryableAuthException returns true, while one built
   * from any other error, or from a validation result, returns false.
   */
  public boolean isNonRetryableCredentialFailure() {
    // should be based off of an exception which indicates that
    // Auth Failed, but nothing to do with the service/network availability etc.
    // This may need better defining so that we correctly identify Auth Failures & all other failures.

    return !this.isSuccess()
        && this.clientValidationError == null
        && this.error instanceof NonRetryableAuthException;
  }

  /**
   * Returns true only for a failure whose validation result reports that validation did not
   * succeed; a validation result reporting success gives false.
   */
  public boolean isClientValidationFailure() {
    return !this.isSuccess()
        && this.clientValidationError != null
        && !this.clientValidationError.isValidationSucceeded();
  }
}
