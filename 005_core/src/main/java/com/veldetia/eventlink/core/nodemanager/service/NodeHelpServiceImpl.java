/*
 * Copies a stored document file out of the database into a local file. A caller passes an id, a
 * type of LIB, APP or CFG, a file name and a target file. The type picks one of three DAOs, and
 * each returns the file's contents as a list of byte arrays. Only the first array is turned into a
 * stream by the blob content service and copied to the target, with parent folders created first.
 * The normal path then grants execute rights on the written file, the test path does not, and
 * every DAO or I/O failure surfaces as a DBException carrying an ELMessage code.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.nodemanager.dao.ApplicationDao;
import com.veldetia.eventlink.core.nodemanager.dao.ConfigurationDao;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.LibraryDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

/**
 * Implementation of the generic service interface.
 */
public class NodeHelpServiceImpl implements NodeHelpService {

	private static Logger logger = Logger.getLogger(NodeHelpServiceImpl.class.getName());
	
    /**
     * Injected through the setters. The load methods use the DAOs and the blob service without a
     * null check, so the DAO for the requested type and the blob service must be set before a load
     * call.
     */
    private ApplicationDao applicationDao;
    private ConfigurationDao configurationDao;
    private LibraryDao libraryDao; 
    private BlobContentService blobContentService;      

    /**
     * @return the applicationDao
     */
    public ApplicationDao getApplicationDao() {
        return this.applicationDao;
    }

    /**
     * @param applicationDao the applicationDao to set
     */
    public void setApplicationDao(ApplicationDao applicationDao) {
        this.applicationDao = applicationDao;
    }

    /**
     * @return the configurationDao
     */
    public ConfigurationDao getConfigurationDao() {
        return this.configurationDao;
    }

    /**
     * @param configurationDao the configurationDao to set
     */
    public void setConfigurationDao(ConfigurationDao configurationDao) {
        this.configurationDao = configurationDao;
    }

    /**
     * @return the libraryDao
     */
    public LibraryDao getLibraryDao() {
        return this.libraryDao;
    }

    /**
     * @param libraryDao the libraryDao to set
     */
    public void setLibraryDao(LibraryDao libraryDao) {
        this.libraryDao = libraryDao;
    }
    
    /**
     * @return the blobContentService
     */
    public BlobContentService getBlobContentService() {
        return this.blobContentService;
    }

