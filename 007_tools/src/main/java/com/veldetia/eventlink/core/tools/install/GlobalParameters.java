package com.veldetia.eventlink.core.tools.install;

import com.veldetia.cs.os.process.NativeProcess;
import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.SystemUtils;
import com.veldetia.eventlink.core.tools.common.Question;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBSystem;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.propertiesfile.PropertiesFile;

import java.util.List;
import java.util.Properties;

/**
 * Implement the methods of the Parameters interface which save or load global
 * parameters.
 *
 */
public class GlobalParameters implements Parameters {

  private Question question;
  private DBHostLoader loader;
  private boolean newInstallation;
  private boolean acceptValues = false;
  
  /** continent name selected for the installation */
  private String continent;
  
  /** city selected for the installation */
  private String city;
  
  /** system time zone */
  public String systemTimezone;
  
  /** maximum number of diagnostic messages per file */
  public int nodeDiagMsgs;
  
  /** maximum number of diagnostic files */
  public int nodeDiagFiles;
  
  /** node zero data threshold */
  public int nodeZeroThreshold;
  
  /** host running the Alarm Dispatcher */
  public String alarmDispHost;
  
  /** port used by the Alarm Dispatcher */
  public int alarmDispPort;
  
  /** send warnings to the Alarm Dispatcher */
  public int sendWarnings;
  
  /** exec log days */
  public int execLogDays;
  
  /** TRS warning threshold */
  public int TRSWarningThreshold;
  
  /** the name of the OS running EventLink */
  public String osName;
  
  /** the name of the library path (LIBPATH, LD_LIBRARY_PATH, or SHLIB_PATH) */
  public String libraryPathName;
  private String nodeManagerPropertiesFileName;

  /**
   * Class constructor. Initializes the default values.
   *
   * @param newInstallation true if the user wants to perform a virgin
   *                        EventLink installation (i.e. no existing
   *                        EventLink database tables).
   */
  public GlobalParameters(boolean newInstallation) {
    this.newInstallation = newInstallation;
    question = new Question();
    loader = new DBHostLoader();
    try {
      SystemUtils.getEnv("EL_INST_ACCEPT_VALUES");
      acceptValues = true;
    } catch (VariableNotFound e) {
      acceptValues = false;
    }

    // Default values
    nodeDiagMsgs = 50000;
    nodeDiagFiles = 5;
    nodeZeroThreshold = 10;
    alarmDispHost = Settings.getHostName();
    alarmDispPort = 2000;
    sendWarnings = 1;
    execLogDays = 10;
    TRSWarningThreshold = 20;

    
    osName = System.getProperties().getProperty("os.name");
    // Each OS gets the variable its dynamic loader reads. HP-UX on the IA64W architecture keeps
    // LD_LIBRARY_PATH but is recorded under the separate OS name "HP-UXita".
    if ("AIX".equals(osName)) {
      libraryPathName = "LIBPATH";
    } else if ("HP-UX".equals(osName)) {
      if ("IA64N".equals(System.getProperties().getProperty("os.arch"))) {
	libraryPathName = "LD_LIBRARY_PATH";
      } else if ("IA64W".equals(System.getProperties().getProperty("os.arch"))) {
	libraryPathName = "LD_LIBRARY_PATH";
	osName = "HP-UXita";
      } else {
	libraryPathName = "SHLIB_PATH";
      }
    } else {
      libraryPathName = "LD_LIBRARY_PATH";
    }
    nodeManagerPropertiesFileName = Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties";
  }

  /**
   * Implement the Parameters interface method which prints all the global
   * configurable parameters.
   */
  @Override
  public void printParameters() {
    System.out.println(ELMessage.getMessage("INSTALLMSG000113", systemTimezone));
    System.out.println(ELMessage.getMessage("INSTALLMSG000114", "" + nodeDiagMsgs));
    System.out.println(ELMessage.getMessage("INSTALLMSG000115", "" + nodeDiagFiles));
    System.out.println(ELMessage.getMessage("INSTALLMSG000116", "" + nodeZeroThreshold));    
    System.out.println(ELMessage.getMessage("INSTALLMSG000123", "" + execLogDays));
    System.out.println(ELMessage.getMessage("INSTALLMSG000125", "" + TRSWarningThreshold));
    System.out.println(ELMessage.getMessage("INSTALLMSG000117", convertNullToEmpty(alarmDispHost)));
    // A port of 0 and a null host both mean no Alarm Dispatcher, so they print as empty.
    System.out.println(ELMessage.getMessage("INSTALLMSG000118", "" + convertZeroToEmpty(alarmDispPort)));
    System.out.println(ELMessage.getMessage("INSTALLMSG000121", "" + convertIntToYesNo(sendWarnings)));
  }

