package com.veldetia.eventlink.services.network_model;

/**
 * A parameter of a worker's connection point: name, value and description.
 */
public class ConnParamMetaDto {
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
