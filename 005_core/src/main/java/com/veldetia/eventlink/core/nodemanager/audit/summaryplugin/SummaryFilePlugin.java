package com.veldetia.eventlink.core.nodemanager.audit.summaryplugin;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.modules.auditplugin.AuditEntry;
import com.veldetia.eventlink.core.modules.auditplugin.AuditPluginBase;
import com.veldetia.eventlink.core.modules.auditplugin.AuditTime;
import com.veldetia.eventlink.core.modules.auditplugin.InputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.OutputEntry;
import com.veldetia.eventlink.core.modules.auditplugin.PluginException;
import com.veldetia.eventlink.core.modules.auditplugin.ScheduleEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <p> This audit plugin handles the formatting of the incoming audit, input and output entries and writes them into a human readable log file. It assigns
 * every output file into a valid time slot and tries to fill that slot up with data from input and output entries belonging to the same time slot. </p>
 */
@ExcludeObfuscate
public class SummaryFilePlugin extends AuditPluginBase
{
  /**
   * Hour bucket pattern used for output sub-directories and map keys. Minutes and seconds are
   * literal zeros, so every instant in one hour maps to one key; a time of 14:37:05 gives the hour
   * digits "14" followed by "0000". The fixed-width digits let the keys be parsed as long and
   * compared numerically in time order.
   */
  @ExcludeObfuscate
  public static final String DIR_TIMEFORMAT = "yyyyMMddHH0000";
  @ExcludeObfuscate
  public static final String DEFAULT_TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";

  /**Minimum amount of hourly time buckets to hold as values in memory maps.*/
  private static final int TIMESLOT_LIMIT_MIN = 2;
  /**Maximum amount of hourly time buckets to hold as values in memory maps.*/
  private static final int TIMESLOT_LIMIT_MAX = 49;

  private Map<String, List<CounterRuleBean>> counterRuleSets;
  private Map<String, InputOutputRuleBean> inputRuleSets;
  private Map<String, InputOutputRuleBean> outputRuleSets;

  private AuditTime auditTime;
  private String timeFormat;

  /**
   * Keyed by hour slot, then outputId to inputId. It is filled from audit entries and read by
   * postHandleOutputEntry to link output entries back to their input.
   */
  private HashMap<String, HashMap<String, String>> hourlyOutputId2InputIdMap;
  /**
   * Keyed by "stream|node|inputId". Holds text that is still waiting to be appended to that
   * input's summary file. preCommit replaces it with a new map after writing.
   */
  private Map<String, NodePerInputDataBean> writableData;

  /**
   * Output entries whose inputId could not be resolved yet. They are retried on every preCommit
   * until they link or grow too old.
   */
  private List<OutputEntry> outputEntries;

  /**
   * Keyed by hour slot, then inputId to a pair. pair[0] is the inputId while the file still
   * carries its temporary name, and null once it has been renamed. pair[1] is the target name
   * "inputId_sourceId_filename", or null while it is unknown.
   */
  private HashMap<String, HashMap<String, String[]>> hourlyInputId2OutputFileNameMap;

  private String outputBaseDir;

  /**
   * Each element is {inputId, outputFolderPath}. The file at folder + inputId is still waiting for
   * its final name.
   */
  private List<String[]> filesToRename;
  /**Upper limit of how many hourly time slots should the plugin consume in memory to hold data in relation to inputIds, outputIds and filenames in the
   * output directory.*/
  private int inMemoryMax;
  /**Java utility logger.*/
  private Logger logger = Logger.getLogger(getClass().getName());

  /**Start time, in milliseconds, of the current batch. Used for logging purposes.*/
  private long timeStart = 0;

  /**Amount of input entries handled since the last preCommit call. Used for logging purposes.*/
  private int inputs = 0;

  /**Amount of output entries handled since the last preCommit call. Used for logging purposes.*/
  private int outputs = 0;

  /**Amount of audit entries handled since the last preCommit call. Used for logging purposes.*/
  private int audits = 0;

  /**Constructor.*/
  @ExcludeObfuscate
  public SummaryFilePlugin()
  {
    logger.finest("SummaryFilePlugin: Creating plugin instance");
    hourlyOutputId2InputIdMap = new HashMap<String, HashMap<String, String>>();
    hourlyInputId2OutputFileNameMap = new HashMap<String, HashMap<String, String[]>>();
    counterRuleSets = new HashMap<String, List<CounterRuleBean>>();
    inputRuleSets = new HashMap<String, InputOutputRuleBean>();
    outputRuleSets = new HashMap<String, InputOutputRuleBean>();
    writableData = new HashMap<String, NodePerInputDataBean>();
    outputEntries = new ArrayList<OutputEntry>();
    filesToRename = new ArrayList<String[]>();
    logger.finest("SummaryFilePlugin: Plugin instance created");
  }

