/*
 * A checked exception that DiskUsage throws for a blank or missing path; each constructor only
 * passes its arguments to the matching Exception constructor.
 */
package com.veldetia.eventlink.core.nodemanager.misc;

public class DiskUsageException extends Exception {

	private static final long serialVersionUID = 214474495142914421L;

	public DiskUsageException() {
			}

	public DiskUsageException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
			}

	public DiskUsageException(String message, Throwable cause) {
		super(message, cause);
			}

	public DiskUsageException(String message) {
		super(message);
			}

	public DiskUsageException(Throwable message) {
		super(message);
			}

}
