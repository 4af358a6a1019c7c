/*
 * Stores the header line that a subclass sets and that getTitle hands back as it is.
 */
package com.veldetia.eventlink.core.tools.common;

public abstract class AbstractBrowser implements Browser {

  protected String title;

  @Override
  public String getTitle() {
    return title;
  }

}
