/*
 * Checked exception for a failed log upload, offering empty, message-only and message-plus-cause
 * constructors.
 */
package com.renvaro.business;

public class UploadLogFailedException extends Exception {

  private static final long serialVersionUID = -5254062397156474616L;

  public UploadLogFailedException() {
  }

  public UploadLogFailedException(String detailMessage) {
    super(detailMessage);
  }

  public UploadLogFailedException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