  private String convertIntToYesNo(int value) {
    if (value == 1) {
      return "y";
    }
    else {
      return "n";
    }
  }

  private String convertNullToEmpty(String str) {
    if (str == null) {
      return "";
    }
    else {
      return str;
    }
  }

  private String convertZeroToEmpty(int value) {
    if (value == 0) {
      return "";
    }
    else {
      return Integer.toString(value);
    }
  }

  /**
   * Implement the Parameters interface method to interactively ask the global
   * parameters from the user using the default values as suggestions. The
   * user may accept the default values by simply entering an empty line, or
   * enter new values.
   */
  @Override
  public void askParameters() {
    boolean dataOK = false;

    System.out.println(ELMessage.getMessage("INSTALLMSG000101"));
    System.out.println(ELMessage.getMessage("INSTALLMSG000102"));

    // A ToolException from a prompt prints its message and repeats the whole round, time zone
    // included.
    do {
      try {
        askTimeZone();
        askDiagnosticData();
        printParameters();
        if (acceptValues) {
          dataOK = true;
        }
        else {
          if (!question.askBoolean("INSTALLMSG000022", "n")) {
            dataOK = true;
          }
        }
      } catch (ToolException e) {
        System.out.println(e.getMessage());
      }
    } while (!dataOK);
  }

