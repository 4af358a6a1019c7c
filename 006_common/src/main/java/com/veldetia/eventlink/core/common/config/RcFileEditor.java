package com.veldetia.eventlink.core.common.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads, edits and writes program RC files. There is no validation of the file content.
 * 
 */
public class RcFileEditor {

    /**
     * A line with this key starts a new section, and its value becomes the section name.
     */
    private static final String PROGRAM_NAME_KEY = "program";
    /**
     * Lines seen before the first section, plus empty lines anywhere, kept verbatim without their
     * line breaks.
     */
    private List<String> headerLines = new LinkedList<String>();
    /**
     * Keyed by program name in file order; a later section with the same name replaces the earlier
     * one but keeps its position.
     */
    private Map<String, RcFileSection> sections = new LinkedHashMap<String, RcFileSection>();

    public RcFileEditor(InputStream rcFileIs) throws IOException {
        // Uses the platform default charset for reading, and writeTo uses it again, so a file
        // round-trips only on the same platform setup.
        BufferedReader reader = new BufferedReader(new InputStreamReader(rcFileIs));
        parseFile(reader);
    }

    /**
     * Note that if there is a value with the key already, it will be replaced. See {@link RcFileLine#setValue(String)}.
     */
    public void setValue(String program, String key, String value) {
        RcFileSection section = sections.get(program);
        if (section == null) {
            // A program with no section gets a new one appended at the end, holding just the name
            // line and this key.
            section = new RcFileSection(new RcFileLine(PROGRAM_NAME_KEY, program), Arrays.asList(new RcFileLine(key, value)));
            sections.put(program, section);
        } else {
            section.addOrReplace(key, value);
        }
    }

    public Map<String, RcFileSection> getSections() {
        return sections;
    }

    /**
     * Will return null if no value is found.
     */
    public String getValue(String program, String key) {
        RcFileSection section = sections.get(program);
        return section != null ? section.getValue(key) : null;
    }

    /**
     * Will return the given default value if no value is found.
     */
    public String getValue(String program, String key, String defaultValue) {
        RcFileSection section = sections.get(program);
        String value = section != null ? section.getValue(key) : null;
        return value != null ? value : defaultValue;
    }

    /**
     * Output always begins and ends with an empty line, and each section is preceded by one.
     */
    public void writeTo(OutputStream os) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
        writer.write("\n");
        // Each header line on its own line; the empty ones are left out, since the output's own
        // empty lines come back as header lines when the file is read again.
        for (String line : headerLines) {
            if (!line.isEmpty()) {
                writer.write(line);
                writer.write("\n");
            }
        }
        for (RcFileSection section : sections.values()) {
            writer.write("\n");
            writer.write(section.getNameLine().getRawLine());
            writer.write("\n");
            Iterable<RcFileLine> lines = section.getLines();
            for (RcFileLine line : lines) {
                writer.write(line.getRawLine());
                writer.write("\n");
            }
        }
        writer.write("\n");
        writer.flush();
    }

    private void parseFile(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        RcFileLine currentSectionHeader = null;
        List<RcFileLine> currentSectionLines = null;
        while (line != null) {
            RcFileLine rcFileLine = new RcFileLine(line);
            if (isSectionHeader(rcFileLine)) {
                if (currentSectionHeader != null) {
                    RcFileSection section = new RcFileSection(currentSectionHeader, currentSectionLines);
                    sections.put(section.getName(), section);
                }
                currentSectionHeader = rcFileLine;
                currentSectionLines = new LinkedList<RcFileLine>();
            } else if (currentSectionLines != null && !line.isEmpty()) {
                currentSectionLines.add(rcFileLine);
            } else {
                headerLines.add(line);
            }
            line = reader.readLine();
        }

        if (currentSectionHeader != null) {
            RcFileSection section = new RcFileSection(currentSectionHeader, currentSectionLines);
            sections.put(section.getName(), section);
        }
    }

    private boolean isSectionHeader(RcFileLine rcFileLine) {
        // The key match is case-sensitive, so "Program:" does not start a section.
        return rcFileLine.hasKey() && rcFileLine.getKey().equals(PROGRAM_NAME_KEY);
    }

}
