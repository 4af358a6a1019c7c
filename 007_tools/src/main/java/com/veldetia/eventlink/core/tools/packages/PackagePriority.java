package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class that extends Package setting for priority processing.
 */
public class PackagePriority extends PackageSetting
{
    private String priorityValue = null;
    protected static final String PRIORITY = "Priority";

    /**
     * Basic package priority constructor.
     * 
     * @param struct
     *            DBstruct to be read
     */
    protected PackagePriority(DBStruct struct)
    {
        super(struct);
        priorityValue = value;
    }

    /**
     * Alternative PackageSetting constructor for creating a new PackageSetting object from DomElement. Note that the
     * create time and modification user fields are set to null
     * 
     * @param element
     *            Element object to generate settings
     */
    protected PackagePriority(Element element)
    {
        // The XML form has no name, so the fixed setting name Priority is assigned; this is the
        // name that toDB stores.
        name = PackagePriority.PRIORITY;
        value = DomOperations.getValue(element);
        // Both fields take the element text, so value and priorityValue agree until one of them is
        // changed.
        priorityValue = DomOperations.getValue(element);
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
        Element element = document.createElement("priority");
        // Only the priority value is exported; name, user and time are not written to XML.
        DomOperations.setValue(element, priorityValue, document);
        return element;
    }
}
