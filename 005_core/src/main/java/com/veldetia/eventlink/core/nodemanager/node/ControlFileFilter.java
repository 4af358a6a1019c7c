/*
 * Accepts only names starting with "control_", e.g. "control_1" but not "xcontrol_1".
 */
package com.veldetia.eventlink.core.nodemanager.node;

import java.io.File;
import java.io.FileFilter;

public class ControlFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
        String name = file.getName();
		return (name.startsWith("control_"));
	}
}
