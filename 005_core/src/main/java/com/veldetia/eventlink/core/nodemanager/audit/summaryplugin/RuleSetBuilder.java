/*
 * Loads a summary-plugin XML configuration, validates it against an XML Schema file and turns it
 * into three maps keyed "stream|node": counter rules, input items and output items. The
 * constructor reads both files into strings, then validate parses the XML with a validating,
 * namespace-aware JAXP builder whose error handler collects warnings, errors and fatal errors
 * instead of stopping. If any message was collected, construction fails with a PluginException
 * listing them all. Otherwise buildRuleSets walks the document into the maps. The warning and
 * error getters read the handler that validate creates.
 */
package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

import com.veldetia.eventlink.core.modules.auditplugin.PluginException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.dom.DeferredElementNSImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class RuleSetBuilder
{
    
    private Document document;
    /**
     * All three maps share the same "streamName|nodeName" keys, and buildRuleSets puts an entry
     * into each map for every node element it visits.
     */
    private Map<String, List<CounterRuleBean>> counterSets = new HashMap<String, List<CounterRuleBean>>();
    private Map<String, InputOutputRuleBean> inputSets = new HashMap<String, InputOutputRuleBean>();
    private Map<String, InputOutputRuleBean> outputSets = new HashMap<String, InputOutputRuleBean>();
    /**
     * Created by validate, which the constructor runs before it returns normally, so the message
     * getters work on any constructed instance.
     */
    private MyErrorHandler errorHandler;

    
    public RuleSetBuilder(String xmlFilePath, String schemaFilePath) throws PluginException, IOException
    { 
        File xmlFile = new File(xmlFilePath);
        // The schema file is only checked when the XML file exists, so a missing XML file is
        // reported first, with the IOException in the else branch.
        if (xmlFile.exists())
        {
            File schemaFile = new File(schemaFilePath);
            
            if (!schemaFile.exists())
            {
                throw new IOException("Could not find the schema file required for validating the SummaryFilePlugin configuration -xml -file.\n" + "The file path used was:\n" + schemaFile.getAbsolutePath());
            }
            
            StringBuffer xml = new StringBuffer();
            StringBuffer schema = new StringBuffer();
            
            // Lines are re-joined with "\n", which keeps the rows reported by the parser in line
            // with the rows of the file.
            BufferedReader reader = new BufferedReader(new FileReader(xmlFilePath));

            String line = "";
            while ((line = reader.readLine()) != null)
            {
                xml.append(line + "\n");
            }
            
            reader = new BufferedReader(new FileReader(schemaFile));
            while ((line = reader.readLine()) != null)
            {
                schema.append(line + "\n");
            }
            
            // validate also assigns the document field, so buildRuleSets can read it afterwards.
            document = validate(schema.toString(), xml.toString());
            
            StringBuffer buffer = new StringBuffer();
            // The three lists are merged and sorted by XMLParseInfoBean's natural ordering, and
            // each message is written as "message(row,column)". Even a single warning fills the
            // buffer and makes construction fail.
            for (XMLParseInfoBean info : messagesToOccurenceOrder(getFatalErrors(), getErrors(), getWarnings()))
            {
                buffer.append(info.getMessage() + "(" + info.getRow() + "," + info.getColumn() + ")\n");
            }
            
            if (buffer.length() > 0)
            {
                throw new PluginException(buffer.toString());
            }
            
            buildRuleSets();
        }
        else
        {
            throw new IOException("The file '" + xmlFilePath + "' does not exist.");
        }
    }
    
    public Document getDocument()
    {
        return document;
    }

    
    /**
     * Walks three levels of elements: the root's children are streams with a name, their children
     * are nodes with a name and an optional showtime, and a node's children are counter, input or
     * output elements. Existing entries for a key are fetched first, so a stream/node pair that
     * appears twice merges its items into one list and beans. The input and output beans keep the
     * showTime of the first occurrence, while each counter gets the showTime of its own node
     * element.
     */
    private void buildRuleSets()
    {
        NodeList streams = document.getDocumentElement().getChildNodes();
        
        for (int i=0;i<streams.getLength();++i)
        {
            Node stream = streams.item(i);
            if (stream instanceof DeferredElementNSImpl)
            {
                String streamName = stream.getAttributes().getNamedItem("name").getNodeValue();

                NodeList nodes = stream.getChildNodes();
                
                for (int j=0;j<nodes.getLength();++j)
                {
                    Node node = nodes.item(j);
                    if (node instanceof DeferredElementNSImpl)
                    {
                        String nodeName = node.getAttributes().getNamedItem("name").getNodeValue();
                        
                        Node n = node.getAttributes().getNamedItem("showtime");
                        // showtime defaults to true when the attribute is absent, and it is parsed
                        // like showzero: only "true" in any case gives true.
                        boolean showTime = true;
                        if (n != null)
                        {
                            Boolean b = new Boolean(n.getNodeValue());
                            showTime = b.booleanValue();
                        }
                        
                        // For example, stream "A" and node "B" give the key "A|B".
                        String key = streamName + "|" + nodeName;
                        List<CounterRuleBean> counterRuleBeans = counterSets.get(key);
                        if (counterRuleBeans == null)
                            counterRuleBeans = new ArrayList<CounterRuleBean>();
                        
                        NodeList children = node.getChildNodes();
                        
                        InputOutputRuleBean irb = inputSets.get(key);
                        if (irb == null)
                            irb = new InputOutputRuleBean(showTime);
                        InputOutputRuleBean orb = outputSets.get(key);
                        
                        if (orb == null)
                            orb = new InputOutputRuleBean(showTime);

                        for (int k=0;k<children.getLength();++k)
                        {
                            Node child = children.item(k);
                            if (child instanceof DeferredElementNSImpl)
                            {
                                // The indent is computed for every child element before the type
                                // check, so an indent that is not a number fails here whatever the
                                // element is.
                                String indent = getIndentString(child.getAttributes().getNamedItem("indent"));
                                
                                if (child.getNodeName().equals("counter"))
                                {
                                    counterRuleBeans.add(new CounterRuleBean(child, streamName, nodeName, showTime, indent));
                                }
                                else if (child.getNodeName().equals("input"))
                                {
                                    String name = child.getAttributes().getNamedItem("name").getNodeValue();
                                    String title = child.getAttributes().getNamedItem("title").getNodeValue();
                                    irb.addItem(name, indent, title);
                                }
                                else if (child.getNodeName().equals("output"))
                                {
                                    String name = child.getAttributes().getNamedItem("name").getNodeValue();
                                    String title = child.getAttributes().getNamedItem("title").getNodeValue();
                                    orb.addItem(name, indent, title);
                                }
                            }
                        }

                        // The puts are needed for lists and beans created above, and they are
                        // harmless for ones that were fetched.
                        counterSets.put(key, counterRuleBeans);
                        inputSets.put(key, irb);
                        outputSets.put(key, orb);
                    }
                }
            }
        }        
    }
    
    public Map<String, List<CounterRuleBean>> getCounterRuleSets()
    {
        return counterSets;
    }
    
    public Map<String, InputOutputRuleBean> getInputRuleSets()
    {
        return inputSets;
    }

    public Map<String, InputOutputRuleBean> getOutputRuleSets()
    {
        return outputSets;
    }

    /**
     * Turns an indent attribute into that many spaces. For example, "3" gives "   ", and an absent
     * attribute or a value of 0 or below gives "". A value that is not an integer throws
     * NumberFormatException.
     */
    private String getIndentString(Node indent)
    {
        StringBuffer sb = new StringBuffer();
        
        if (indent != null)
        {
            String value = indent.getNodeValue();
            int amount = Integer.parseInt(value);
            
            for (int i=0;i<amount;++i)
                sb.append(" ");
            
        }
        
        return sb.toString();
        
    }
    
    private Document validate(String schema, String xml) throws PluginException, IOException
    {
        if (schema == null)
            throw new PluginException("The schema for validating the xml file was not provided.");
        
        if (xml == null)
            throw new PluginException ("No XML-file file was provided to be validated.");
        
        errorHandler = new MyErrorHandler();
        DocumentBuilder builder = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        // Validation together with the schemaLanguage attribute makes the parser check against W3C
        // XML Schema rather than a DTD, and the schemaSource attribute supplies the schema text
        // read by the constructor.
        factory.setValidating(true); 
        factory.setNamespaceAware(true);
        factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
        
        try
        {
            // reject DOCTYPE declarations so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", new InputSource(new StringReader(schema)));
            builder  = factory.newDocumentBuilder();
            // The handler records problems rather than rethrowing, so parsing goes on past
            // recoverable errors and the constructor can report them together.
            builder.setErrorHandler(errorHandler);
            document = builder.parse(new InputSource(new StringReader(xml)));
        } 
        catch (ParserConfigurationException pce)
        {
            String msg = "Unexpected problem while validating the imported xml file.\n" + "The xml parser configuration is invalid.\n" + pce.getMessage();
            
            pce.printStackTrace();    
            throw new PluginException(msg);
        }
        catch (SAXNotRecognizedException snre)
        {
            String msg = "Unexpected problem while validating the imported xml file.\n" + "SAX not recognized.\n" + snre.getMessage();
            
            snre.printStackTrace();
            throw new PluginException(msg);
        }
        catch (SAXNotSupportedException snse)
        {
            String msg = "Unexpected problem while validating the imported xml file.\n" + "SAX not supported.\n" + snse.getMessage();
            
            snse.printStackTrace();
            throw new PluginException(msg);
        }
        catch (SAXException se)
        {
            // A SAXException that reaches here stops the parse, so the later parts of the file are
            // left unchecked.
            String msg = "Fatal error in the imported xml file.\n" + "The file can not be completely checked before the error is fixed.\n" + se.getMessage();
            
            se.printStackTrace();
            throw new PluginException(msg);
        }

        
        return document;
    }
    
    
    public List<XMLParseInfoBean> getWarnings()
    {
        return errorHandler.getWarnings();
    }
    
    public List<XMLParseInfoBean> getErrors()
    {
        return errorHandler.getErrors();
    }
    
    public List<XMLParseInfoBean> getFatalErrors()
    {
        return errorHandler.getFatalErrors();
    }
    
    /**
     * Builds a new list, so the argument lists are left unchanged, and sorts it with
     * XMLParseInfoBean's compareTo.
     */
    public Collection<XMLParseInfoBean> messagesToOccurenceOrder(List<XMLParseInfoBean> fatalErrors, List<XMLParseInfoBean> errors, List<XMLParseInfoBean> warnings)
    {
        List<XMLParseInfoBean> allMessages = new ArrayList<XMLParseInfoBean>();
        allMessages.addAll(fatalErrors);
        allMessages.addAll(errors);
        allMessages.addAll(warnings);
        
        Collections.sort(allMessages);
        
        return allMessages;
    }
    
    /**
     * No sorting is done, so all fatal errors come first, then errors, then warnings, each group
     * in the order its list holds.
     */
    public Collection<XMLParseInfoBean> messagesToSeverityOrder(List<XMLParseInfoBean> fatalErrors, List<XMLParseInfoBean> errors, List<XMLParseInfoBean> warnings)
    {
        Collection<XMLParseInfoBean> allMessages = new ArrayList<XMLParseInfoBean>();
        
        allMessages.addAll(fatalErrors);
        allMessages.addAll(errors);
        allMessages.addAll(warnings);
        
        return allMessages;
    }

    
    /**
     * Sorts parser callbacks into three lists by severity and numbers every recorded message from
     * one counter shared by all types.
     */
    private class MyErrorHandler implements ErrorHandler
    {
        private List<XMLParseInfoBean> warnings = new ArrayList<XMLParseInfoBean>();
        private List<XMLParseInfoBean> errors = new ArrayList<XMLParseInfoBean>();
        private List<XMLParseInfoBean> fatalErrors = new ArrayList<XMLParseInfoBean>();
        
        private int occurrenceNumber = 0;
        
        /**
         * A type of "fatalError" or "error" picks that list, and any other string goes to
         * warnings. Row and column are left unset here.
         */
        public void setAnyError(String msg, String type, String element)
        {
            XMLParseInfoBean bean = getSelfDefinedInfo(msg, type, element);
            
            if (type.equals("fatalError"))
                fatalErrors.add(bean);
            else if (type.equals("error"))
                errors.add(bean);
            else
                warnings.add(bean);
        }

        
        public void fatalError(SAXParseException exception) throws SAXException
        {
            fatalErrors.add(getInfo(exception,"fatalError"));
        }

        public void error(SAXParseException exception) throws SAXException
        {
            errors.add(getInfo(exception, "error"));
        }

        public void warning(SAXParseException exception) throws SAXException
        {
            warnings.add(getInfo(exception, "warning"));    
        }

        public List<XMLParseInfoBean> getFatalErrors()
        {
            return fatalErrors;
        }
        
        public List<XMLParseInfoBean> getErrors()
        {
            return errors;
        }
        
        public List<XMLParseInfoBean> getWarnings()
        {
            return warnings;
        }
        
        /**
         * Both info builders synchronize on the same handler instance, so each message gets a
         * distinct occurrence number.
         */
        private synchronized XMLParseInfoBean getInfo(SAXParseException exception, String type)
        {
            XMLParseInfoBean info = new XMLParseInfoBean();
            
            info.setType(type);
            // The post-increment gives the first recorded message number 0.
            info.setOccurenceNumber(occurrenceNumber++);
            info.setRow(exception.getLineNumber());
            info.setColumn(exception.getColumnNumber());
            info.setPublicId(exception.getPublicId());
            info.setSystemId(exception.getSystemId());
            info.setMessage(exception.getMessage());
            
            return info;
        }
        
        private synchronized XMLParseInfoBean getSelfDefinedInfo(String msg, String type, String element)
        {
            XMLParseInfoBean info = new XMLParseInfoBean();
            
            info.setType(type);
            info.setOccurenceNumber(occurrenceNumber++);
            // The element name is stored in the publicId field, because no source position exists
            // for a self-defined message.
            info.setPublicId(element);
            info.setMessage(msg);
            
            return info;
        }
    }
    
}
