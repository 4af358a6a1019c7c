package com.veldetia.eventlink.services.lookup;

/**
 * A registered lookup table: its name, source and description.
 */
public class LookupTableDto {
    private String name;
    private String source;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