  /**
   * Interactively asks the user's time zone and saves the answer into the
   * "systemTimezone" instance variable. This method uses the TimeZones class
   * to get all available time zones, from which the user can choose the one
   * that is suited best.
   *
   * @throws ToolException
   */
  private void askTimeZone() throws ToolException {
    TimeZones timezone = new TimeZones();
    int id = 1;
    boolean ok = false;

    System.out.println(ELMessage.getMessage("INSTALLMSG000103"));
    System.out.println(ELMessage.getMessage("INSTALLMSG000104"));
    System.out.println(ELMessage.getMessage("INSTALLMSG000105"));

    // First get the list of all the supported continents
    List<String> continents = timezone.getContinents();

    // Then get the default values
    int continentID = continents.indexOf(continent);

    // Check whether the continent has been already set in environment
    boolean askContinent = true;
    try {
      // The environment value is a 1-based index into the continent list and is not range-checked.
      // For example, 0 or a value past the end makes continents.get throw
      // IndexOutOfBoundsException.
      id = Integer.parseInt(SystemUtils.getEnv("EL_INST_NM_CONTINENT"));
      askContinent = false;

    } catch (VariableNotFound e) {
      askContinent = true;
    } catch (NumberFormatException e) {
      askContinent = true;
    }
      if (askContinent) {

          // Then ask the user to select the continent
          while (!ok) {
              for (int i = 0; i < continents.size(); i++) {
                  System.out.println("" + (i + 1) + ") " + continents.get(i));
              }
              id = question.askInt("INSTALLMSG000106", (continentID == -1 ? -1 : continentID + 1));
              if (id < 1 || id > continents.size()) {
                  System.out.println(ELMessage.getMessage("INSTALL01009", "" + id));
              } else {
                  ok = true;
              }
          }
          // ok is reset so the city loop below runs. When the continent comes from the
          // environment, ok is still false.
          ok = false;
          System.out.println();
      }

      // We know the continent, so then get the list of cities
    continent = continents.get(id-1);
    List<String> cities = timezone.getTimeZones(continent);

    // Check whether the city has been already set in environment
    boolean askCity = true;
        try {
            // The city index from EL_INST_NM_CITY is 1-based and likewise unchecked against
            // cities.size().
            id = Integer.parseInt(SystemUtils.getEnv("EL_INST_NM_CITY"));
            askCity = false;
        } catch (VariableNotFound e) {
        askCity = true;
    } catch (NumberFormatException e) {
        askCity = true;
    }


    if (askCity) {

        // The get the default values
        int cityID = cities.indexOf(city);

        while(!ok) {
              for (int i = 0; i < cities.size(); i++) {
                try {
                    String tmp = StringUtil.printf("%3s %-21s",new String[] { "" + (i+1) + ")", cities.get(i)});
                    System.out.print(tmp + " ");
                    // Cities print three per line, each as a padded "n) name" column.
                    if (i % 3 == 2) System.out.println();
                }  catch (InvalidFormatException ex) { 
                }
            }
            System.out.println();
            id = question.askInt("INSTALLMSG000107", (cityID == -1 ? -1 : cityID + 1));
            if (id < 1 || id > cities.size()) {
                System.out.println(ELMessage.getMessage("INSTALL01009", "" + id));
            } else {
              ok = true;
            }
        }
    }

    city = cities.get(id-1);

    // The result has the form "Continent/City", for example "Europe/Helsinki". loadParameters
    // splits on the first "/" to restore both parts. The zones TimeZones lists under "Other" are
    // stored with their real id, "Etc/UTC".
    systemTimezone = ("Other".equals(continent) ? "Etc" : continent) + "/" + city;
  }
   /**
   * Interactively ask diagnostic data. Includes the messages per file, the maximum
   * file limit, node zero threshold, exec log days, TRS warning threshold and the
   * Alarm Dispatcher settings.
   * Values that have been set in environment variables are not asked.
   *
   * @throws ToolException
   */
  private void askDiagnosticData() throws ToolException {
    int tmp = 0;
    boolean ok = false;
    boolean askQuestion = true;
    try {
      // Values taken from the environment skip the range checks that the interactive prompts
      // enforce.
      nodeDiagMsgs = Integer.parseInt(SystemUtils.getEnv("EL_INST_NM_MAX_DIAG_MESSAGES"));
      askQuestion=false;
    } catch (VariableNotFound e) {
      askQuestion = true;
    } catch (NumberFormatException e) {
      askQuestion = true;
    }
    if (askQuestion) {
      while (!ok) {
        tmp = question.askInt("INSTALLMSG000108", nodeDiagMsgs);
        // Accepted range is 100 to 100000 messages per file.
        if (tmp < 100 || tmp > 100000) {
          System.out.println(ELMessage.getMessage("INSTALL01036"));
        }
        else {
          ok = true;
          nodeDiagMsgs = tmp;
        }
      }
      ok = false;
    }
    askQuestion=true;
    
    try {
      nodeDiagFiles = Integer.parseInt(NativeProcess
          .getenv("EL_INST_NM_MAX_DIAG_FILES"));
      askQuestion = false;
    } catch (VariableNotFound e) {
      askQuestion = true;
    } catch (NumberFormatException e) {
      askQuestion = true;
    }
    if (askQuestion) {
      while (!ok) {
        tmp = question.askInt("INSTALLMSG000109", nodeDiagFiles);
        // Accepted range is 1 to 999999 files.
        if (tmp < 1 || tmp > 999999) {
          System.out.println(ELMessage.getMessage("INSTALL01035"));
        }
        else {
          ok = true;
          nodeDiagFiles = tmp;
        }
      }
      ok = false;
    }
    askQuestion=true;
    try {
      nodeZeroThreshold = Integer.parseInt(NativeProcess
          .getenv("EL_INST_NM_NODE_ZERO_THRESHOLD"));
      askQuestion = false;
    } catch (VariableNotFound e) {
      askQuestion = true;
    } catch (NumberFormatException e) {
      askQuestion = true;
    }

    if (askQuestion) {
      while (!ok) {
        tmp = question.askInt("INSTALLMSG000110", nodeZeroThreshold);
        // Accepted range is 0 to 100.
        if (tmp < 0 || tmp > 100) {
          System.out.println(ELMessage.getMessage("INSTALL01048"));
        }
        else {
          ok = true;
          nodeZeroThreshold = tmp;
        }
      }
      ok = false;

    }
    askQuestion = true;
    try {
        execLogDays = Integer.parseInt(SystemUtils.getEnv("EL_INST_NM_EXEC_LOG_DAYS"));
        askQuestion = false;
    } catch (VariableNotFound e) {
        askQuestion = true;
    } catch (NumberFormatException e) {
        askQuestion = true;
    }

      if (askQuestion) {
          while (!ok) {
            tmp = question.askInt("INSTALLMSG000122", execLogDays);
            // Accepted range is 1 to 99 days.
            if (tmp < 1 || tmp > 99) {
              System.out.println(ELMessage.getMessage("INSTALL01055"));
            } else {
              ok = true;
              execLogDays = tmp;
            }
          }
        ok = false;
      }

    askQuestion = true;
    try {
        TRSWarningThreshold = Integer.parseInt(SystemUtils.getEnv("EL_INST_NM_TRS_WARNING_THRESHOLD"));
        askQuestion = false;
    } catch (VariableNotFound e) {
        askQuestion = true;
    } catch (NumberFormatException e) {
        askQuestion = true;
    }

      if (askQuestion) {
          while (!ok) {
            tmp = question.askInt("INSTALLMSG000124", TRSWarningThreshold);
            // Accepted range is 0 to 99.
            if (tmp < 0 || tmp > 99) {
              System.out.println(ELMessage.getMessage("INSTALL01058"));
            } else {
              ok = true;
              TRSWarningThreshold = tmp;
            }
          }
        ok = false;
      }

    try {
        // The presence of EL_INST_NM_DONT_USE_AD alone disables the Alarm Dispatcher. The host,
        // port and warnings flag are then stored as null, 0 and 0.
        SystemUtils.getEnv("EL_INST_NM_DONT_USE_AD");

        askQuestion = false;
        alarmDispHost = null;
        alarmDispPort = 0;
        sendWarnings = 0;

    } catch (VariableNotFound e) {
        if (question.askBoolean("INSTALLMSG000119", "n")) {

            while (!ok) {
                String address = question.askString("INSTALLMSG000111", convertNullToEmpty(alarmDispHost), false);
                // The host must be word characters joined by single dots or hyphens, for example
                // "node-1.example". Empty input and a leading dot are rejected.
                if (address.matches("\\w+(?:[\\.\\-]\\w+)*")) {
                    ok = true;
                    alarmDispHost = address;
                } else {
                    System.out.println(ELMessage.getMessage("INSTALL01042"));
                }
            }

            ok = false;
            while (!ok) {
                tmp = question.askInt("INSTALLMSG000112", alarmDispPort);
                // The port must lie between 1024 and 65535. Because alarmDispPort is 0 when unset,
                // the suggested default fails this check until a real port is entered.
                if (tmp < 1024 || tmp > 65535) {
                    System.out.println(ELMessage.getMessage("INSTALL01034"));
                } else {
                    ok = true;
                    alarmDispPort = tmp;
                }
            }
            if (question.askBoolean("INSTALLMSG000120", "y")) {
                sendWarnings = 1;
            }
            else {
                sendWarnings = 0;
            }
        }
        else {
            alarmDispHost = null;
            alarmDispPort = 0;
            sendWarnings = 0;
        }
    }

  }

