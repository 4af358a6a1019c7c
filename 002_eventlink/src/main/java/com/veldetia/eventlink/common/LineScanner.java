/*
 * Contract for reading text one line at a time with a cursor that can be moved.
 */
package com.veldetia.eventlink.common;

public interface LineScanner {

    boolean hasNext();
    
    String next();
    
    int getPos();
    
    void setPos(int pos);
    
}
