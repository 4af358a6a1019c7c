/*
 * Pairs two XML documents held as strings, an outcome document and a protocols document, with no
 * parsing or checks.
 */
package com.veldetia.eventlink.services.network_model;

public class TransformedXmlFiles {

    private String outcomeXml;
    private String protocolsXml;

    /**
     * Leaves both strings null until the setters fill them.
     */
    public TransformedXmlFiles() {

    }
    public TransformedXmlFiles(String outcomeXml, String protocolsXml) {
        this.outcomeXml = outcomeXml;
        this.protocolsXml = protocolsXml;
    }

    public String getOutcomeXml() {
        return outcomeXml;
    }

    public void setOutcomeXml(String outcomeXml) {
        this.outcomeXml = outcomeXml;
    }

    public String getProtocolsXml() {
        return protocolsXml;
    }

    public void setProtocolsXml(String protocolsXml) {
        this.protocolsXml = protocolsXml;
    }

}
