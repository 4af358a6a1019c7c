package com.veldetia.eventlink.record;

/**
 * One entry of a parsed record tree: a key and a value of type T.
 */
public class TypeBase<T> {

  /**
   * Both start null; the setters accept any value, null included.
   */
  private String key;
  private T value;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }

}
