/*
 * An IOException subtype that timeline sources throw from authenticate when they lack the access
 * needed to read or persist a timeline.
 */
package com.soldezo.timestamper.core;

import java.io.IOException;

public class AuthenticationException extends IOException {

  public AuthenticationException() {}
  public AuthenticationException(String message) { super(message); }
  public AuthenticationException(Throwable cause) { super(cause); }
  public AuthenticationException(String message, Throwable cause) {
    super(message, cause);
  }
}
