/*
 * Holds the synchronised-commit package setting as a boolean. It is stored in the database as "1"
 * or "0" in the inherited value field and in XML as the text "true" or "false" of a
 * synchronised_commit element.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageSynchronisedCommit extends PackageSetting {
    
    protected static final String SYNCHRONISED_COMMIT="SynchronisedCommit";
    private boolean synchCommit;

    protected PackageSynchronisedCommit(DBStruct struct) {
        super(struct);
        // Any stored value other than exactly "1" (for example "0", "true" or "") yields false.
        if (value.equals("1"))
            synchCommit=true;
        else
            synchCommit=false;
    }

    protected PackageSynchronisedCommit(Element element) {

        String synchValue = DomOperations.getValue(element);

        // Only the exact text "true" enables the setting; "TRUE" or "yes" give false and a stored
        // value of "0".
        if (synchValue.equals("true")) {
            synchCommit=true;
            value = "1";
        }
        else {
            synchCommit=false;
            value = "0";
        }

        name = SYNCHRONISED_COMMIT;
    }

    public Element toDoc(Document document) {

        Element element = document.createElement("synchronised_commit");

        DomOperations.setValue(element, "" + synchCommit,document);

        return element;

    }



}
