package com.veldetia.eventlink.core.tools.install;

import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.SystemUtils;
import com.veldetia.eventlink.core.tools.common.Question;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.DBMessageLoader;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.propertiesfile.PropertiesFile;

import java.util.Properties;

/**
 * Implement the methods of the Parameters interface which save or load database
 * connection parameters.
 *
 */
public class DatabaseParameters implements Parameters {

  private Question question;
  private DB dbPool;

  /**
   * EventLink DB Vendor
   */
  public DB.Product dbVendor;

  /**
   * EventLink schema name
   */
  public String dbName;

  /**
   * EventLink database host name
   */
  public String dbHost;

  /**
   * EventLink database port number
   */
  public String dbPort;

  /**
   * EventLink database user name
   */
  public String dbUser;

  /**
   * EventLink database user password
   */
  public String dbPasswd;

  /**
   * Node Manager host name
   */
  public String hostName;

  /**
   * Flag to indicate whether EventLink should ask the database parameters from
   * the user interactively.
   */
  private boolean askParameters = false;

  /**
   * Flag to indicate that the suggested database parameters are acceptable.
   */
  private boolean acceptValues = false;

  /**
   * Default database vendor code
   */
  private static final String dbOracle = "Oracle";

  /**
   * Default Oracle database port
   */
  private static final String defaultPortOra = "1521";

  /**
   * Default DB2 database port
   */
  private static final String defaultPortDb2 = "50000";

  /**
   * Default PostgreSQL database port
   */
  private static final String defaultPortPostgreSQL = "5432";

  /**
   * Default database host name
   */
  private static final String defaultHost = "localhost";

  /**
   * Default database user name
   */
  private static final String defaultUser = "eventlink";

  public String dbPasswordEncrypted = "";

  public boolean newInstallation;
  /**
   * Database type
   */
  public String dbType;

  /**
   * Text to display instead of the EventLink database password in case the
   * password is encrypted
   */
  private static final String MASKEDPASSWORD = "********";

  /**
   * Node Manager property file name
   */
  private String nodeManagerPropertiesFileName;

  /**
   * Class constructor. Initializes the default values.
   */
  public DatabaseParameters() {
    newInstallation = true;
    try {
      // Only the presence of EL_INST_ACCEPT_VALUES matters; its value is never read. If it is set,
      // the confirmation prompt after printing is skipped.
      SystemUtils.getEnv("EL_INST_ACCEPT_VALUES");
      acceptValues = true;
    } catch (VariableNotFound e) {
      acceptValues = false;
    }
    question = new Question();
    // The vendor comes from DB_PRODUCT and falls back to "ORACLE" when that variable is unset.
    dbVendor = getDbVendorFromEnv();
    dbType = "";
    dbName = "";
    dbHost = defaultHost;
    dbPort = "";
    dbUser = defaultUser;
    dbPasswd = "";
    nodeManagerPropertiesFileName = Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties";
  }

  private DB.Product getDbVendorFromEnv() {
    return DB.Product.fromCode(SystemUtils.getEnv("DB_PRODUCT", "ORACLE"));
  }

  /**
   * Implement the Parameters interface method to print all the configurable database parameters.
   */
  @Override
  public void printParameters() {
    System.out.println(ELMessage.getMessage("INSTALLMSG000015"));
    System.out.println(ELMessage.getMessage("INSTALLMSG000016", dbVendor));
    System.out.println(ELMessage.getMessage("INSTALLMSG000017", dbName));
    System.out.println(ELMessage.getMessage("INSTALLMSG000018", dbHost));
    System.out.println(ELMessage.getMessage("INSTALLMSG000019", dbPort));
    System.out.println(ELMessage.getMessage("INSTALLMSG000020", dbUser));

    try {
      // When EL_INST_USE_PASSWD_ENCRYPTION is exactly "y", the password is shown as the mask. Any
      // other value prints it in clear.
      String isEncrypted = SystemUtils.getEnv("EL_INST_USE_PASSWD_ENCRYPTION");
      if (isEncrypted != null && isEncrypted.equals("y")) {
        System.out.println(ELMessage.getMessage("INSTALLMSG000021", MASKEDPASSWORD));
      } else {
        System.out.println(ELMessage.getMessage("INSTALLMSG000021", dbPasswd));
      }
    } catch (VariableNotFound e) {
      // If EL_INST_USE_PASSWD_ENCRYPTION is unset, the password line is not printed at all, and
      // acceptValues is cleared. A later askParameters pass will then ask for confirmation.
      acceptValues = false;
    }
  }