  /**
   * Implement the Parameters interface method to save the global parameters
   * to the nodemanager.properties file and to the database.
   *
   * @throws ToolException
   */
  @Override
  public void saveParameters() throws ToolException {
    System.out.println(ELMessage.getMessage("INSTALLMSG000232"));

    Properties nodeManagerProperties = new Properties();

    nodeManagerProperties.put("nm.operatingsystem", osName);
    nodeManagerProperties.put("nm.libpathname", libraryPathName);

    PropertiesFile nodeManagerPropertiesFile = new PropertiesFile(nodeManagerPropertiesFileName);
    // Only the OS and library path keys are passed to saveProperties here. The database keys come
    // from DatabaseParameters.
    nodeManagerPropertiesFile.saveProperties(nodeManagerProperties);

    DBSystem system = new DBSystem();
    system.systemTimeZone = systemTimezone;
    system.diagFiles = nodeDiagFiles;
    system.diagRowsPerFile = nodeDiagMsgs;
    system.dataZeroThreshold = nodeZeroThreshold;
    system.alarmDispatcherHost = alarmDispHost;
    system.alarmDispatcherPort = alarmDispPort;
    system.sendWarnings = sendWarnings;
    system.execLogDays = execLogDays;
    system.TRSWarningThreshold = TRSWarningThreshold;

    try {
      // A new installation inserts the system row; an existing one updates it.
      if (newInstallation) {
        loader.addSystem(system);
      } else {
        loader.updateSystem(system);
      }
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "INSTALL01016"));
    }
  }

  /**
   * Implement the Parameters interface method to load the global parameters
   * from the database
   *
   * @return true when the global parameters have been loaded
   *
   * @throws ToolException if no system settings exist or the database access fails
   */
  @Override
  public boolean loadParameters() throws ToolException {
    try {
      DBSystem system = loader.getSystem();
      // A missing system row is treated as an error rather than returning false.
      if (system == null)
        throw new ToolException(new ELMessage("INSTALL01047"));

      systemTimezone = system.systemTimeZone;
      nodeDiagFiles = system.diagFiles;
      nodeDiagMsgs = system.diagRowsPerFile;
      nodeZeroThreshold = system.dataZeroThreshold;
      alarmDispHost = system.alarmDispatcherHost;
      alarmDispPort = system.alarmDispatcherPort;
      sendWarnings = system.sendWarnings;
      execLogDays = system.execLogDays;
      TRSWarningThreshold = system.TRSWarningThreshold;

      // The stored zone must contain "/". A value without it makes parts[1] throw
      // ArrayIndexOutOfBoundsException.
      String[] parts = systemTimezone.split("\\/", 2);
      continent = "Etc".equals(parts[0]) ? "Other" : parts[0];
      city = parts[1];

      return true;
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "INSTALL01013"));
    }
  }
}
