/*
 * Contract for package parts that can be written out both as a database record and as an XML
 * element.
 */
package com.veldetia.eventlink.core.common.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PackageElement {

    public DBStruct toDB();
    
    public Element toDoc(Document doc);
    
}
