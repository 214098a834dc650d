// Stand-in for the host product's runtime exception, which no registry serves.
package com.torneno.suiteapi.common.exceptions;

import java.util.Arrays;

public class AppianRuntimeException extends RuntimeException {

  private final ErrorCode errorCode;

  public AppianRuntimeException(ErrorCode errorCode, Object... args) {
    super(errorCode + " " + Arrays.toString(args));
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
