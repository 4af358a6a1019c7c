/*
 * Reads one host's directory rows through HostDao inside a transaction and turns them into
 * per-type path fields and a RootDir list. init needs host, hostDao, transactionConfig and
 * transactionManager to be set first; it checks each directory, sorts the paths by type and
 * commits. reset reruns init, then notifies the subscribed observers. The getters return the
 * fields themselves, so a caller holding the map or list sees a later reset clear and refill them.
 */
package com.veldetia.eventlink.core.nodemanager.config;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.dao.DaoException;
import com.veldetia.eventlink.core.nodemanager.dao.HostDao;
import com.veldetia.eventlink.core.nodemanager.monitor.RootDir;
import com.veldetia.eventlink.core.nodemanager.tx.TransactionConfig;
import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryVO;
import com.veldetia.eventlink.core.nodemanager.vo.HostVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
* Loads all host directories for a given host.
*/
@ExcludeObfuscate
public class HostDirectoryConfigImpl implements HostDirectoryConfig {
   // -- DEPENDENCY INJECTION ---------------------------------------------------------------
   private String host;
   private HostDao hostDao;
   private TransactionConfig transactionConfig;
   private PlatformTransactionManager transactionManager;
   
   // -- INTERNAL VARIABLES -----------------------------------------------------------------
   private HostVO hostVO;
   //host directory type to path pointers for easier navigation
   private String offlineRoot;
   private String storageRoot;
   private String controlRoot;
   //different data directories:: key: directory element type (data, data1, data2, ...) value: directory path
   private Map<String, String> dataRoots = new HashMap<String, String>();

   //observers for change notification
   private Set<HostDirectoryConfig.Observer> observers = new HashSet<HostDirectoryConfig.Observer>();
   //directory list
   private List<RootDir> roots = new ArrayList<RootDir>();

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
      // One transaction spans the host lookup and the loop, so a failed directory check also rolls
      // back the read.
      TransactionStatus transaction = transactionManager.getTransaction(transactionConfig);
      try {
         hostVO = hostDao.getHost(host);
         // A missing host is rolled back and reported with its name; this InitException is not
         // caught by the DaoException handler below and leaves init directly.
         if(hostVO == null) {
            transactionManager.rollback(transaction);
            throw new InitException(new ELMessage("NODEMANAGER00023", host));
         }
         
         // All root entries from earlier loads are cleared, so a type no longer listed is dropped.
         roots.clear();
         dataRoots.clear();
         // Nulling the single roots makes, say, getOfflineRoot return null once the host no longer
         // has an offline row.
         controlRoot = null;
         storageRoot = null;
         offlineRoot = null;
         for(HostDirectoryVO hostDirectory : hostVO.getHostDirectories()) {
            //directory permission checks
            try {
               // Every row is checked before it is classified, including rows whose type matches
               // none of the branches; the first failure aborts the whole load.
               checkPath(hostDirectory.getId().getType(), hostDirectory.getPath());
            }
            catch (InitException e) {
               transactionManager.rollback(transaction);
               throw e;
            }
            // Matching is exact for control, storage and offline; if two rows share such a type,
            // the one iterated last wins.
            if(hostDirectory.getId().getType().equals("control")) {
               controlRoot = hostDirectory.getPath();
            }
            else if(hostDirectory.getId().getType().equals("storage")) {
               storageRoot = hostDirectory.getPath();
            }
            else if(hostDirectory.getId().getType().equals("offline")) {
               offlineRoot = hostDirectory.getPath();
            }
            else if(hostDirectory.getId().getType().startsWith("data")) {
               // A type beginning with data keeps its full name as the key, so rows typed data,
               // data1 and data2 give three entries.
               dataRoots.put(hostDirectory.getId().getType(), hostDirectory.getPath());
            }
            //translate this DB VO to a domain object and add to our RootDir list
            roots.add(new RootDir(hostDirectory));
         }
         
         transactionManager.commit(transaction);
      }
      catch (DaoException e) {
         e.printStackTrace();
         transactionManager.rollback(transaction);
         // The DAO's message travels in the InitException together with NODEMANAGER00024.
         throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00024"));
      }
   }

   public void subscribeObserver(HostDirectoryConfig.Observer obs) {
      observers.add(obs);
   }

   public void unsubscribeObserver(HostDirectoryConfig.Observer obs) {
      observers.remove(obs);
   }

   public void reset() throws InitException {
      init();
      // Observers hear only after init succeeded, in no fixed order; if one throws, the rest are
      // skipped.
      for (HostDirectoryConfig.Observer o : observers) {
         o.hostDirectoryConfigUpdated();
      }
   }

   public String getOfflineRoot() {
      return offlineRoot;
   }

   public String getStorageRoot() {
      return storageRoot;
   }

   public String getControlRoot() {
      return controlRoot;
   }

   public Map<String, String> getDataRoots() {
      return dataRoots;
   }

   public Set<HostDirectoryVO> getRoots() {
      // Unlike getRootDirs, this returns the raw directory set of the last loaded HostVO and needs
      // init to have run first.
      return hostVO.getHostDirectories();
   }
   public List<RootDir> getRootDirs() {
      return roots;
   }

   /**
    * Turns a FileException from the permission check into an InitException that also names the
    * directory type and path of the failing row.
    */
   private void checkPath(String type, String path) throws InitException {
      try {
         FileOperations.dirPermissionCheck(new File(path), true);
      }
      catch (FileException e) {
         throw new InitException(new ELMessage(e.getMsg(), "NODEMANAGER00010", type, path));
      }
   }

}
