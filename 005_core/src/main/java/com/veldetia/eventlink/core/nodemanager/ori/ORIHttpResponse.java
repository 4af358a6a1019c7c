/*
 * Builds and writes an HTTP/1.1 response. The response is a status line, header fields from a map,
 * a blank line, and then either a byte range of a file or a string body. Callers set the status,
 * headers and content through the setters, then call write. After setError, write emits only the
 * status line, with no headers or body. The constructor presets the Server and Date headers.
 */
package com.veldetia.eventlink.core.nodemanager.ori;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.StreamHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ORIHttpResponse implements ORIResponse
{
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;

    public static final String HTTP_BAD_REQUEST_MSG = "Bad Request";
    public static final String HTTP_NOT_FOUND_MSG = "Not Found";
    public static final String HTTP_METHOD_NOT_ALLOWED_MSG = "Method Not Allowed";
    public static final String HTTP_SERVICE_UNAVAILABLE_MSG = "Service Unavailable";
    public static final String HTTP_INTERNAL_SERVER_ERROR_MSG = "Internal Server Error";
    public static final String HTTP_DEFAULT_ERROR_MSG = "Error";

    /**
     * Stays at 200 OK unless setError replaces it.
     */
    protected String httpResp = "HTTP/1.1 " + 200 + " OK";

    /**
     * HTTP lines end with CRLF.
     */
    private static final String EOL = "\r\n";
    private static final String SERVER = "EventLink ORI server";
    private Logger logger;
    
    /**
     * Used only to tag log messages with the worker number.
     */
    int index = 0;
    /**
     * A HashMap, so header order on the wire is unspecified; putting the same name again replaces
     * the earlier value.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String respContent;
    private File contentFile;
    /**
     * offset and length stay -1 until a setContentFile call; write uses them as the skip and copy
     * counts for the file body.
     */
    private long offset = -1;
    private long length = -1;
    
    /**
     * Set by either setError overload; switches write to the status-line-only path.
     */
    private boolean NOT_OK = false;

    public ORIHttpResponse()
    {
        logger = Logger.getLogger("com.veldetia.eventlink.core.nodemanager.ori");
        Date date = new Date();

        //Mandatory headers
        params.put("Server", SERVER);
        params.put("Date", date.toString());
    }
    
    public void setParameter(String name, String value)
    {
        params.put(name, value);
    }

    public void setIndex(int index)
    {
    	this.index = index;
    }
    
    public void setContentFile(File file)
    {

        params.put("Content-Type", "application/octet-stream");
        params.put("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
        contentFile = file;
        // EL-content-length always carries the full file size, while Content-Length carries the
        // bytes actually sent; here both equal the file size.
        params.put("EL-content-length", Long.toString(contentFile.length()));
        //set offset and length to default values
        offset = 0;
    	params.put("EL-Offset", Long.toString(offset));
        logger.fine("ORI worker("+index+") Offset = " + offset);
    	length = file.length();
    	logger.fine("ORI worker("+index+") Length = " + length);
        params.put("Content-Length", Long.toString(length));
    }
    
    public void setContentFile(File file, long offset, long length)
    {

        params.put("Content-Type", "application/octet-stream");
        params.put("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
        contentFile = file;
        params.put("EL-content-length", Long.toString(contentFile.length()));
        //set offset
        if (offset > file.length())
        {
            logger.fine("ORI worker("+index+") Offset '" + offset + "' is greater than file length '" + file.length() +"'");
        	offset = file.length();
            logger.fine("ORI worker("+index+") Offset set to '" + file.length() + "'");
        }        	
    	this.offset = offset;
    	params.put("EL-Offset", Long.toString(this.offset));
        logger.fine("ORI worker("+index+") Offset = " + offset);    	
    	
        //set length
        if (file.length()-offset < length)
        {
            logger.fine("ORI worker("+index+") File length '" + file.length() + "'-'" + offset + "' smaller than length '" + length + "'");
        	length = file.length()-offset;
            logger.fine("ORI worker("+index+") Length set to '" + length + "'");
        }
        this.length = length;
        logger.fine("ORI worker("+index+") Length = " + length);
        params.put("Content-Length", Long.toString(length));
    }

    public void write(OutputStream out) throws ORIException
    {
        logger.fine("ORI worker("+index+") Writing HTTP response");
        try
        {
            Writer outWriter = new BufferedWriter(new OutputStreamWriter(out));
            // Error path: only the status line and one CRLF are sent.
            if (NOT_OK) {
            	outWriter.write(httpResp);
            	outWriter.write(EOL);
            	outWriter.flush();
            	return;
            }
            
            outWriter.write(httpResp);
            logger.fine("ORI worker("+index+") Response status = " + httpResp);
            outWriter.write(EOL);

            writeParams(outWriter);
            outWriter.write(EOL);
            // The flush pushes the header text out before the raw file bytes are copied straight
            // to out, so headers come first on the wire.
            outWriter.flush();
            
            if (contentFile != null) {
            	logger.fine("ORI worker("+index+") Content file is: " + contentFile.getAbsolutePath());
            	// The file is reopened by path, skipped to offset, and exactly length bytes are
            	// copied.
            	InputStream is = new FileInputStream(contentFile.getAbsolutePath());
				StreamHandler sth = new StreamHandler(is);
				sth.skip(offset);
				logger.fine("ORI worker("+index+") Writing response content to output");
				sth.copy(out, length);
				is.close();
				out.flush();
			} else {
	            logger.fine("ORI worker("+index+") Writing response content to output");
				// Used only when no content file was set.
				outWriter.write(respContent);
				outWriter.flush();
			}
            logger.fine("ORI worker("+index+") HTTP response written");
        }
        catch(IOException ioe)
        {
            logger.severe("ORI worker("+index+") Error occurred while writing HTTP response: " + ioe.toString());
            ioe.printStackTrace();
            throw new ORIException(new ELMessage("NODEMANAGER09007", ioe.toString()));
        }
    }

    public void setContent(String content)
    {
        setContent(content, "text/plain");
    }
    
    public void setContent(ORIStruct struct)
    {
        setContent(struct.toString(), "text/plain");
    }
    
    public void setContent(String content, String contentType)
    {
        params.put("Content-Type", contentType);
        // Overwrites any Content-Type and Content-Length set earlier; if a content file was
        // already set, the file is still what write sends.
        params.put("Content-Length", Integer.toString(content.length()));
        respContent = content;
    }

    public void setError(int code)
    {
        switch(code)
        {
        case HTTP_BAD_REQUEST:
            httpResp = "HTTP/1.1 " + code + " " + HTTP_BAD_REQUEST_MSG;
            break;
        case HTTP_NOT_FOUND:
            httpResp = "HTTP/1.1 " + code + " " + HTTP_NOT_FOUND_MSG;
            break;
        case HTTP_METHOD_NOT_ALLOWED:
            httpResp = "HTTP/1.1 " + code + " " + HTTP_METHOD_NOT_ALLOWED_MSG;
            break;
        case HTTP_SERVICE_UNAVAILABLE:
            httpResp = "HTTP/1.1 " + code + " " + HTTP_SERVICE_UNAVAILABLE_MSG;
            break;
        case HTTP_INTERNAL_SERVER_ERROR:
            httpResp = "HTTP/1.1 " + code + " " + HTTP_INTERNAL_SERVER_ERROR_MSG;
            break;
        default:
            // Codes without a dedicated phrase get "Error", e.g. 418 gives "HTTP/1.1 418 Error".
            httpResp = "HTTP/1.1 " + code + " " + HTTP_DEFAULT_ERROR_MSG;
        }
        NOT_OK = true;
    }

    public void setError(int code, String msg)
    {
        // msg is used verbatim as the reason phrase.
        httpResp = "HTTP/1.1 " + code + " " + msg;
        NOT_OK = true;
    }

    private void writeParams(Writer writer) throws IOException
    {
        logger.fine("ORI worker("+index+") Writing response fields");
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Each header is written as "Name: value" followed by CRLF.
            writer.write(e.getKey().toString() + ": " + e.getValue().toString());
            logger.fine("ORI worker("+index+") Response field '" + e.getKey().toString() + ": " + e.getValue().toString() + "'");
            writer.write(EOL);
        }
    }
    
}
