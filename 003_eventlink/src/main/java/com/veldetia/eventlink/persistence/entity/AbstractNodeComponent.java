/*
 * Base for versioned node components that own parameters, library specs, docs, messages and files
 * of type T. Subclasses supply these collections. This class adds lookups over them; each one is a
 * linear scan or a call to a Parameter or File helper.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.common.Versioned;
import com.veldetia.eventlink.persistence.AbstractEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class AbstractNodeComponent<T extends File> extends AbstractEntity implements Versioned {
    
    public abstract String getName();
    
    protected abstract String getDescription();
    
    protected abstract java.util.Set<Parameter> getParams();
    
    public abstract List<LibSpec> getLibraries();
    
    public abstract Set<Doc> getDocs();
    
    public abstract Set<T> getFiles();
    
    public abstract void setDocs(Set<Doc> docs);
    
    public abstract void setFiles(Set<T> files);
    
    public abstract Set<Message> getMessages();
    
    /**
     * Returns true when the name of any library spec equals libName exactly, and false when there
     * are no libraries.
     */
    public boolean dependsOnLibrary(String libName) {
        for (LibSpec libSpec : getLibraries()) {
            if(libSpec.getLibName().equals(libName)) {
                return true;
            }
        }
        return false;
    }
    
    public Collection<Parameter> getHiddenParams() {
        return Parameter.hiddenParams(getParams());
    }
    
    public Parameter findParam(String name) {
        return Parameter.findByName(getParams(), name);
    }
    
    /**
     * Returns the first message whose key equals key, or null. A message with a null key throws
     * NullPointerException during the scan.
     */
    public Message findMessage(String key) {
        Set<Message> messages = getMessages();
        for (Message message : messages) {
            if(message.getKey().equals(key)) {
                return message;
            }
        }
        return null;
    }
    
    /**
     * T is bound to File, so the File.findFile helper returns the subclass's own file type.
     */
    public T findFile(String path, String name) {
        return File.findFile(getFiles(), path, name);
    }
    
    public T findFile(String name) {
        return File.findFile(getFiles(), name);
    }
}
