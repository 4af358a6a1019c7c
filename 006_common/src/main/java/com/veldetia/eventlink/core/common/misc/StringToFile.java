/*
 * Writes a string to a sibling file with a _temp suffix and renames it onto the target, retrying
 * the write every 100 ms while the parent directory exists and is writable, and returning without
 * touching the target otherwise.
 */
package com.veldetia.eventlink.core.common.misc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class StringToFile {
	File original;
	File temporary;
	public StringToFile(File output){
		this.original=output;
		this.temporary= new File(output.getAbsolutePath()+"_temp");
	}
	public void write(String string){
		while(true){
			FileWriter out;
			try {
				out = new FileWriter(this.temporary);
				out.write(string);
				out.close();
				break;
			} catch (IOException e1) {
				File dir = this.temporary.getAbsoluteFile().getParentFile();
				if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
					return;
				}
				Misc.sleep(100);
			}
		}

		temporary.renameTo(original);

		return;
	}

}
