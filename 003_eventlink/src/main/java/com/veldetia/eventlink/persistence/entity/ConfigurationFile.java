/*
 * An embeddable configuration file that adds an editable flag, stored as a database boolean
 * character, and a file type, where a null stored type reads as OTHER. The public clone lets
 * Configuration.copy duplicate each file for a new configuration version.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * JPA embedded entity for representing configuration file.
 */
@Embeddable
public class ConfigurationFile extends File implements Cloneable {

  public enum FileType {
    XML_NODE_PARAMS, OTHER
  }

  @Column(
      name = "EDITABLE")
  private char editable;
  @Column(
      name = "FILETYPE")
  @Enumerated(EnumType.STRING)
  private FileType type;

  public ConfigurationFile() {
    super();
  }

  public ConfigurationFile(String fileName, String filePath, String oS, byte[] fileContent, String checksum, String exportPath,
                           boolean editable) {
    super(fileName, filePath, oS, fileContent, checksum, exportPath);
    this.editable = DbConstants.toBoolChar(editable);
  }

  public boolean isEditable() {
    return DbConstants.fromBoolChar(editable);
  }

  public void setEditable(boolean editable) {
    this.editable = DbConstants.toBoolChar(editable);
  }

  /**
   * Rows with no stored file type read as OTHER, so they are never chosen as the XML node params
   * file.
   */
  public FileType getType() {
    return type != null ? type : FileType.OTHER;
  }

  public void setType(FileType type) {
    this.type = type;
  }

  /**
   * Widened to public so Configuration can call it from outside the class hierarchy.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
