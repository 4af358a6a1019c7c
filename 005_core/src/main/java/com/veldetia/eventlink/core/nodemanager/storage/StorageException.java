package com.veldetia.eventlink.core.nodemanager.storage;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * This class is an exception wrapper so far.
 * This is used to indicate an exceptions that relates to the storage component.
 */
public class StorageException extends ELException {

   /**
    * Fixed so serialized instances stay compatible while the class shape is unchanged.
    */
   private static final long serialVersionUID = 1000L;

   /**
    * Constructor that just confirms to the parent class signature.
    *
    * @param msg - message that will be contained in the exception
    */
   public StorageException(ELMessage msg) {
      // The message carries the error code and arguments that callers log or return.
      super(msg);
      
   }

}
