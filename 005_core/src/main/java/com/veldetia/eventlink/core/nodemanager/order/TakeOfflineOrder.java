/*
 * Finds offline files older than a limit and starts one take-offline action for each storage that
 * has any. The limit comes from the order's second parameter. init and analyse do nothing, so
 * execute does all the work. It asks the offline store for files grouped under keys made of stream
 * ID, node ID and storage name, splits each key, and skips empty groups. It hands each remaining
 * group to the action factory and reports success once every action has been started.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.storage.Offline;
import com.veldetia.eventlink.core.nodemanager.storage.OfflineFactory;
import com.veldetia.eventlink.core.nodemanager.storage.OfflineFile;
import com.veldetia.eventlink.core.nodemanager.storage.StorageException;
import com.veldetia.eventlink.core.nodemanager.storage.TakeOfflineAction;
import com.veldetia.eventlink.core.nodemanager.storage.TakeOfflineActionFactory;
import com.veldetia.eventlink.core.nodemanager.vo.OrderVO;

import java.util.List;
import java.util.Map;

/**
 * Order that starts a take-offline action for every storage holding
 * offline files older than the given limit.
 * 
 */
@ExcludeObfuscate
public class TakeOfflineOrder extends Order
{
  private TakeOfflineActionFactory takeOfflineActionFactory;
  private OfflineFactory offlineFactory;
  private String olderThan;   // all files older than this will be taken
  
  @ExcludeObfuscate
  public void setTakeOfflineActionFactory(TakeOfflineActionFactory takeOfflineActionFactory)
  {
    this.takeOfflineActionFactory = takeOfflineActionFactory;
  }

  @ExcludeObfuscate
  public void setOfflineFactory(OfflineFactory offlineFactory)
  {
    this.offlineFactory = offlineFactory;
  }

  @Override
  public void setProperties(OrderVO orderVO) throws OrderException
  {
    super.setProperties(orderVO);
    // Parameter 2 is passed to the storage unchanged, so its format is whatever getOlderThan
    // accepts.
    this.olderThan = orderVO.getParameter2();
  }

  @Override
  public void init() throws OrderInitException
  {
    // do nothing here
  }

  @Override
  public void analyse() throws OrderException
  {
    // do nothing here
  }

  @Override
  public void execute() throws OrderException
  {
    start();
    Offline offline = offlineFactory.getOffline();
    Map<String, List<OfflineFile>> results = null;
    try
    {
      results = offline.getOlderThan(olderThan);
    }
    catch (StorageException ex)
    {
      // A storage error ends the order as failed and rethrows with the storage message; no action
      // has been started at that point.
      finishFailed();
      throw new OrderException(new ELMessage(ex.getMsg(), "NODEMANAGER00030"));
    }      
    // A null result leaves nothing to do, and the order still finishes successfully.
    if (results != null)
    {
      for (Map.Entry<String, List<OfflineFile>> entry : results.entrySet()) 
      {
        String key = entry.getKey();
        List<OfflineFile> value = entry.getValue();
        // the key has the form streamID_nodeID_storage
        String[] parts = key.split("_", 3);   // limit 3 keeps storage names containing delimiters intact
        // The key 12_7_disk_a, for example, splits into 12, 7 and disk_a. The IDs are parsed as
        // int, so a non-numeric part throws NumberFormatException.
        long streamID = Integer.parseInt(parts[0]);
        long nodeID = Integer.parseInt(parts[1]);        
        String storage = parts[2];
        // Empty groups are skipped only after their key has been parsed, so key parsing runs for
        // every entry.
        if (value.isEmpty())
        {
          continue;   // there are no files for this storage
        }
        TakeOfflineAction action = takeOfflineActionFactory.createFilesAction(streamID, nodeID, storage, value);
        action.start();
      }
    }
    finishSuccess();
  }

}
