package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class that extends Package setting for the storages a node reprocesses automatically; stored as
 * the setting AutoReprocessing.
 */
public class PackageAutoReprocessingStorages extends PackageSetting
{
    /**
     * The setting name under which this value is stored in the database.
     */
    protected static final String AUTO_REPROCESSING = "AutoReprocessing";

    /**
     * Basic constructor.
     * 
     * @param struct
     *            DBstruct to be read
     */
    protected PackageAutoReprocessingStorages(DBStruct struct)
    {
        // The superclass reads name and value from the struct.
        super(struct);
    }

    /**
     * Constructor from the DOM element, whose text is the setting value.
     * 
     * @param element
     *            Element object to generate settings
     */
    protected PackageAutoReprocessingStorages(Element element)
    {
        // The XML element carries only the value; the name is always fixed to AutoReprocessing.
        name = AUTO_REPROCESSING;
        value = DomOperations.getValue(element);
    }

    /**
     * Method to create an element out of properties
     * 
     * @param document
     *            Document under which new element will be created.
     * @return generated element
     */
    public Element toDoc(Document document)
    {
        // The XML tag differs from the stored setting name; readers of the package must look for
        // this tag.
        Element element = document.createElement("auto_reprocessing_storages");
        DomOperations.setValue(element, value, document);
        return element;
    }
}