  /**
   * Implement the Parameters interface method to interactively ask the database
   * parameters from the user using the default values as suggestions. The user
   * can accept the default values by simply entering an empty line, or enter new
   * values.
   */
  @Override
  public void askParameters() {
    boolean dataOK = false;
    try {
      do {
        // Defaults are reset on every pass. An environment value that is set still overrides them
        // below. Variables that are unset leave the vendor default in place as the prompt
        // suggestion.
        dbVendor = getDbVendorFromEnv();
        /* set database port and name based on database vender */
        if (dbVendor == DB.Product.ORACLE) {
          dbPort = defaultPortOra;
          dbName = Settings.getDBNameOracle();
        } else if (dbVendor == DB.Product.POSTGRESQL) {
          dbPort = defaultPortPostgreSQL;
          dbName = Settings.getDBNamePostgreSQL();
        } else {
          dbPort = defaultPortDb2;
          dbName = Settings.getDBNameDb2();
        }
        /* use an empty name if none is configured */
        if (dbName == null) {
          dbName = "";
        }
        System.out.println(ELMessage.getMessage("INSTALLMSG000005"));

        /* Check environment variables first */
        try {
          dbType = SystemUtils.getEnv("EL_INST_DB_TYPE");
        } catch (VariableNotFound e) {
          dbType = "";
        }
        try {
          dbName = SystemUtils.getEnv("EL_INST_DB_NAME");
        } catch (VariableNotFound e) {
          // A single missing variable makes every field be asked interactively. Values already
          // found in the environment become the suggested answers.
          askParameters = true;
        }
        try {
          dbHost = SystemUtils.getEnv("EL_INST_DB_HOST");
        } catch (VariableNotFound e) {
          askParameters = true;
        }
        try {
          dbPort = SystemUtils.getEnv("EL_INST_DB_PORT");
        } catch (VariableNotFound e) {
          askParameters = true;
        }
        try {
          dbUser = SystemUtils.getEnv("EL_INST_DB_USER");
        } catch (VariableNotFound e) {
          askParameters = true;
        }
        try {
          dbPasswd = SystemUtils.getEnv("EL_INST_DB_PASSWD");
        } catch (VariableNotFound e) {
          askParameters = true;
        }
        try {
          dbPasswordEncrypted = SystemUtils.getEnv("EL_INST_DB_PASSWD_ENCRYPT");
        } catch (VariableNotFound e) {
          askParameters = true;
        }
        if (askParameters) {
          dbName = question.askString("INSTALLMSG000006", dbName, false);
          dbHost = question.askString("INSTALLMSG000007", dbHost, false);
          dbPort = question.askString("INSTALLMSG000008", dbPort, false);
          if(newInstallation)
              dbUser = question.askString("INSTALLMSG000012", dbUser, false);
          else
              dbUser = question.askString("INSTALLMSG000030", dbUser, false);
          dbPasswd = question.askString("INSTALLMSG000013", dbPasswd, false);
        }

        /* Try to connect to the entered database parameters */
        System.out.println(ELMessage.getMessage("INSTALLMSG000014"));
        try {
          // dbPort must parse as an int. A NumberFormatException is not a DBException, so it skips
          // the retry and ends in the outer handler, which exits the process.
          dbPool = new DB(dbVendor.getCode(), dbName, dbUser, dbPasswd, dbHost, dbType, Integer
              .parseInt(dbPort));
          dbPool.init();
          dbPool.testConnection();
        } catch (DBException e) {
          System.out.println(ELMessage.getMessage("INSTALL01046"));
          // A failed connection forces interactive input on the next pass. Otherwise a complete
          // but wrong environment would loop forever.
          askParameters = true;
          continue;
        }

        /* Database connection successful -> print values */
        printParameters();
        if (acceptValues) {
          dataOK = true;
        } else {
          if (!question.askBoolean("INSTALLMSG000022", "n")) {
            dataOK = true;
          }
        }
        // When the user rejects the values, the tested pool is closed before the next attempt so
        // connections do not pile up.
        if (!dataOK && dbPool != null) {
          dbPool.close();
          dbPool = null;
        }
        // After the first pass, every retry is interactive, whatever the environment contains.
        askParameters = true;
      } while (!dataOK);

      /*
       * At this point we have a database connection. Add necessary messages to
       * the database.
       */
      if (newInstallation) {
        try {
          DBMessageLoader msgLoader = new DBMessageLoader();
          msgLoader.addMessages();
        } catch (DBException e) {
          System.out.println(ELMessage.getMessage("INSTALL01031", e.getMessage()));
          // Without the messages loaded into the database, installation cannot go on, so the
          // process ends here instead of returning.
          System.exit(1);
        }

      } else {
        // For an upgrade, the connected schema must already hold el_hosts. Otherwise the installer
        // stops with status 1.
        if (isDatabase())
          System.out.println(ELMessage.getMessage("INSTALLMSG000029"));
        else {
          System.out.println(ELMessage.getMessage("INSTALL01050"));
          System.exit(1);
        }
      }
    } catch (Exception e) {
      System.out.println(e.getMessage());
      if (dbPool != null) {
        try {
          dbPool.close();
        } catch (Exception ign) {
        }
      }
      System.exit(1);
    }
  }