  /**Initializes the plugin and reads in the configuration parameters.*/
  @ExcludeObfuscate
  public void init(Properties params) throws PluginException
  {
    logger.finest("SummaryFilePlugin: About to initialize plugin");
    outputBaseDir = params.getProperty("outputDir");
    if ((outputBaseDir == null) || (outputBaseDir.equals("")))
    {
      throw new PluginException("Mandatory parameter 'outputDir' missing from the configuration properties.");
    }

    String schemaFile = params.getProperty("schemaFile");
    if ((schemaFile == null) || (schemaFile.equals("")))
    {
      throw new PluginException("Mandatory parameter 'schemaFile' missing from the configuration properties.");
    }

    String configFile = params.getProperty("configFile");
    if ((configFile == null) || (configFile.equals("")))
    {
      throw new PluginException("Mandatory parameter 'configFile' missing from the configuration properties.");
    }

    try
    {
      RuleSetBuilder builder = new RuleSetBuilder(configFile, schemaFile);

      counterRuleSets = builder.getCounterRuleSets();
      inputRuleSets = builder.getInputRuleSets();
      outputRuleSets = builder.getOutputRuleSets();
    }
    catch (IOException ioe)
    {
      throw new PluginException(ioe.getMessage());
    }

    String format = params.getProperty("timeFormat");
    if (format != null && !format.equals(""))
    {
      this.timeFormat = format;
    }
    else
    {
      this.timeFormat = DEFAULT_TIMEFORMAT;
    }

    String inMemValue = params.getProperty("storeFilenamesInMemory");
    if ((inMemValue != null) && (!inMemValue.equals("")))
    {
      // A non-numeric value makes parseInt throw NumberFormatException, which is not wrapped in a
      // PluginException.
      inMemoryMax = Integer.parseInt(inMemValue);

      // The value is clamped to 2..49 hour slots. Each map keeps at most this many slots after
      // preCommit, and it also sets the age limit for unlinked output entries.
      if (inMemoryMax < TIMESLOT_LIMIT_MIN)
      {
        inMemoryMax = TIMESLOT_LIMIT_MIN;
        logger.warning("SummaryFilePlugin: Value of 'storeFilenamesInMemory' in the configuration properties was less than the minimum '" 
          + TIMESLOT_LIMIT_MIN + "'. Using '" + TIMESLOT_LIMIT_MIN + "' as the memory limit.");
      }
      else if (inMemoryMax > TIMESLOT_LIMIT_MAX)
      {
        inMemoryMax = TIMESLOT_LIMIT_MAX;
        logger.warning("SummaryFilePlugin: Value of 'storeFilenamesInMemory' in the configuration properties was greater than the maximum '" 
          + TIMESLOT_LIMIT_MAX + "'. Using '" + TIMESLOT_LIMIT_MAX + "' as the memory limit.");
      }
    }
    else
    {
      inMemoryMax = TIMESLOT_LIMIT_MIN;
    }

    // Placeholder time, used in "NODE" headers until setAuditTime supplies the server time.
    auditTime = new AuditTime(new Date(), new Date(), new Date());
    logger.finest("SummaryFilePlugin: Plugin initialized");
  }

