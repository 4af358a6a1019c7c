/*
 * Tests the GetSetRcFileValue command line on a temporary rc file made of "program:" sections
 * holding "key: value" lines. run calls main and returns what it printed, so every result is
 * compared as text. The tests cover get, set with an upper-case verb, adding a key to a section,
 * creating a new section, replacing part of a value and keeping the header comment. They also
 * check that GrcParameters reads what the tool wrote.
 */
package com.veldetia.eventlink.core.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldetia.eventlink.core.common.misc.GrcParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetSetRcFileValueTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File rcFile() throws Exception {
		File rc = folder.newFile("mds.rc");
		// The file has a two-line header comment, an inline comment after the dbname value (get
		// must return only "eldb"), a blank line and two sections.
		Files.write(rc.toPath(), ("# EventLink settings\n# of this host\n"
				+ "program: eventlink\n"
				+ "dbname: eldb   # the schema\n"
				+ "dbuser: el\n"
				+ "\n"
				+ "program: system_tools\n"
				+ "url: http://localhost:8080/el\n").getBytes(StandardCharsets.UTF_8));
		return rc;
	}

	private String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// main prints its answer, so System.out is redirected; the finally block restores it even
		// when main throws, and trim drops the trailing newline.
		System.setOut(new PrintStream(bytes, true));
		try {
			GetSetRcFileValue.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString().trim();
	}

	@Test
	public void getSetAndReplaceFragment() throws Exception {
		String rc = rcFile().getPath();
		assertEquals("eldb", run(rc, "get", "eventlink", "dbname"));

		run(rc, "SET", "eventlink", "dbname", "eldb2");
		run(rc, "set", "eventlink", "dbport", "5432");
		run(rc, "set", "lookup_server", "dbvendor", "postgresql");
		run(rc, "replacefragment", "system_tools", "url", "8080", "9090");

		assertEquals("eldb2", run(rc, "get", "eventlink", "dbname"));
		assertEquals("el", run(rc, "get", "eventlink", "dbuser"));
		assertEquals("5432", run(rc, "get", "eventlink", "dbport"));
		assertEquals("postgresql", run(rc, "get", "lookup_server", "dbvendor"));
		assertEquals("http://localhost:9090/el", run(rc, "get", "system_tools", "url"));
		// A key missing from its section prints the text "null".
		assertEquals("null", run(rc, "get", "system_tools", "dbname"));
		String text = new String(Files.readAllBytes(new File(rc).toPath()));
		// After the rewrites the header still comes first and is followed by a blank line before
		// the first section.
		assertTrue(text, text.trim().startsWith("# EventLink settings\n# of this host\n\nprogram: eventlink\n"));
	}

	@Test
	public void grcParametersReadWhatRcFileWrote() throws Exception {
		File rc = rcFile();
		run(rc.getPath(), "set", "eventlink", "dbport", "5432");
		run(rc.getPath(), "set", "lookup_server", "dbvendor", "postgresql");

		GrcParameters eventlink = new GrcParameters("eventlink", rc);
		assertEquals("eldb", eventlink.getDBName());
		assertEquals("5432", eventlink.getDBPort());
		// dbvendor was set only for lookup_server, so the eventlink section falls back to the
		// default "none"; sections stay separate.
		assertEquals("none", eventlink.getParameter("dbvendor", "none"));
		assertEquals("postgresql", new GrcParameters("lookup_server", rc).getDBVendor());
	}
}
