/*
 * Serializes a DOM document to an indented XML file. It creates missing parent directories and
 * stamps the root with an elversion attribute before writing, and any failure is printed and
 * rethrown as PackageException SYSTEMTOOLS60019 naming the file.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentWriter {

	/**
	 * Saves a given document as a given file.
	 * @param document input containing the data to be saved
	 * @param file input containing the destination file
	 * @throws PackageException 
	 */
	public void writeXML(Document document, File file) throws PackageException{
		OutputStreamWriter fileWriter = null;
		try {
			File dir = file.getParentFile();
			if (dir != null) dir.mkdirs();
			
			Element rootElement=document.getDocumentElement();
			// The attribute is set on the caller's document itself, so it remains after the call
			// and overwrites any elversion the root already had.
			rootElement.setAttribute("elversion", "6.1");
			DOMSource domSource = new DOMSource(document);
			// FileOutputStream creates or truncates the target, and the writer encodes with the
			// platform default charset.
			fileWriter=new OutputStreamWriter(new FileOutputStream(file));
			StreamResult streamResult = new StreamResult(fileWriter);
			
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			
			// Xalan reads its indent width from an output property in its own namespace; other
			// factories take it through the indent-number attribute, which has to be set before
			// newTransformer is called.
			if ("org.apache.xalan.processor.TransformerFactoryImpl".equalsIgnoreCase(tFactory.getClass().getCanonicalName())){
				transformer = tFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
			} else {
				tFactory.setAttribute("indent-number", new Integer( 4 ) );
				transformer = tFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty( OutputKeys.MEDIA_TYPE, "text/xml" );
				transformer.setOutputProperty( OutputKeys.STANDALONE, "no" );			
			}
			transformer.transform(domSource, streamResult);
			// Flushing and closing push the buffered text to the file before the method returns.
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e){
			e.printStackTrace();
			throw new PackageException(new ELMessage("SYSTEMTOOLS60019", file.getAbsolutePath(), e.getMessage()));
		}
	}
}