  /**Handles the incoming audit entry.*/
  @ExcludeObfuscate
  public void handleAuditEntry(AuditEntry auditEntry) throws PluginException
  {
    audits++;

    // timeStart is 0 only at the start of a batch; preCommit resets it to 0 afterwards. Whichever
    // handler runs first starts the batch timer.
    if (0 == timeStart)
    {
      timeStart = System.currentTimeMillis();
    }

    String streamName = auditEntry.getKey("el_stream_name");
    String nodeName = auditEntry.getKey("el_node_name");
    String ruleSetKey = streamName + "|" + nodeName;

    logger.finest("SummaryFilePlugin: Got audit: " + ruleSetKey);
    
    String outputId = auditEntry.getKey("el_outputid");
    String inputId = auditEntry.getKey("el_inputid");
    // The part of inputId before the first "x" is taken as seconds; appending "000" turns it into
    // milliseconds. For example, "1300000000x7" gives 1300000000000 ms. An inputId without a
    // numeric prefix throws NumberFormatException.
    String timeSlot = getFormattedTime(new Date(Long.parseLong((inputId.split("x"))[0] + "000")), DIR_TIMEFORMAT);

    // "-" marks an audit entry with no output. Only real outputIds are recorded, so that later
    // output entries can find their inputId.
    if (!"-".equals(outputId))
    {
      if (!hourlyOutputId2InputIdMap.containsKey(timeSlot))
      {
        //first entry for this timeslot
        HashMap<String, String> slot = new HashMap<String, String>();
        slot.put(outputId, inputId);
        hourlyOutputId2InputIdMap.put(timeSlot, slot);
      }
      else
      {
        HashMap<String, String> slot = hourlyOutputId2InputIdMap.get(timeSlot);
        slot.put(outputId, inputId);
      }
    }

    List<CounterRuleBean> counterRuleBeans = counterRuleSets.get(ruleSetKey);
    if (counterRuleBeans == null)
    {
      logger.info("SummaryFilePlugin: No audit rules");
      return;
    }

    Iterator<CounterRuleBean> counterIter = counterRuleBeans.iterator();
    while (counterIter.hasNext())
    {
      CounterRuleBean crb = counterIter.next();

      Iterator<KeyValuePair> keyIter = crb.getRuleSet().iterator();
      KeyValuePair keyValue;
      // An entry counts as valid only if every key in the rule set is present with exactly the
      // required value. The counter is added either way, with the flag passed on.
      boolean valid = true;
      String requiredKeyValue;

      while (keyIter.hasNext())
      {
        keyValue = keyIter.next();
        requiredKeyValue = auditEntry.getKey(keyValue.getKey());

        if (requiredKeyValue == null)
        {
          valid = false;
          break;
        }

        if (!requiredKeyValue.equals(keyValue.getValue()))
        {
          valid = false;
          break;
        }
      }

      crb.addToAudit(inputId, auditEntry.getCounter(crb.getColumnName()), valid);
    }

    // A placeholder pair is registered so preCommit knows this input exists even before its input
    // entry arrives. An existing pair is never overwritten here.
    HashMap<String, String[]> slotList = hourlyInputId2OutputFileNameMap.get(timeSlot);
    slotList = (slotList == null) ? new HashMap<String, String[]>() : slotList;
    if (!slotList.containsKey(inputId))
    {
      //first mapping added for this input (file name not yet known, second element null)
      String[] pair = {inputId, null};
      slotList.put(inputId, pair);
      hourlyInputId2OutputFileNameMap.put(timeSlot, slotList);
    }
  }

  /**Handles the incoming input entry.*/
  @ExcludeObfuscate
  public void handleInputEntry(InputEntry inputEntry) throws PluginException
  {
    inputs++;

    if (0 == timeStart)
    {
      timeStart = System.currentTimeMillis();
    }

    String streamName = inputEntry.getValue("el_stream_name");
    String nodeName = inputEntry.getValue("el_node_name");
    String ruleSetKey = streamName + "|" + nodeName;

    logger.finest("SummaryFilePlugin: Got input: " + ruleSetKey);
    String inputId = inputEntry.getValue("el_inputid");
    logger.finest("SummaryFilePlugin: Got inputId: " + inputId);

    String timeSlot = getFormattedTime(new Date(Long.parseLong((inputId.split("x"))[0] + "000")), DIR_TIMEFORMAT);
    HashMap<String, String[]> slotList = hourlyInputId2OutputFileNameMap.get(timeSlot);
    slotList = (slotList == null) ? new HashMap<String, String[]>() : slotList;
    String[] pair = slotList.get(inputId);

    // Only the first sourceId/filename seen for an inputId sets the target name. Later input
    // entries for the same inputId leave pair[1] unchanged.
    if (pair == null)
    {
      pair = new String[2];
      pair[0] = inputId;

      String sourceId = inputEntry.getValue("el_sourceid");
      String filename = inputEntry.getValue("el_filename");

      // Without both values the target name stays null, and the file keeps its inputId name until
      // a later entry supplies them.
      if ((sourceId != null) && (filename != null))
      {
        pair[1] = inputId + "_" + sourceId + "_" + filename;
      }

      slotList.put(inputId, pair);
      hourlyInputId2OutputFileNameMap.put(timeSlot, slotList);
    }
    else if (pair[1] == null)
    {
      String sourceId = inputEntry.getValue("el_sourceid");
      String filename = inputEntry.getValue("el_filename");

      if ((sourceId != null) && (filename != null))
      {
        pair[1] = inputId + "_" + sourceId + "_" + filename;
      }

      slotList.put(inputId, pair);
      hourlyInputId2OutputFileNameMap.put(timeSlot, slotList);
    }
    else
    {
      //multiple inputEntries for same inputId (pair[1] != null)
      String sourceId = inputEntry.getValue("el_sourceid");
      String filename = inputEntry.getValue("el_filename");
      logger.finest("SummaryFilePlugin handleInputEntry: sourceId: " + sourceId + "filename: " 
        + filename + "inputId: " + inputId + "pair[0]: " + pair[0] + "pair[1]: " + pair[1]);
    }

    InputOutputRuleBean inputRules = inputRuleSets.get(ruleSetKey);
    if (inputRules == null)
    {
      logger.info("SummaryFilePlugin: No input rules");
      return;
    }

    Iterator<String[]> inputIter = inputRules.getItems().iterator();
    StringBuffer inputBuffer = new StringBuffer();
    String line = "";
    if (inputRules.isShowTime())
    {
      String refTime = getFormattedTime(auditTime.getSystemTime(), timeFormat);
      inputBuffer.append("NODE '" + nodeName + "' (" + refTime + "):\n");
    }
    else
    {
      inputBuffer.append("NODE '" + nodeName + "':\n");
    }

    boolean dataAdded = false;

    // Recognised item names are start, end, filename and bytes. Only these set dataAdded.
    while (inputIter.hasNext())
    {
      String[] items = inputIter.next();

      String name = items[0];
      String title = items[1];

      if ("start".equals(name))
      {
        AuditTime at = inputEntry.getCollectionStart();
        line = title + " = " + getFormattedTime(at.getSystemTime(), timeFormat);
        dataAdded = true;
      }
      else if ("end".equals(name))
      {
        AuditTime at = inputEntry.getCollectionEnd();
        line = title + " = " + getFormattedTime(at.getSystemTime(), timeFormat);
        dataAdded = true;
      }
      else if ("filename".equals(name))
      {
        line = title + " = " + inputEntry.getValue("el_filename");
        dataAdded = true;
      }
      else if ("bytes".equals(name))
      {
        line = title + " = " + inputEntry.getBytesIn();
        dataAdded = true;
      }

      inputBuffer.append(line + "\n");
    }

    String key = ruleSetKey + "|" + inputId;
    NodePerInputDataBean nodeData = writableData.get(key);

    // The output folder is derived from the stream and the inputId's hour slot, not from the
    // current time.
    if (nodeData == null)
    {
      nodeData = new NodePerInputDataBean(inputId, getOutputFolder(streamName, inputId));
    }

    // A header with no recognised items is not stored, so nothing is written for this input.
    if (dataAdded)
    {
      nodeData.setInputLines(inputBuffer.toString());
      writableData.put(key, nodeData);
    }
  }

