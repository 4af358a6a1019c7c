/*
 * Creates the configured number of audit plugin instances from a PluginConfig. loadPlugin writes
 * count, host and name into the config and loads the class named by classname. It builds each
 * instance either directly or by wrapping an AuditPlugin in AuditPluginAdapter, then initialises
 * it with its own properties. Each reflection or init failure becomes an AuditException that
 * carries the plugin name.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPlugin;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class PluginLoader
{
   private Logger logger = Logger.getLogger(getClass().getName());
   private String host;
   private String name;
   
   public PluginLoader(String host, String name)
   {
      this.host = host;
      this.name = name;
   }
   
   /**
    * Modifies config, so count, host and name override any values read from the file. With count 0
    * the class is still loaded, but the returned list is empty.
    */
   public List<AuditPluginBase> loadPlugin(PluginConfig config, int count) throws AuditException
   {
      List<AuditPluginBase> plugins = new ArrayList<AuditPluginBase>();
      config.setProperty(PluginConfig.CONFIG_COUNT, count + "");
      config.setProperty(PluginConfig.CONFIG_HOST, host);
      config.setProperty(PluginConfig.CONFIG_NAME, name);
      
      String className = config.getProperty(PluginConfig.CONFIG_CLASSNAME);
      if (className == null)
      {
         throw new AuditException(new ELMessage("NODEMANAGER05010", name));
      }
      logger.finer("Loading class '" + className + "'.");
      
      try
      {
         Class<?> pluginClass = Class.forName(className);
         Class<?> superClass = pluginClass.getSuperclass();
         boolean useAdapter = true;
         // Only the direct superclass is compared. A class extending a subclass of AuditPluginBase
         // takes the adapter path, where it must be an AuditPlugin or the cast fails with
         // NODEMANAGER05013.
         if(superClass.equals(AuditPluginBase.class))
         {
            useAdapter = false;
         }

         for(int i = 0; i < count; i++)
         {
            AuditPluginBase plugin;
            if(useAdapter)
            {
               // newInstance needs an accessible no-argument constructor; otherwise it throws
               // IllegalAccessException or InstantiationException.
               AuditPlugin oldSchoolPlug = (AuditPlugin)pluginClass.newInstance();
               plugin = new AuditPluginAdapter(oldSchoolPlug);
           }
            else
            {
               plugin = (AuditPluginBase)pluginClass.newInstance();
            }
            // Config serves as the defaults, so each instance sees the shared settings plus its
            // own index, from 0 to count-1.
            Properties pluginParams = new Properties(config);
            pluginParams.setProperty(PluginConfig.CONFIG_INDEX, i + "");
            // If init throws for one instance, the instances already built are dropped and no list
            // is returned.
            plugin.init(pluginParams);
            plugins.add(plugin);
         }
         return plugins;
      }
      catch (ClassNotFoundException e)
      {
         ELMessage elm = new ELMessage ("NODEMANAGER05011", name, e.toString());
         throw new AuditException(elm, e);
      }
      catch (IllegalAccessException e)
      {
         ELMessage elm = new ELMessage ("NODEMANAGER05012", name, e.toString());
         throw new AuditException(elm, e);            
      }
      catch (InstantiationException e)
      {
         // Shares its message key with IllegalAccessException.
         ELMessage elm = new ELMessage ("NODEMANAGER05012", name, e.toString());
         throw new AuditException(elm, e);
      }
      catch (ClassCastException e)
      {
         ELMessage elm = new ELMessage ("NODEMANAGER05013", name, e.toString());
         throw new AuditException(elm, e);
      }
      catch (PluginException e)
      {
         ELMessage elm = new ELMessage ("NODEMANAGER05014", name, e.toString());
         throw new AuditException(elm, e);
      }
   }
}
