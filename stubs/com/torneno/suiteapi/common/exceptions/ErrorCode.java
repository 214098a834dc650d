// Stand-in for the host product's ErrorCode enum, which no registry serves; it holds the one code the fake uses.
package com.torneno.suiteapi.common.exceptions;

public enum ErrorCode {
  PAS_RESPONSE_STATUS_413
}