  /**
   * Returns true only if the probe query on el_hosts succeeds. A DBException counts as "no
   * existing database".
   */
  private boolean isDatabase() {
    try {
      String test = "select * from el_hosts";
      if (DBHostLoader.testQuery(test))
        return true;
      else
        return false;
    } catch (DBException e) {
      return false;
    }
  }

  /**
   * Implement the Parameters interface method to save the database parameters
   * to the nodemanager.properties file
   *
   * @throws ToolException
   */
  @Override
  public void saveParameters() throws ToolException {
    Properties nodeManagerProperties = new Properties();

    nodeManagerProperties.put("nm.dbvendor", dbVendor.getCode());
    nodeManagerProperties.put("nm.dbhost", dbHost);
    nodeManagerProperties.put("nm.dbname", dbName);
    nodeManagerProperties.put("nm.dbuser", dbUser);
    // With password encryption chosen, the encrypted password is written (the one given, else
    // dbPasswd encrypted), which loadParameters decrypts; the connection keeps the plain one.
    if ("y".equals(SystemUtils.getEnv("EL_INST_USE_PASSWD_ENCRYPTION", "n"))) {
      nodeManagerProperties.put("nm.dbpassword",
          dbPasswordEncrypted.isEmpty() ? AESUtil.encrypt(dbPasswd, null) : dbPasswordEncrypted);
    } else {
      nodeManagerProperties.put("nm.dbpassword", dbPasswd);
    }
    nodeManagerProperties.put("nm.dbport", dbPort);
    if (dbVendor == DB.Product.ORACLE) {
      // nm.dbtype is written only for Oracle. For other vendors, loadParameters reads it back as
      // null.
      nodeManagerProperties.put("nm.dbtype", dbType);
    }
    PropertiesFile nodeManagerPropertiesFile = new PropertiesFile(nodeManagerPropertiesFileName);
    nodeManagerPropertiesFile.saveProperties(nodeManagerProperties);
  }

  /**
   * Implement the Parameters interface method to load the database parameters
   * from the nodemanager.properties file
   *
   * @return false if the database parameters have not been saved before, true
   *         otherwise
   *
   * @throws ToolException
   */
  @Override
  public boolean loadParameters() throws ToolException {
    try {
      PropertiesFile nodeManagerPropertiesFile = new PropertiesFile(nodeManagerPropertiesFileName);
      Properties properties = nodeManagerPropertiesFile.loadProperties();
      // A missing or empty nm.dbhost means no earlier save, so false is returned and no connection
      // is made.
      if (!properties.containsKey("nm.dbhost")) {
        return false;
      }
      if ("".equals(properties.get("nm.dbhost"))) {
        return false;
      }

      dbHost = properties.getProperty("nm.dbhost");
      dbName = properties.getProperty("nm.dbname");
      dbUser = properties.getProperty("nm.dbuser");
      dbPasswd = AESUtil.decrypt(properties.getProperty("nm.dbpassword"));
      dbPort = properties.getProperty("nm.dbport");
      dbType = properties.getProperty("nm.dbtype");
      // An old file without nm.dbvendor is read as Oracle.
      dbVendor = DB.Product.fromCode(properties.getProperty("nm.dbvendor", DatabaseParameters.dbOracle));
      hostName = properties.getProperty("nm.host");
      // The pool is initialised here but not tested. Connection errors surface as ToolException
      // with INSTALL01028, and a non-numeric nm.dbport throws NumberFormatException.
      dbPool = new DB(dbVendor.getCode(), dbName, dbUser, dbPasswd, dbHost, dbType, Integer.parseInt(dbPort));
      dbPool.init();
      return true;
    } catch (DBException e) {
      throw new ToolException(new ELMessage(e.getMsg(), "INSTALL01028"));
    }
  }
}
