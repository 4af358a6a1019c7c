/*
 * Loads a single host record through HostDao inside a transaction and answers port questions by
 * reading that record directly. init needs the host name, DAO, transaction manager and transaction
 * config set beforehand. The port getters read hostVO, which only init fills, so they fail before
 * a successful init. reset calls init and then notifies each subscribed observer.
 */
package com.veldetia.eventlink.core.nodemanager.config;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
* Loads all host and port related settings for a given host.
*/
@ExcludeObfuscate
public class HostPortConfigImpl implements HostPortConfig {
   // -- DEPENDENCY INJECTION ---------------------------------------------------------------
   private String host;
   private HostDao hostDao;
   private TransactionConfig transactionConfig;
   private PlatformTransactionManager transactionManager;
   
   // -- INTERNAL VARIABLES -----------------------------------------------------------------
   private HostVO hostVO;

   //observers for change notification
   private Set<HostPortConfig.Observer> observers = new HashSet<HostPortConfig.Observer>();

   @ExcludeObfuscate
   public void setTransactionManager(PlatformTransactionManager transactionManager) {
      this.transactionManager = transactionManager;
   }

   @ExcludeObfuscate
   public void setTransactionConfig(TransactionConfig transactionConfig) {
      this.transactionConfig = transactionConfig;
   }

   @ExcludeObfuscate
   public void setHost(String host) {
      this.host = host;
   }

   @ExcludeObfuscate
   public void setHostDao(HostDao hostDao) {
      this.hostDao = hostDao;
   }

   @ExcludeObfuscate
   public void init() throws InitException {
      // The read runs in its own transaction, committed once the host is found and rolled back on
      // a missing host or a DaoException.
      TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
      try {
         hostVO = hostDao.getHost(host);
         // A missing host raises InitException with the host name; the DaoException handler below
         // does not catch it.
         if(hostVO == null) {
            transactionManager.rollback(transaction);
            throw new InitException(new ELMessage("NODEMANAGER00023", host));
         }
         
         transactionManager.commit(transaction);
      }
      catch (DaoException e) {
         transactionManager.rollback(transaction);
         // The DAO's message is kept in the InitException along with NODEMANAGER00024.
         throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00024"));
      }
   }

   public void subscribeObserver(HostPortConfig.Observer obs) {
      observers.add(obs);
   }

   public void unsubscribeObserver(HostPortConfig.Observer obs) {
      observers.remove(obs);
   }

   public void reset() throws InitException {
      init();
      // If init throws, no observer is called; if one observer throws, the rest are skipped, and
      // the HashSet gives no fixed order.
      for (HostPortConfig.Observer o : observers) {
         o.hostPortConfigUpdated();
      }
   }

   /**
    * Each port getter reads the HostVO from the last successful init, so the values change only
    * after reset.
    */
   public int getORIServerPort() {
      return hostVO.getOriServerPort();
   }
   public int getPortServerPort() {
      return hostVO.getPortServerPort();
   }
   public int getPortRangeMin() {
      return hostVO.getPortRangeMin();
   }
   public int getPortRangeMax() {
      return hostVO.getPortRangeMax();
   }
}