  /**Handles the incoming output entry.*/
  @ExcludeObfuscate
  public void handleOutputEntry(OutputEntry outputEntry) throws PluginException
  {
    outputs++;

    if (0 == timeStart)
    {
      timeStart = System.currentTimeMillis();
    }

    String streamName = outputEntry.getValue("el_stream_name");
    String nodeName = outputEntry.getValue("el_node_name");
    String ruleSetKey = streamName + "|" + nodeName;

    logger.finest("SummaryFilePlugin: Got output: " + ruleSetKey);

    // Entries from stream|node pairs without output rules are dropped at once. Those kept are only
    // processed in preCommit, after the audit maps of the whole batch have been filled.
    InputOutputRuleBean outputRules = outputRuleSets.get(ruleSetKey);
    if (outputRules == null)
    {
      logger.info("SummaryFilePlugin: No output rules");
      return;
    }

    outputEntries.add(outputEntry);
  }

  /**Handles the incoming schedule entry.*/
  @ExcludeObfuscate
  public void handleScheduleEntry(ScheduleEntry entry) throws PluginException
  {}

  /**Builds the result for the current batch, and writes the results into files.*/
  @ExcludeObfuscate
  public void preCommit() throws PluginException
  {
    if (0 == timeStart)
    {
      timeStart = System.currentTimeMillis();
    }

    logger.finest("SummaryFilePlugin: About to do preCommit.");
    //handle audit entries
    Iterator<List<CounterRuleBean>> nodeIter = counterRuleSets.values().iterator();
    while (nodeIter.hasNext())
    {
      //All counterRuleBeans belonging to one node
      Iterator<CounterRuleBean> counterIter = nodeIter.next().iterator();
      // The node header is added only once per counter rule list. This flag is reset for each
      // node, not for each inputId.
      boolean addNodeName = true;
      while (counterIter.hasNext())
      {
        CounterRuleBean crb = counterIter.next();
        String nodeName = crb.getNodeName();
        String streamName = crb.getStreamName();
        String inputOutputKey = streamName + "|" + nodeName;

        //Collect all the audit lines belonging to the SAME counterRuleBean and therefore to the SAME stream|node
        Iterator<KeyValuePair> auditIter = crb.getAuditCounters().values().iterator();
        while (auditIter.hasNext())
        {
          KeyValuePair keyEntryPair = auditIter.next();
          String inputId = keyEntryPair.getKey();

          String nodeDataKey = inputOutputKey + "|" + inputId;
          NodePerInputDataBean nodeData = writableData.get(nodeDataKey);

          if (nodeData != null)
          {//There were data for this stream|node|inputId in this commit
            if (addNodeName)
            {
              if (crb.getShowTime())
              {
                String refTime = getFormattedTime(auditTime.getSystemTime(), timeFormat);
                nodeData.addCounterLine("NODE '" + nodeName + "' (" + refTime + "):\n");
              }
              else
              {
                nodeData.addCounterLine("NODE '" + nodeName + "':\n");
              }
              addNodeName = false;
            }

            nodeData.addCounterLine(crb.getAuditLine(inputId));
          }
          else
          {//There were no data for this stream|node|inputId in this commit
            nodeData = new NodePerInputDataBean(inputId, getOutputFolder(streamName, inputId));

            if (crb.getShowTime())
            {
              String refTime = getFormattedTime(auditTime.getSystemTime(), timeFormat);
              nodeData.addCounterLine("NODE '" + nodeName + "' (" + refTime + "):\n");
            }
            else
            {
              nodeData.addCounterLine("NODE '" + nodeName + "':\n");
            }

            nodeData.addCounterLine(crb.getAuditLine(inputId));
            writableData.put(nodeDataKey, nodeData);
            addNodeName = false;
          }
        }

        // Counters are cleared after every preCommit, so each file section only shows counts from
        // this batch.
        crb.resetAuditCounters();
      }
    }

    //handle output entries
    Iterator<OutputEntry> iter = outputEntries.iterator();
    while (iter.hasNext())
    {
      OutputEntry oe = iter.next();

      // Linking depends on hourlyOutputId2InputIdMap, which is built from audit entries of this
      // and earlier batches still in memory.
      if (postHandleOutputEntry(oe))
      {
        iter.remove();
      }
      else
      {
        //couldn't link this outputEntry with any of known inputs, at the moment.
        String outputId = oe.getValue("el_outputid");
        long entryMillis = Long.parseLong((outputId.split("x"))[0] + "000");
        //one hour more than the kept time slots
        long maxAge = (inMemoryMax + 1) * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - entryMillis;

        if (diff > maxAge)
        {
          //this outputEntry is too old, remove it from the list
          char c = File.separatorChar;
          String filePath = outputBaseDir + c + oe.getValue("el_stream_name") + c + outputId;
          logger.fine("SummaryFilePlugin: Couldn't link output entry with outputId '" + outputId 
            + "' with any inputId.\nDiscarding output entry data.");
          iter.remove();
        }
      }
    }

    //make sure all NodePerInputDataBeans have output folder available and deliver the all the writable data into output files
    Iterator<NodePerInputDataBean> datas = writableData.values().iterator();
    NodePerInputDataBean data;

    StringBuffer badFolders = new StringBuffer();

    while (datas.hasNext())
    {
      data = datas.next();
      String outputFolderPath = data.getOutputPath();

      File outputFolder = new File(outputFolderPath);
      // If a folder cannot be created, its data is skipped and it is reported in an exception only
      // after all other files have been written and renamed.
      if (!outputFolder.exists())
      {
        boolean result = outputFolder.mkdirs();

        if (!result)
        {
          badFolders.append(outputFolderPath + "\n");
          continue;
        }
      }

      //rename possible file(s) created since the last commit
      String inputId = data.getInputId();
      String timeSlot = getFormattedTime(new Date(Long.parseLong((inputId.split("x"))[0] + "000")), DIR_TIMEFORMAT);
      HashMap<String, String[]> slotList = hourlyInputId2OutputFileNameMap.get(timeSlot);
      slotList = (slotList == null) ? new HashMap<String, String[]>() : slotList;
      String[] pair = slotList.get(inputId);
      StringBuffer failedFiles = new StringBuffer();
      String newFileName = pair[1];
      String fileName;

      // pair[0] null means the file was renamed earlier, so new data is appended to the renamed
      // file.
      if (pair[0] == null)
      {
        //file's been already renamed
        fileName = outputFolderPath + newFileName;
      }
      else if (newFileName == null)
      {
        //new file name not known yet
        fileName = outputFolderPath + inputId;
        String[] pair2 = {inputId, outputFolderPath};
        //check output folder for a file called like this inputId
        File dir = new File(outputFolderPath);
        File[] fileList = dir.listFiles();
        File tmp;
        String name;
        boolean renamedFound = false;

        for (int i = 0; i < fileList.length; i++)
        {
          tmp = fileList[i];
          name = tmp.getName();

          if (name.equals(inputId))
          {
            // A file named exactly inputId is still in its temporary state. The scan stops and the
            // file remains queued for renaming.
            break;//these were recently created new files (not ready to rename) and not those files renamed already as "inputId_sourceId_filename"
          }
          else if (name.startsWith(inputId + "_"))
          {
            fileName = tmp.getAbsolutePath();
            renamedFound = true;

            // The on-disk renamed file is found, so the pair is marked as renamed and records the
            // actual name.
            String[] pair3 = {null, name};
            slotList.put(inputId, pair3);
            hourlyInputId2OutputFileNameMap.put(timeSlot, slotList);
            break;
          }
        }

        if (!renamedFound && !filesToRename.contains(pair2))
        {
          filesToRename.add(pair2);
        }
        else if (filesToRename.contains(pair2))
        {
          filesToRename.remove(pair2);
        }
      }
      else
      {
        //could figure out previous output filename
        File origFile = new File(outputFolderPath + inputId);
        fileName = outputFolderPath + newFileName;

        if (origFile.exists())
        {
          File newFile = new File(fileName);

          if (origFile.renameTo(newFile))
          {
            pair[0] = null;
            String[] pair2 = {inputId, outputFolderPath};
            filesToRename.remove(pair2);
          }
          else
          {
            failedFiles.append(origFile.getAbsolutePath() + "\n");
          }
        }
      }

      if (failedFiles.length() > 0)
      {
        logger.warning("SummaryFilePlugin: Could not rename the following files:\n" + failedFiles.toString());
      }

      logger.finest("SummaryFilePlugin: PreCommit data about to be written into file: " + fileName);
      //write collected data into file 

      try
      {
        // Opened in append mode, so each commit adds sections to the same summary file instead of
        // replacing it.
        FileWriter ofw = new FileWriter(fileName, true);
        BufferedWriter obw = new BufferedWriter(ofw);
        String lines;

        // Sections are written in the order input, counters, output. Empty sections are skipped.
        lines = data.getInputLines();
        if (!lines.equals(""))
        {
          obw.write(lines + "\n");
        }

        lines = data.getCounterLines();
        if (!lines.equals(""))
        {
          obw.write(lines + "\n");
        }

        lines = data.getOutputLines();
        if (!lines.equals(""))
        {
          obw.write(lines + "\n");
        }

        obw.flush();
        obw.close();
        data.clearDataLines();
      }
      catch (IOException ioe)
      {
        throw new PluginException("Error when doing pre commit for output file: " + fileName + "\n" + ioe.toString());
      }
    }

    // Data for folders that could not be created is dropped here too, not kept for the next
    // commit.
    writableData = new HashMap<String, NodePerInputDataBean>();//clear old data

    //try to rename files left in filesToRename
    Iterator<String[]> iter2 = filesToRename.iterator();
    StringBuffer failedFiles = new StringBuffer();
    HashMap<String, String[]> slotList;

    while (iter2.hasNext())
    {
      String[] pair2 = iter2.next();
      File origFile = new File(pair2[1] + pair2[0]);

      if (origFile.exists())
      {
        String inputId = pair2[0];
        String timeSlot = getFormattedTime(new Date(Long.parseLong((inputId.split("x"))[0] + "000")), DIR_TIMEFORMAT);
        slotList = hourlyInputId2OutputFileNameMap.get(timeSlot);

        // The inputId's hour slot has been evicted. The entry is kept while any retained slot is
        // older than it, because such a slot may still be evicted before it. Otherwise the rename
        // is abandoned.
        if (slotList == null)
        {
          Iterator<String> iter3 = hourlyInputId2OutputFileNameMap.keySet().iterator();
          boolean foundSmaller = false;
          long ts1 = Long.parseLong(timeSlot);
          long ts2;

          while (iter3.hasNext())
          {
            ts2 = Long.parseLong(iter3.next());
            if (ts1 > ts2)
            {
              foundSmaller = true;
            }
          }

          if (foundSmaller)
          {
            continue;
          }
          else
          {
            iter2.remove();
            continue;
          }
        }

        String[] pair = slotList.get(inputId);
        String newFileName = null;
        if (pair != null)
        {
          newFileName = pair[1];
        }

        // With no target name yet, the entry stays queued for a later commit.
        if (newFileName != null)
        {
          File newFile = new File(pair2[1] + newFileName);

          if (origFile.renameTo(newFile))
          {
            pair[0] = null;
            iter2.remove();
          }
          else
          {
            failedFiles.append(origFile.getAbsolutePath() + "\n");
          }
        }
      }
      else
      {
        //we probably already renamed it in the previous stages here.
        iter2.remove();
      }
    }

    // These exceptions are thrown only after all files are written, so writes are not lost. The
    // eviction and counter reset below are then skipped for this commit.
    if (badFolders.length() > 0)
    {
      throw new PluginException("Failed to create one or more of the output folders:\n" + badFolders.toString());
    }

    if (failedFiles.length() > 0)
    {
      throw new PluginException("Failed to rename one or more of the files during preCommit:\n" 
        + failedFiles.toString());
    }

    // Eviction runs last so that renames in this commit can still find their slot mappings.
    hourlyInputId2OutputFileNameMap = removeOldestMapping(hourlyInputId2OutputFileNameMap);
    hourlyOutputId2InputIdMap = removeOldestMapping(hourlyOutputId2InputIdMap);
    logger.finest("SummaryFilePlugin: PreCommit done.");

    int entries = inputs + outputs + audits;
    long totalTime = System.currentTimeMillis() - timeStart;
    StringBuffer msg = new StringBuffer("SummaryFilePlugin: InputEntries: " + inputs + ", outputEntries: " 
      + outputs + ", auditEntries: " + audits + "\n" + "Time taken (millis): " + totalTime);
    // The average is only computed when entries are non-zero, which avoids dividing by zero.
    msg.append(entries > 0 ? ("\nAverage time per entry (millis): " + (totalTime / (double)entries)) 
      : "\nAverage time per entry (millis): n/a");
    logger.finest(msg.toString());
    timeStart = 0;
    audits = 0;
    inputs = 0;
    outputs = 0;
  }

