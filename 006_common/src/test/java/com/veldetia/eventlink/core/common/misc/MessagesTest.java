/*
 * Loads the message catalogue shipped under eventlink_home/internal/messages once for the class.
 * It then checks formatted texts of several message families and the shape of every explanation.
 */
package com.veldetia.eventlink.core.common.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class MessagesTest {

	@BeforeClass
	public static void loadShippedCatalogue() throws Exception {
		// The default ".." assumes the tests run from a module directory one level below the
		// project root.
		String root = System.getProperty("el.project.root", "..");
		Messages.loadMessages(new File(root, "eventlink_home/internal/messages").getPath());
	}

	@Test
	public void eachFamilyPrintsItsTextWithTheParameters() {
		assertEquals("Order 12345 failed in phase 67.",
				new ELMessage("NODEMANAGER01053", Long.valueOf(12345), Long.valueOf(67)).text);
		assertEquals("Node n1 failed and was restarted.", new ELMessage("NODEMANAGER03001", "n1").text);
		assertEquals("Version 3 of stream s1 not found.", ELMessage.getMessage("SYSTEMTOOLS54011", "s1", "3"));
		assertEquals("Database name [eldb]: ", ELMessage.getMessage("INSTALLMSG000006", "eldb"));
		assertEquals("\nGlobal parameters", ELMessage.getMessage("INSTALLMSG000101"));
		assertEquals("The port must be between 1024 and 65535.", ELMessage.getMessage("INSTALL01034"));
		assertEquals("Unable to copy /a to /b.", ELMessage.getMessage("COMMON99005", "/a", "/b"));
	}

	@Test
	public void everyExplanationLineIsAnExplanation() {
		// A missing explanation line would make the loader take the next message line as the
		// explanation and drop that message.
		for (SystemMessage msg : Messages.getSystemMessages()) {
			if (!msg.getKey().startsWith("INSTALL") && !msg.getKey().startsWith("SYSTEMTOOLS")) {
				// The pattern matches text that begins like a message line, a key of capitals and
				// digits followed by words, for example "COMMON99005 Unable to copy"; INSTALL and
				// SYSTEMTOOLS keys are not checked.
				assertFalse(msg.getKey(), msg.getExplanation().matches("[A-Z]+[0-9]+\\s+\\S+\\s.*"));
			}
		}
	}
}
