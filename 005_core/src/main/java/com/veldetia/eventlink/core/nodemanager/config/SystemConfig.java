/*
 * Holds the system-wide configuration row read through SystemConfigDao and exposes its values
 * through getters that delegate to the loaded SystemConfigVO. init must follow injection of the
 * DAO, transaction manager and transaction config. It loads the row in a transaction, commits, and
 * then passes the configured system time zone to DBDate. reset reruns init and then notifies the
 * subscribed observers. Every getter needs a prior successful init, since systemConfigVO is null
 * until then.
 */
package com.veldetia.eventlink.core.nodemanager.config;

import com.veldetia.eventlink.core.common.dblib.DBDate;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.SystemConfigDao;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.SystemConfigVO;

import java.util.HashSet;
import java.util.Set;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
*  This class provides read access to the system config DB values
*/  

@ExcludeObfuscate
public class SystemConfig {
	
  // -- INTERNAL VARIABLES -----------------------------------------------------------------
  private SystemConfigVO systemConfigVO;
  
  // -- DEPENDENCY INJECTION ---------------------------------------------------------------
  private PlatformTransactionManager transactionManager;
  private TransactionConfig transactionConfig;
  private SystemConfigDao systemConfigDao;

   //observers for change notification
   private Set<Observer> observers = new HashSet<Observer>();

   public void subscribeObserver(Observer obs) {
      observers.add(obs);
   }

   public void unsubscribeObserver(Observer obs) {
      observers.remove(obs);
   }
  
  @ExcludeObfuscate
   public void setSystemConfigDao(SystemConfigDao systemConfigDao) {
      this.systemConfigDao = systemConfigDao;
   }

   @ExcludeObfuscate
   public void setTransactionManager(PlatformTransactionManager transactionManager) {
      this.transactionManager = transactionManager;
   }

   @ExcludeObfuscate
   public void setTransactionConfig(TransactionConfig transactionConfig) {
      this.transactionConfig = transactionConfig;
   }
  
   @ExcludeObfuscate
   public void init() throws InitException {
      // The transaction covers only the read; it is rolled back when the DAO returns no row or
      // throws DaoException.
      TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
      try {
         systemConfigVO = systemConfigDao.getSystemConfig();
         // A missing row is reported with NODEMANAGER00024 alone, the same code the DaoException
         // path adds to the DAO's message.
         if(systemConfigVO == null) {
            transactionManager.rollback(transaction);
            throw new InitException(new ELMessage("NODEMANAGER00024"));
         }
         
         transactionManager.commit(transaction);
         
         //pass the configured system time zone on to DBDate
         String timeZone = systemConfigVO.getSystemTimeZone();
         // The time zone is applied only after the load has been committed, so a failed load
         // leaves DBDate's earlier setting untouched.
         DBDate.setTimeZones(timeZone);
           
      }
      catch (DaoException e) {
         transactionManager.rollback(transaction);
         throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00024"));
      }
   }

  public void reset() throws InitException {
    init();
    // Observers run only after init succeeded, in no fixed order; an exception from one skips the
    // rest.
    for (Observer o : observers) {
      o.systemConfigUpdated();
    }
  }

  
  public String getAlarmDispatcherHost() {
    return systemConfigVO.getAlarmDispatcherHost();
  }

  public int getAlarmDispatcherPort() {
    return systemConfigVO.getAlarmDispatcherPort();
  }

  public boolean getSendWarnings() {
    return systemConfigVO.getSendWarnings();
  }

  public int getDataZeroThreshold() {
    return systemConfigVO.getDataZeroThreshold();
  }

  public int getDiagFiles() {
    return systemConfigVO.getDiagFiles();
  }

  public long getDiagRowsPerFile() {
    return systemConfigVO.getDiagRowsPerFile();
  }

  public long getExecLogDays() {
    return systemConfigVO.getExecLogDays();
  }

  public long getTrsWarningThreshold() {
      return systemConfigVO.getTrsWarningThreshold();
  }

/**
 * Implemented by components that must re-read these values after reset; the callback may throw
 * InitException, which reset passes on to its caller.
 */
public interface Observer {
    public void systemConfigUpdated() throws InitException;
  }
}