  /**No action taken on postCommit for this plugin.*/
  @ExcludeObfuscate
  public void postCommit() throws PluginException
  {}

  /**No action taken on this plugin's recoveryPostCommit.*/
  @ExcludeObfuscate
  public void recoveryPostCommit(int index) throws PluginException
  {}

  /**No action taken on this plugin's recoveryRollback.*/
  @ExcludeObfuscate
  public void recoveryRollback(int index) throws PluginException
  {}

  /**No action taken on this plugin's rollback.*/
  @ExcludeObfuscate
  public void rollback() throws PluginException
  {}

  /**Sets the server time.*/
  @ExcludeObfuscate
  public void setAuditTime(AuditTime time)
  {
    auditTime = time;
  }

  /**Does nothing.*/
  @ExcludeObfuscate
  public void setConnection(Connection conn)
  {}

  /**Returns the base output directory*/
  @ExcludeObfuscate
  public String getOutputBaseDirectory()
  {
    return outputBaseDir;
  }

  /**Returns formatted date.*/
  @ExcludeObfuscate
  public String getFormattedTime(Date time, String format) throws PluginException
  {
    try
    {
      // A new SimpleDateFormat is made on each call because instances are not thread-safe. An
      // invalid pattern shows up here as IllegalArgumentException.
      Format formatter = new SimpleDateFormat(format);
      return formatter.format(time);
    }
    catch (IllegalArgumentException iae)
    {
      throw new PluginException("Could not format timestamp '" + time.getTime() + "' to format: " 
        + format + "\n" + iae.getMessage());
    }
  }

