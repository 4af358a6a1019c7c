/*
 * Formats java.util.logging records as one line: timestamp, source class and method, level, raw
 * message, comma-separated parameters and any exception, ended by a newline. The date and calendar
 * are fields changed on every call, so concurrent calls on one instance would overwrite each
 * other's time.
 */
package com.veldetia.eventlink.core.common.logging;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats log records as single lines starting with a yyyyMMdd HHmmss timestamp.
 *
 */
public class ELFormatter extends Formatter {

	/**
	 * Reused by every format call to avoid allocating per record.
	 */
	private GregorianCalendar cal = new GregorianCalendar();
	private Date date = new Date();
	
	public ELFormatter() {
		
	}
	
	@Override
	public String format(LogRecord record) {
		
		// Returning null for a record without a level produces no line for it.
		if (null == record || null == record.getLevel())
			return null;
		
		StringBuffer buffer = new StringBuffer();
		
		//set date
		date.setTime(record.getMillis());	
		// A GregorianCalendar created without arguments uses the default time zone, so timestamps
		// are local time.
		cal.setTime(date);
		
		int tmp_value = 0;
		buffer.append(cal.get(Calendar.YEAR));
		
		// Calendar.MONTH counts from 0, hence the +1; each part below 10 gets a leading zero, e.g.
		// month index 2 becomes "03".
		tmp_value = cal.get(Calendar.MONTH) + 1;
		if (tmp_value < 10)
				buffer.append('0');				
		buffer.append(tmp_value);
		
		tmp_value = cal.get(Calendar.DAY_OF_MONTH);
		if (tmp_value < 10)
			buffer.append('0');				
		buffer.append(tmp_value);
		buffer.append(' ');
			
		tmp_value = cal.get(Calendar.HOUR_OF_DAY);
		if (tmp_value < 10)
			buffer.append('0');				
		buffer.append(tmp_value);
		
		tmp_value = cal.get(Calendar.MINUTE);
		if (tmp_value < 10)
			buffer.append('0');				
		buffer.append(tmp_value);
		
		tmp_value = cal.get(Calendar.SECOND);
		if (tmp_value < 10)
			buffer.append('0');				
		buffer.append(tmp_value);
		buffer.append(' ');
		
		buffer.append(record.getSourceClassName());
		buffer.append(' ');
		buffer.append(record.getSourceMethodName());
		
		buffer.append(" Level: ");
		buffer.append(record.getLevel().toString());
		
		buffer.append(' ');
		// Parameters are not substituted into the message; they are appended after it.
		buffer.append(record.getMessage());
		
		if (null != record.getParameters()) {
			buffer.append(' ');
			
			//add parameters
			Object[] params = record.getParameters();
			for (int i = 0; i < params.length; i++) {
				if (i != 0)
						buffer.append(',');
				buffer.append(String.valueOf(params[i]));
				}
			}
		
		//add exception if any
		if (null != record.getThrown()) {
			buffer.append(' ');
			// Throwable.toString already includes the message, so a non-null message appears
			// twice.
			buffer.append(record.getThrown());
			buffer.append(':');
			buffer.append(record.getThrown().getMessage());
		}
			
		buffer.append('\n');	
		return buffer.toString();
	}

}
