/*
 * Converts between XML and JAXB-annotated objects: DOM nodes or byte arrays become typed objects,
 * optionally checked against a Schema, and objects become XML on a stream or in a byte array. Each
 * call builds a fresh JAXBContext for the class involved, so no state is shared between calls. Bad
 * input reaches callers as the checked UnmarshalException, while other binding failures are
 * wrapped in ElSystemException.
 */
package com.veldetia.eventlink.core.common.misc;

import com.veldetia.eventlink.core.common.ElSystemException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;

import org.w3c.dom.Node;

public final class JaxbUtils {

    private JaxbUtils() {
    }

    public static <T> T unmarshal(Node node, Class<T> targetClass) throws UnmarshalException {
        try {
            final JAXBContext ctx = JAXBContext.newInstance(targetClass);
            final Unmarshaller unmarshaller = ctx.createUnmarshaller();
            // Unmarshalling with an explicit target class returns a JAXBElement, so the class is
            // mapped even when it does not declare a root element.
            JAXBElement<T> element = unmarshaller.unmarshal(new DOMSource(node), targetClass);
            return element.getValue();
        } catch (UnmarshalException e) {
            // Rethrown as is so that malformed or invalid input stays a checked error for the
            // caller; only context and setup failures below become ElSystemException.
            throw e;
        } catch (JAXBException e) {
            throw new ElSystemException("Failed to unmarshal data", e);
        }
    }

    /**
     * Tries to xml-validate and then to map the given byte array to an object.
     */
    public static <T> T validateAndUnmarshal(byte[] data, Schema schema, Class<T> targetClass) throws UnmarshalException {
        try {
            final JAXBContext ctx = JAXBContext.newInstance(targetClass);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            // With a schema set, content that does not validate makes unmarshal throw
            // UnmarshalException instead of returning an object.
            unmarshaller.setSchema(schema);
            // DTDs and external entities in the given data are not processed
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(new ByteArrayInputStream(data));
            JAXBElement<T> element = unmarshaller.unmarshal(reader, targetClass);
            return element.getValue();
        } catch (UnmarshalException e) {
            throw e;
        } catch (JAXBException e) {
            throw new ElSystemException("Failed to unmarshal data", e);
        } catch (XMLStreamException e) {
            // A failure to create the stream reader over the data is reported as
            // UnmarshalException too, so callers handle all bad input through one exception type.
            throw new UnmarshalException(e);
        }
    }

    /**
     * Marshals and xml-validates the given object and stores the resulting xml to the given outputstream.
     */
    public static void marshalAndValidate(Object jaxbObject, Schema schema, OutputStream os) {
        try {
            final JAXBContext ctx = JAXBContext.newInstance(jaxbObject.getClass());
            Marshaller marshaller = ctx.createMarshaller();
            // The object is validated while it is written; content the schema rejects surfaces as
            // MarshalException and is caught below.
            marshaller.setSchema(schema);
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(jaxbObject, new StreamResult(os));
        } catch (MarshalException e) {
            throw new ElSystemException("Failed to marshal an object. Must be a programming mistake.", e);
        } catch (JAXBException e) {
            throw new ElSystemException("Failed to marshal object " + jaxbObject.getClass(), e);
        }
    }

    public static byte[] jaxbToBytes(Object jaxbObject) {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Uses the JAXB convenience API with no schema, so nothing is validated, and its failures
        // come as the unchecked DataBindingException rather than ElSystemException.
        JAXB.marshal(jaxbObject, byteStream);
        return byteStream.toByteArray();
    }

}
