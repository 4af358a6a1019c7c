/*
 * Template for printing a list as a table: output() prints a blank line and the subclass's title,
 * then one line per item in list order.
 */
package com.veldetia.eventlink.core.tools.common;

import java.util.List;

public abstract class LineOutputter<T> {

  private List<T> list;

  public LineOutputter(List<T> list) {
    this.list = list;
  }

  public void output() {
    outputTitle();
    outputLines();
  }

  private void outputTitle() {
    Console.outputnl();
    Console.outputnl(getTitle());
  }

  private void outputLines() {
    // A null list prints only the blank line and the title.
    if (list != null) {
      for (T item : list) {
        Console.outputnl(getLine(item));
      }
    }
  }

  protected abstract String getTitle();

  protected abstract String getLine(T item);

  /**
   * Null values become empty strings, so missing fields print as blanks.
   */
  protected Object[] getLineArgs(String... vals) {
    Object[] args = new Object[vals.length];
    int i = 0;
    for (String val : vals) {
      args[i++] = val == null ? "" : val;
    }
    return args;
  }

}
