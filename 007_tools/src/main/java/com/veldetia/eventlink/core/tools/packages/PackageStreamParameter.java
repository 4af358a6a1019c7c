package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageStreamParameter implements PackageElement{

    private String name;
    private String value;
    private String description;
    
    public PackageStreamParameter()   {
    
    }
    
    /**
     * Reads the Parameter, Value and Description columns, which are the keys toDB writes, so a
     * record saved by toDB can be loaded back here.
     */
    protected PackageStreamParameter(DBStruct param) throws PackageException {
        name=param.getString("Parameter");
        value=param.getString("Value");
        description=param.getString("Description");
    }

    protected PackageStreamParameter(Element element) {
        name = element.getAttribute("name");

        value=DomOperations.getValueOfElement("value", element);

        description=DomOperations.getValueOfElement("description", element);
    }
    
    /**
     * The result is created by the given document but not attached to it; the caller must append
     * it where it belongs.
     */
    public Element toDoc(Document document) {

        Element element = document.createElement("parameter");
        element.setAttribute("name",name);

        DomOperations.setValueOfNewElement("value", value, element, document);
        DomOperations.setValueOfNewElement("description", description, element, document);

        return element;
    }
    

    public DBStruct toDB() {
        DBStruct struct = new DBStruct();

        struct.setString("Parameter", name);
        struct.setString("Value", value);
        struct.setString("Description", description);
        // Each call stamps the JVM user and the current time, so two calls on the same object give
        // records with different ModificationTime values.
        struct.setString("UserName",System.getProperty("user.name"));
        struct.setDate("ModificationTime", new Date());

        return struct;
    }
    
    /**
     * Only names are compared, so two parameters with the same name but different values or
     * descriptions count as equal, for example in List.contains.
     */
    public boolean equals(Object obj) {

        if (obj instanceof PackageStreamParameter) {

            PackageStreamParameter param = (PackageStreamParameter) obj;

            if (param.name.equals(name))
                return true;
            else
                return false;
        }

        return false;
    }
    
    public String toString() {
        return "name: " + name;
    }

}
