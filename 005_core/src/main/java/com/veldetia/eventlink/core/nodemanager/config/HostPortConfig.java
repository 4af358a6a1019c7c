/*
 * Declares access to one host's port settings. It includes the setters for the host name, DAO and
 * transaction objects that init needs, and an observer hook run after reset reloads the values.
 */
package com.veldetia.eventlink.core.nodemanager.config;

import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;

import org.springframework.transaction.PlatformTransactionManager;

/**
* Reads and reloads host and port settings.
*/
public interface HostPortConfig {
   public void setTransactionManager(PlatformTransactionManager transactionManager);
   public void setTransactionConfig(TransactionConfig transactionConfig);
   public void setHost(String host);
   public void setHostDao(HostDao hostDao);
   
   public void init() throws InitException;
   public void subscribeObserver(Observer obs);
   public void unsubscribeObserver(Observer obs);
   
   /**
    * reset reloads the values the same way init does and then notifies the subscribed observers.
    */
   public void reset() throws InitException;
   
   //port server settings of the host
   public int getORIServerPort();
   public int getPortServerPort();
   public int getPortRangeMin();
   public int getPortRangeMax();
   
   public interface Observer {
      public void hostPortConfigUpdated() throws InitException;
   }
}