    /**
     * @param blobContentService the blobContentService to set
     */
    public void setBlobContentService(BlobContentService blobContentService) {
        this.blobContentService = blobContentService;
    }    
    
 
    /**
     * The three lookups below share one shape: ask a single DAO for the file's contents under an
     * id and name, and rewrap a DaoException as a DBException with code NODEMANAGER06004 and the
     * DAO's message, so callers handle one exception type.
     */
    private List<byte[]> getAppContentsById(long id, String fileName) throws DBException {
        try {
            return this.applicationDao.findAppDocFileContent(id, fileName);
        } catch (DaoException e) {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
    }

    private List<byte[]> getCfgContentsById(long id, String fileName) throws DBException {
        try {
            return this.configurationDao.findCfgDocFileContent(id, fileName);
        } catch (DaoException e) {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }
    }
    
    private List<byte[]> getLibContentsById(long id, String fileName) throws DBException{
        try {
            return this.libraryDao.findLibDocFileContent(id, fileName);
        } catch (DaoException e) {
            throw new DBException(new ELMessage("NODEMANAGER06004", e.getMessage()));
        }         
    }
    
    @Override
    public void loadNodeHelp(long id, String type, String fileName, File target) throws DBException {
        List<byte[]> result = null;
        // The type is matched ignoring case, so "lib" and "Lib" both reach the library DAO. Any
        // other value, such as "DOC", fails with an "unknown type" message before any lookup.
        if (type.equalsIgnoreCase("LIB")) {
            result = getLibContentsById(id, fileName);
        } else if (type.equalsIgnoreCase("APP")) {
            result = getAppContentsById(id, fileName);
        } else if (type.equalsIgnoreCase("CFG")) {
            result = getCfgContentsById(id, fileName);            
        } else {
            throw new DBException(new ELMessage("NODEMANAGER06004", "unknown type"));
        }
        // write into file
        ListIterator<byte[]> litr = result.listIterator();
        // Only the first entry of the list is written. With an empty list, no target file or
        // folder is created and the method returns without error.
        if (litr.hasNext()) {
            InputStream inStream = this.blobContentService.blobToStream(litr.next());
            try {
            	writeFile(inStream, target);
            } finally {
                try {
                    // The stream is closed here whatever writeFile does, although writeFile also
                    // closes its buffered wrapper. Errors from this close are dropped, so a
                    // DBException from the copy is the one that propagates.
                    inStream.close();
                } catch (IOException e) {
                }
            }            

        }
        result = null;
        litr = null;
    }
    
    /**
     * Uses the same lookup and dispatch as loadNodeHelp, but the copy goes through writeFileTest,
     * so the written file gets no execute rights.
     */
    @Override
    public void loadNodeHelpTest(long id, String type, String fileName, File target) throws DBException {
        List<byte[]> result = null;
        if (type.equalsIgnoreCase("LIB")) {
            result = getLibContentsById(id, fileName);
        } else if (type.equalsIgnoreCase("APP")) {
            result = getAppContentsById(id, fileName);
        } else if (type.equalsIgnoreCase("CFG")) {
            result = getCfgContentsById(id, fileName);            
        } else {
            throw new DBException(new ELMessage("NODEMANAGER06004", "unknown type"));
        }
        // write into file
        ListIterator<byte[]> litr = result.listIterator();
        if (litr.hasNext()) {
            InputStream inStream = this.blobContentService.blobToStream(litr.next());
            try {
            	writeFileTest(inStream, target);
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }            

        }
        result = null;
        litr = null;
    }    

    /**
     * Copies the stream to the file in 1024-byte chunks and then adds execute rights. The rights
     * step runs only after a finished copy, because a copy failure throws out of the method first.
     */
    private void writeFile(InputStream inputStream, File file) throws DBException 
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try { 
            // create folders
            File dir = new File(file.getParent());            
            // The result of mkdirs is not checked. If the folders cannot be made, the
            // FileOutputStream below throws an IOException, which is reported as NODEMANAGER06011
            // with the target's absolute path and the exception text.
            dir.mkdirs();
            in = new BufferedInputStream(inputStream);  //wrap source stream
            out = new BufferedOutputStream(new FileOutputStream(file)); //create output stream for destination file
    
            byte[] buffer = new byte[1024]; 
            int length; 
            // read returns how many bytes it filled, which can be fewer than 1024, so only that
            // many are written. For a 2500-byte blob the loop writes 1024, 1024 and 452 bytes
            // before read returns -1.
            while ( ( length = in.read(buffer) ) != -1 ) 
            { 
                out.write(buffer, 0, length); 
            } //copy bytes  
            out.close(); // close flushes the buffer, so a failed final write is reported
            buffer = null; // free mem when its possible        
            
        } 
        catch (IOException e) 
        { 
            throw new DBException(new ELMessage("NODEMANAGER06011", file.getAbsolutePath(), e.toString()));
        } 
        finally   //close data flow 
        { 
            // The stream was already closed in the copy step; these calls only release it after an
            // earlier failure, so their errors are ignored.
            if ( out != null ) { try { out.flush(); } catch ( IOException ign ) {} } 
            if ( out != null ) { try { out.close(); } catch ( IOException ign ) {} } 
            if ( in != null ) { try { in.close(); } catch ( IOException ign ) {} } 
        } 
    
        try {        
            // A FileException from granting rights becomes NODEMANAGER06012, and the file stays on
            // disk with its copied content.
            FileOperations.addExecRights(file);
        } catch (FileException e1) {
            throw new DBException(new ELMessage(e1.getMsg(), "NODEMANAGER06012", file.getAbsolutePath()));
        }              
    }
    
    /**
     * Performs the same copy as writeFile but ends once the streams are released, leaving the
     * file's rights unchanged.
     */
    private void writeFileTest(InputStream inputStream, File file) throws DBException 
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try { 
            // create folders
            File dir = new File(file.getParent());            
            dir.mkdirs();
            in = new BufferedInputStream(inputStream);  //wrap source stream
            out = new BufferedOutputStream(new FileOutputStream(file)); //create output stream for destination file
    
            byte[] buffer = new byte[1024]; 
            int length; 
            while ( ( length = in.read(buffer) ) != -1 ) 
            { 
                out.write(buffer, 0, length); 
            } //copy bytes  
            out.close(); // close flushes the buffer, so a failed final write is reported
            buffer = null; // free mem when its possible        
            
        } 
        catch (IOException e) 
        { 
            throw new DBException(new ELMessage("NODEMANAGER06011", file.getAbsolutePath(), e.toString()));
        } 
        finally   //close data flow 
        { 
            if ( out != null ) { try { out.flush(); } catch ( IOException ign ) {} } 
            if ( out != null ) { try { out.close(); } catch ( IOException ign ) {} } 
            if ( in != null ) { try { in.close(); } catch ( IOException ign ) {} } 
        } 
    }

}
