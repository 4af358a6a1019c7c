/*
 * Plain bean carrying one stream parameter as three strings, name, value and description, which
 * Jackson fills through the setters when reading JSON; a field whose property is absent from the
 * JSON stays null, and nothing here checks or converts values.
 */
package com.veldetia.eventlink.core.tools.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One stream parameter of a stream version; unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamParamDto {

    private String name;
    private String value;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
