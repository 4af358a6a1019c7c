/*
 * Describes one host's configured directories: single control, storage and offline roots, a map of
 * data roots, and the full directory list. Observers can register to be told after reset reloads
 * them.
 */
package com.veldetia.eventlink.core.nodemanager.config;

import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.monitor.RootDir;
import com.veldetia.eventlink.core.nodemanager.vo.HostDirectoryVO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Provides the root directories configured for a host.
*/
public interface HostDirectoryConfig {
   public void subscribeObserver(Observer obs);
   public void unsubscribeObserver(Observer obs);
   
   public void reset() throws InitException;
   
   public String getStorageRoot();
   public String getOfflineRoot();
   public String getControlRoot();

   public Map<String, String> getDataRoots();
   public Set<HostDirectoryVO> getRoots();
   public List<RootDir> getRootDirs();
   
   /**
    * Implemented by components that must react after reset reloads the directories; the callback
    * may itself fail with InitException.
    */
   public interface Observer {
      public void hostDirectoryConfigUpdated() throws InitException;
   }
}