  /**Returns the proper path for this inputId of this streaMName.*/
  private String getOutputFolder(String streamName, String inputId) throws PluginException
  {
    String timeSlot;
    try
    {
      timeSlot = getFormattedTime(new Date(Long.parseLong((inputId.split("x"))[0] + "000")), DIR_TIMEFORMAT);
    }
    catch (Exception e)
    {
      throw new PluginException("Could not resolve the output directory path for a file with input id: " + inputId);
    }

    char c = File.separatorChar;
    // Path form is outputDir/stream/yyyyMMddHH0000/ with a trailing separator, so file names can
    // be joined to it directly.
    return outputBaseDir + c + streamName + c + timeSlot + c;
  }

  /**Expects that the hourlyInputId2OutputFileNameMap has been already built from this batch of data prior to calling.
   * Returns true if handled this outputEntry by trying to map output info into an already known input Id, sourceId and
   * filename by linking this output entry's outputId to a previous inputId. If an outputId is not yet known to the plugin
   * this method returns false and the calling method will handle this incident appropriately.*/
  private boolean postHandleOutputEntry(OutputEntry outputEntry) throws PluginException
  {
    String streamName = outputEntry.getValue("el_stream_name");
    String nodeName = outputEntry.getValue("el_node_name");
    String ruleSetKey = streamName + "|" + nodeName;
    String inputId = null;
    String outputId = outputEntry.getValue("el_outputid");

    //resolve original inputId
    Iterator<HashMap<String, String>> iter2 = hourlyOutputId2InputIdMap.values().iterator();
    HashMap<String, String> slot;

    // All retained hour slots are searched, because the outputId's own time need not fall in the
    // same hour as its inputId.
    while (iter2.hasNext())
    {
      slot = iter2.next();
      inputId = slot.get(outputId);
      if (inputId != null)
      {
        break;
      }
    }

    if (inputId == null)
    {
      logger.info("SummaryFilePlugin: Could not resolve original inputId for (stream|node) '" + ruleSetKey 
        + "' with outputId: " + outputId);
      return false;
    }

    InputOutputRuleBean outputRules = outputRuleSets.get(ruleSetKey);
    StringBuffer outputBuffer = collectOutputLines(outputRules, outputEntry);
    boolean rowAdded = false;
    if (outputBuffer != null)
    {
      rowAdded = true;
    }

    String key = ruleSetKey + "|" + inputId;
    NodePerInputDataBean nodeData = writableData.get(key);

    if (nodeData == null)
    {
      nodeData = new NodePerInputDataBean(inputId, getOutputFolder(streamName, inputId));
    }

    if (rowAdded)
    {
      // A blank line separates several output sections for the same input within one commit.
      if (nodeData.hasPreviousOutputData())
      {
        nodeData.addOutputLines("\n");
      }
      nodeData.addOutputLines(outputBuffer.toString());
      writableData.put(key, nodeData);
    }

    //save inputId and fileName combination if this is totally new mapping
    String timeSlot = getFormattedTime(new Date(Long.parseLong((inputId.split("x"))[0] + "000")), DIR_TIMEFORMAT);
    HashMap<String, String[]> slotList = hourlyInputId2OutputFileNameMap.get(timeSlot);
    slotList = (slotList == null) ? new HashMap<String, String[]>() : slotList;
    if (!slotList.containsKey(inputId))
    {
      //first mapping added for this input (file name not yet known, second element null)
      String[] pair = {inputId, null};
      slotList.put(inputId, pair);
      hourlyInputId2OutputFileNameMap.put(timeSlot, slotList);
    }
    return true;
  }

