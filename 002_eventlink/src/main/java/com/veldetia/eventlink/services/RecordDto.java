package com.veldetia.eventlink.services;

import java.util.ArrayList;
import java.util.List;

/**
 * A line imported from a rejected balance file.
 * 
 * <p>
 * Structure differs from the typical DTO pattern, as imported line doesn't
 * correspond to any EL entity. It can't be implemented with other existing
 * methods and the structure varies depending on a file type.
 * 
 */
public class RecordDto {

	/** Index of record in the file */
	private int index = -1;

	/**
	 * These default to empty strings rather than null, so toString prints blanks for unset values.
	 */
	private String rejectedReason = "";

	private String originalFilename = "";

	/**
	 * Metadata extracted from other entities via task id.
	 */
	private List<RecordFieldDto> metadata = new ArrayList<RecordFieldDto>();

	/**
	 * Content of the fields. The value of a {@link RecordFieldDto} can be either
	 * a string or a collection fields. In latter case, it's a sub-record.
	 */
	private List<RecordFieldDto> fields = new ArrayList<RecordFieldDto>();

	/**
	 * Stays -1 until setIndex is called.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getRejectedReason() {
		return rejectedReason;
	}

	public void setRejectedReason(String reason) {
		this.rejectedReason = reason;
	}

	public String getOriginalFilename() {
		return originalFilename;
	}

	public void setOriginalFilename(String filename) {
		this.originalFilename = filename;
	}

	/**
	 * Returns the live list, so changes made by the caller change this record.
	 */
	public List<RecordFieldDto> getMetadata() {
		return metadata;
	}

	public void addMetadata(String key, Object value) {
		this.metadata.add(new RecordFieldDto(key, value));
	}
	
	public List<RecordFieldDto> getFields() {
		return this.fields;
	}
	
	public void addField(String key, Object value) {
		this.fields.add(new RecordFieldDto(key, value));
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("{\n");
		appendTo(s, "index: " + index + "\n", 2);
		appendTo(s, "rejectedReason: " + rejectedReason + "\n", 2);
		appendTo(s, "originalFilename: " + originalFilename + "\n", 2);
		appendTo(s, "metadata:\n", 2);
		appendTo(s, metadata, 2);
		appendTo(s, "fields:\n", 2);
		appendTo(s, fields, 2);
	s.append("}\n");
		return s.toString();
	}
	
	/**
	 * Each field value must be either a String or a nested List of RecordFieldDto. Any other type
	 * throws ClassCastException, and a null value is passed down and fails when iterated. Nested
	 * levels are indented two more spaces each.
	 */
	private void appendTo(StringBuilder dst, List<RecordFieldDto> fields, int indention) {
		int valueIndention = indention + 2;
		appendTo(dst, "{\n", indention);
		for (RecordFieldDto field : fields) {
			appendTo(dst, (field.getKey() + ":"), valueIndention);
			Object val = field.getValue();
			if (val instanceof String) {
				dst.append(" ");
				dst.append((String) val);
				dst.append("\n");
			} else {
				dst.append("\n");
				appendTo(dst, (List<RecordFieldDto>) val, valueIndention);
			}
		}
		appendTo(dst, "}\n", indention);
	}
	
	/**
	 * Writes the given number of leading spaces before the text; with an indention of 0 the text
	 * is written unchanged.
	 */
	private void appendTo(StringBuilder dst, String src, int indention) {
		for (int i = 0; i < indention; ++i)
			dst.append(" ");
		dst.append(src);
	}
	
}
