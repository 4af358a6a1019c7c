/*
 * JAXB binding for a node-configuration XML document. The root neconfig element holds a list of ne
 * entries. Each entry has a required id attribute and one parameters element, which holds a list
 * of parameter entries. Each parameter has required value and description child elements, a
 * required name attribute and an optional ecrypted attribute. Field access means JAXB reads and
 * writes the fields directly. The lists have no setters, so callers add entries to the list
 * returned by the getter.
 */
package com.veldetia.eventlink.nodeconfiguration.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ne" })
@XmlRootElement(name = "neconfig")
public class Neconfig {

    // Stays null until getNe is called or unmarshalling fills it.
    protected List<Neconfig.Ne> ne;

    // Replaces a null list with an empty mutable one, so the result is never null. Adding to it
    // changes this object directly.
    public List<Neconfig.Ne> getNe() {
        if (ne == null) {
            ne = new ArrayList<Neconfig.Ne>();
        }
        return this.ne;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "parameters" })
    public static class Ne {

        @XmlElement(required = true)
        protected Neconfig.Ne.Parameters parameters;
        @XmlAttribute(name = "id", required = true)
        protected String id;

        public Parameters getParameters() {
            return parameters;
        }

        public void setParameters(Parameters parameters) {
            this.parameters = parameters;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "parameter" })
        public static class Parameters {

            // Follows the same lazy-list rule as Neconfig.ne: getParameter never returns null, and
            // its result is the live backing list.
            protected List<Neconfig.Ne.Parameters.Parameter> parameter;

            public List<Neconfig.Ne.Parameters.Parameter> getParameter() {
                if (parameter == null) {
                    parameter = new ArrayList<Neconfig.Ne.Parameters.Parameter>();
                }
                return parameter;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = { "value", "description" })
            public static class Parameter {

                @XmlElement(required = true)
                protected String value;
                @XmlElement(required = true)
                protected String description;
                @XmlAttribute(name = "name", required = true)
                protected String name;
                // Optional, unlike name, so a parameter without this attribute leaves the field
                // null after unmarshalling.
                @XmlAttribute(name = "ecrypted")
                protected String ecrypted;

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

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getEcrypted() {
                    return ecrypted;
                }

                public void setEcrypted(String ecrypted) {
                    this.ecrypted = ecrypted;
                }

            }

        }

    }

}
