/*
 * Holds the transport-compression package setting, converting between the database form "1"/"0" in
 * the inherited value field and the XML text "true"/"false" of a transport_compress element.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageTransportCompress extends PackageSetting {

    protected static final String TRANSPORT_COMPRESS="CompressFile";
    private boolean compress;
    
    protected PackageTransportCompress(DBStruct struct) {
        super(struct);
        // Only an exact "1" turns compression on; any other stored value leaves it off.
        compress = value.equals("1");
    }

    protected PackageTransportCompress(Element element) {

        String synchValue = DomOperations.getValue(element);

        // A case-sensitive match on "true" is needed; anything else is stored as "0".
        if (synchValue.equals("true")) {
            compress=true;
            value = "1";
        }
        else {
            compress=false;
            value = "0";
        }

        name = TRANSPORT_COMPRESS;
    }

    public Element toDoc(Document document) {

        Element element = document.createElement("transport_compress");

        DomOperations.setValue(element, "" + compress,document);

        return element;

    }
    
}
