/*
 * Composite key for a stored application file, made of the version id, file name, path and
 * operating system together. equals and hashCode use all four fields, so two keys match only when
 * every field matches.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ApplicationFileId implements Serializable {

	private long appVersionId;

	private String fileName;

	private String filePath;

	private String os;

	/**
	 * Leaves the strings null and the id 0. JPA uses this no-argument constructor to build the key
	 * when it loads rows.
	 */
	public ApplicationFileId() {
	}

	public ApplicationFileId(long appVersionId, String fileName, String filePath, String os) {
		this.appVersionId = appVersionId;
		this.fileName = fileName;
		this.filePath = filePath;
		this.os = os;
	}

	public long getAppVersionId() {
		return this.appVersionId;
	}

	public void setAppVersionId(
			long appVersionId) {
		this.appVersionId = appVersionId;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(
			String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(
			String filePath) {
		this.filePath = filePath;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(
			String os) {
		this.os = os;
	}

	public boolean equals(
			Object other) {
		if ((this == other)) {
			return true;
		}
		if ((other == null)) {
			return false;
		}
		// Uses an instanceof check, so an instance of a subclass can equal a plain
		// ApplicationFileId.
		if (!(other instanceof ApplicationFileId)) {
			return false;
		}
		ApplicationFileId castOther = (ApplicationFileId) other;

		// Each string field matches when both sides are null or both are equal. A null on only one
		// side fails the whole comparison.
		return (this.getAppVersionId() == castOther.getAppVersionId() || Long.valueOf(this.getAppVersionId()).equals(castOther.getAppVersionId()))
				&& ((this.getFileName() == castOther.getFileName()) || (this.getFileName() != null && castOther.getFileName() != null && this.getFileName().equals(
						castOther.getFileName())))
				&& ((this.getFilePath() == castOther.getFilePath()) || (this.getFilePath() != null && castOther.getFilePath() != null && this.getFilePath().equals(
						castOther.getFilePath())))
				&& ((this.getOs() == castOther.getOs()) || (this.getOs() != null && castOther.getOs() != null && this.getOs().equals(castOther.getOs())));
	}

	public int hashCode() {
		int result = 17;

		// Example: appVersionId 2 with all strings null gives 37*17+2 = 631. Each null string then
		// adds 0 after multiplying by 37, giving 23347, 863839 and finally 31962043.
		result = 37 * result + (Long.valueOf(this.getAppVersionId()).hashCode());
		result = 37 * result + (getFileName() == null ? 0 : this.getFileName().hashCode());
		result = 37 * result + (this.getFilePath() == null ? 0 : this.getFilePath().hashCode());
		result = 37 * result + (this.getOs() == null ? 0 : this.getOs().hashCode());
		return result;
	}

}
