package com.veldetia.eventlink.core.common.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;

/**
 * Writes a serialized object by way of a sibling file with the suffix "_temp", then swaps it in
 * for the target.
 */
public class ObjectToFile {
	File original;
	File temporary;
	public ObjectToFile(File output){
		this.original=output;
		this.temporary= new File(output.getAbsolutePath()+"_temp");
	}
	public void write(Object object){
		// Retries every 100 ms; gives up, leaving the target untouched, when the object cannot be
		// serialized or the directory cannot be written.
		while(true){
			ObjectOutputStream out;
			try {
				out = new ObjectOutputStream(new FileOutputStream(this.temporary));
				out.writeObject(object);
				out.flush();
				out.close();
				break;
			} catch (IOException e1) {
				e1.printStackTrace();
				File dir = this.temporary.getAbsoluteFile().getParentFile();
				if (e1 instanceof ObjectStreamException || dir == null || !dir.canWrite()) {
					return;
				}
				Misc.sleep(100);
			}
		}
		// The delete and rename results are ignored, and between the two steps the target file
		// does not exist.
		this.original.delete();
		this.temporary.renameTo(original);

		return;
	}

}
