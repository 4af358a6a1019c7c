package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.common.ELVersion;
import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.tools.misc.RuntimeToolsException;
import com.veldetia.eventlink.core.tools.packages.xml.FileSystemSchemaFactory;
import com.veldetia.eventlink.core.tools.packages.xml.SchemaFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads a package XML file after checking its elversion and validating it against the schema
 * chosen by the file name.
 */
public class DocumentReader {

	private static final String APP_XML = "app.xml";
	private static final String CFG_XML = "cfg.xml";
	private static final String LIB_XML = "lib.xml";
	private static final String STREAM_XML = "stream.xml";
	
	private static final String APP_TAG = "<application";
	private static final String CFG_TAG = "<configuration";
	private static final String LIB_TAG = "<library";
	private static final String STREAM_TAG = "<stream";

	private SchemaFactory schemaFactory;

	/**
	 * Creates a reader that loads the schemas from the given directory.
	 * @param internalDir
	 */
	public DocumentReader(File internalDir) {
		schemaFactory = new FileSystemSchemaFactory(internalDir);
	}

	/**
	 * Creates a reader that uses the given schema factory.
	 * @param schemaLocator
	 */
	public DocumentReader(SchemaFactory schemaLocator) {
		schemaFactory = schemaLocator;
	}

	/**
	 * The type comes from the exact file name, for example cfg.xml or app.xml. Any other name
	 * throws RuntimeToolsException.
	 */
	private ElPackageType getPackageType( File xsdFile ) {		
		switch ( xsdFile.getName() ){
		case CFG_XML:
			return ElPackageType.CFG;
		case APP_XML:
			return ElPackageType.APP;
		case  LIB_XML:
			return ElPackageType.LIB;
		case STREAM_XML:
				return ElPackageType.STREAM_CFG;
		default:
			throw new RuntimeToolsException("Unsupported top level package type "+ xsdFile);
		}
	}

	/**
	 * Reads an XML file into an internal representation.
	 * @param xmlFile input containing the XML file
	 * @return Document containing the xmlFile
	 * @throws PackageException
	 */
	public Document readXML(File xmlFile) throws PackageException{
		Document document = null;

		ElPackageType packageType = getPackageType( xmlFile );
		
		String version = getELVersion(xmlFile, packageType );
		// The version check comes before parsing, so an unsupported elversion is reported without
		// schema validation.
		if ( !ELVersion.isValid( version )) {
			throw new PackageException( new ELMessage( "SYSTEMTOOLS60015", xmlFile.getAbsolutePath(), version, ELVersion.V_5_2.toString() + " - " + ELVersion.V_7_0_1.toString()));
		}
		
		InputSource schemaSource = getSchema( packageType );

		PackageErrorHandler packageErrorHandler = null;
		DocumentBuilder builder = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validation is against the XML Schema given as schemaSource, not a DTD. Schema language
		// and source must both be set on the factory.
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

		try{
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaSource);
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();

			packageErrorHandler = new PackageErrorHandler();
			builder.setErrorHandler(packageErrorHandler);

			FileOperations.filePermissionCheck(xmlFile); //file access is checked here before trying to open it
			document = builder.parse(xmlFile);
			// The error handler collects validation errors instead of throwing, so its quit flag
			// has to be checked after parse returns.
			if (packageErrorHandler.isQuit()){
				throw new PackageException(new ELMessage( "SYSTEMTOOLS60016", packageErrorHandler.getText() ));
			}
		}catch (ELException e){
			throw new PackageException(e.getMsg());
		}catch (Exception e){
			throw new PackageException(new ELMessage("SYSTEMTOOLS60018", xmlFile.getAbsolutePath(), e.getMessage() ));
		}
		return document;
	}

	private InputSource getSchema( ElPackageType packageType ) {
		switch ( packageType ) {	
			case CFG:
				return schemaFactory.getCfgSchema();
			case APP:
				return schemaFactory.getAppSchema();
			case LIB:
				return schemaFactory.getLibSchema();
			case STREAM_CFG:
				return schemaFactory.getStreamSchema();
			default:
				throw new IllegalArgumentException("Unsupported package type "+ packageType);
		}
	}

	/**
	 * this method gets the elversion string from the root element of the given XML file
	 * @param xmlFile input containing the XML file from which the version is needed
	 * @return the elversion string
	 * @throws PackageException 
	 */
	protected String getELVersion( File xmlFile, ElPackageType packageType ) throws PackageException{

		String searchCriteria="";		
		switch ( packageType ) {
		case CFG:
			searchCriteria= CFG_TAG;
			break;
		case APP:
			searchCriteria= APP_TAG;
			break;
		case LIB:
			searchCriteria= LIB_TAG;
			break;
		case STREAM_CFG:
			searchCriteria= STREAM_TAG;
			break;
		default:
			throw new IllegalArgumentException("Unsupported package type "+ packageType);
		}
		
		try (BufferedReader in = new BufferedReader(new FileReader(xmlFile))) {
			String text;
			while ((text = in.readLine()) != null) {
				if (text.trim().startsWith(searchCriteria)) {
					// The root tag may span several lines, so lines are joined until elversion=
					// or the end of the tag is found. A missing elversion= is reported as such.
					String tag = text;
					while (tag.indexOf("elversion=") == -1 && tag.indexOf('>') == -1 && (text = in.readLine()) != null) {
						tag = tag + " " + text;
					}
					int elver = tag.indexOf("elversion=");
					int first = elver == -1 ? -1 : tag.indexOf('\"', elver + 1);
					int second = tag.indexOf('\"', first + 1);
					if (first == -1 || second == -1) {
						throw new PackageException(new ELMessage("SYSTEMTOOLS60005"));
					} else {
						return tag.substring(first + 1, second);
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			throw new PackageException(new ELMessage("SYSTEMTOOLS60000", xmlFile.getAbsolutePath()));
		} catch (IOException ioe) {
			throw new PackageException(new ELMessage("SYSTEMTOOLS60001", xmlFile.getAbsolutePath()));
		}catch (NumberFormatException ioe) {
			throw new PackageException(new ELMessage("SYSTEMTOOLS60022", xmlFile.getAbsolutePath()));		
		}

		// Reached when no line starts with the root tag.
		throw new PackageException(new ELMessage("SYSTEMTOOLS60005"));
	}
}