  /**Collects the output lines from a single output entry.*/
  private StringBuffer collectOutputLines(InputOutputRuleBean outputRules, OutputEntry outputEntry) throws PluginException
  {
    Iterator<String[]> iter = outputRules.getItems().iterator();
    StringBuffer outputBuffer = new StringBuffer();
    String line = "";
    if (outputRules.isShowTime())
    {
      String refTime = getFormattedTime(auditTime.getSystemTime(), timeFormat);
      outputBuffer.append("NODE '" + outputEntry.getValue("el_node_name") + "' (" + refTime + "):\n");
    }
    else
    {
      outputBuffer.append("NODE '" + outputEntry.getValue("el_node_name") + "':\n");
    }
    boolean rowAdded = false;

    while (iter.hasNext())
    {
      String[] items = iter.next();

      String name = items[0];
      String title = items[1];

      if ("start".equals(name))
      {
        AuditTime at = outputEntry.getDistributionStart();
        line = title + " = " + getFormattedTime(at.getSystemTime(), timeFormat);
        rowAdded = true;
      }
      else if ("end".equals(name))
      {
        AuditTime at = outputEntry.getDistributionEnd();
        line = title + " = " + getFormattedTime(at.getSystemTime(), timeFormat);
        rowAdded = true;
      }
      else if ("filename".equals(name))
      {
        line = title + " = " + outputEntry.getValue("el_filename");
        rowAdded = true;
      }
      else if ("bytes".equals(name))
      {
        line = title + " = " + outputEntry.getBytesOut();
        rowAdded = true;
      }

      outputBuffer.append(line + "\n");
    }

    // Returns null when no recognised item was present, and the caller then adds no output lines.
    if (rowAdded)
    {
      return outputBuffer;
    }
    else
    {
      return null;
    }
  }

