/*
 * Holds up to three message file names set through its setters, and init loads each of them into
 * Messages, first, second, then third. The setters must run before init, because any field left
 * unset is passed as null.
 */
package com.veldetia.eventlink.core.nodemanager.misc;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.Messages;

@ExcludeObfuscate
public class MessageFile {
    private String messageFile;
    private String messageFile2;
    private String messageFile3;
    
    @ExcludeObfuscate
    public void setMessageFile(String file) {
	this.messageFile = file;
    }
    @ExcludeObfuscate
	public void setMessageFile2(String file) {
		this.messageFile2 = file;
	}
    @ExcludeObfuscate
	public void setMessageFile3(String file) {
		this.messageFile3 = file;
	}
	
    @ExcludeObfuscate
    public void init() throws InitException {
		Messages.loadMessages(this.messageFile);
		Messages.loadMessages(this.messageFile2);
		Messages.loadMessages(this.messageFile3);
    }
}
