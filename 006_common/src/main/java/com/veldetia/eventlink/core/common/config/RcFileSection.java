package com.veldetia.eventlink.core.common.config;

import java.util.LinkedHashMap;

/**
 * The lines of one program section, kept in file order and keyed by line key.
 */
public class RcFileSection {

    private String name;

    private RcFileLine nameLine;

    /**
     * A repeated key keeps only its last line, so duplicates are dropped when the file is written.
     */
    private LinkedHashMap<String, RcFileLine> linesByKey = new LinkedHashMap<String, RcFileLine>();

    public RcFileSection(RcFileLine nameLine, Iterable<RcFileLine> lines) {
        this.nameLine = nameLine;
        this.name = nameLine.getValue();
        int lineCounter = 0;
        for (RcFileLine line : lines) {
            if (line.hasKey()) {
                linesByKey.put(line.getKey(), line);
            } else {
                // Lines without a key are stored under a generated key, and can therefore not be updated later
                linesByKey.put("#noval" + "-" + lineCounter, line);
            }
            lineCounter++;
        }
    }

    /**
     * Note that if there is a value with the key already, it will be replaced. See {@link RcFileLine#setValue(String)}.
     * 
     * @param key
     * @param value
     */
    public void addOrReplace(String key, String value) {
        RcFileLine line = linesByKey.get(key);
        RcFileLine newLine;
        if (line == null) {
            // New keys are appended after the existing lines of the section.
            newLine = new RcFileLine(key + ": " + value);
        } else {
            newLine = line.setValue(value);
        }
        // Replacing an existing key keeps its original position because the map entry is
        // overwritten in place.
        linesByKey.put(key, newLine);

    }

    public Iterable<RcFileLine> getLines() {
        return linesByKey.values();
    }

    public RcFileLine getNameLine() {
        return nameLine;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null both for a missing key and for a key with no value.
     */
    public String getValue(String key) {
        RcFileLine line = linesByKey.get(key);
        return (line != null && line.hasValue()) ? line.getValue() : null;
    }

}