  /**Cleans given data map from the oldest mapping if limit is reached and returns the cleaned map.*/
  private HashMap removeOldestMapping(HashMap mapping2clean)
  {
    // At most one slot, the numerically smallest, is removed per call. The map can shrink by only
    // one slot each commit. The value 0 serves as "none yet", since real slot keys are positive.
    if (mapping2clean.size() > inMemoryMax)
    {
      //remove the oldest timeslot data from the map. Done only when the map holds more slots than the memory limit.
      Iterator slotIter = mapping2clean.keySet().iterator();
      long oldestSlot = 0;
      String slot2Remove = null;
      String slotKey;
      long currentSlot;

      while (slotIter.hasNext())
      {
        slotKey = (String)slotIter.next();
        currentSlot = Long.parseLong(slotKey);

        if ((oldestSlot == 0) || (currentSlot < oldestSlot))
        {
          oldestSlot = currentSlot;
          slot2Remove = slotKey;
        }
      }

      // A new map is built instead of removing in place. Callers must store the returned map.
      HashMap newSlots = new HashMap();
      //copy the hourmap contents into a new hourmap without the oldest timeslot
      slotIter = mapping2clean.keySet().iterator();
      while (slotIter.hasNext())
      {
        slotKey = (String)slotIter.next();
        if (!slotKey.equals(slot2Remove))
        {
          newSlots.put(slotKey, mapping2clean.get(slotKey));
        }
      }

      mapping2clean = newSlots;
    }

    return mapping2clean;
  }

  /**Returns the current hourly inputId to outputFileName map.*/
  @ExcludeObfuscate
  public HashMap getHourlyInputId2OutputFileNameMap()
  {
    return hourlyInputId2OutputFileNameMap;
  }

  /**Returns the current hourly outputId to inputId map.*/
  @ExcludeObfuscate
  public HashMap getHourlyOutputId2InputIdMap()
  {
    return hourlyOutputId2InputIdMap;
  }

  /**Returns the current filesToRename list.*/
  @ExcludeObfuscate
  public List<String[]> getFilesToRename()
  {
    return filesToRename;
  }
}// end of class SummaryFilePlugin
