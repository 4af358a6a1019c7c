/*
 * Unchecked exception that the application installer throws when the requested application version
 * already exists and replacement was not asked for.
 */
package com.veldetia.eventlink.core.tools.dblib;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ELRuntimeException;

/**
 * Exception thrown from DBApplicationInstaller.
 */
public class AlreadyInstalledException extends ELRuntimeException {

  private static final long serialVersionUID = 1000L;

  public AlreadyInstalledException(ELMessage msg) {
    super(msg);
  }

}
