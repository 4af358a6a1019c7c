/*
 * Settings keeps process-wide tool configuration in static fields that init() fills from
 * Environment and from environment variables read through SystemUtils. Most getters only return
 * those fields, so before init() they give null or zero, and the client-configuration getters fail
 * on the null systemToolClientCfg. getInternalDir runs init() itself while the initialised flag is
 * false, and getEventlinkHome asks Environment on every call. validateSystemToolsConfig sends a
 * GET built from the configured URL, module id and API key, and turns each failure into
 * ConnectionValidationException.
 */
package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.SystemUtils;
import com.veldetia.eventlink.core.tools.rest.ElResourceFactory;
import com.veldetia.eventlink.core.tools.tools.ApiKeyAuthResourceFactory;
import com.veldetia.eventlink.core.tools.tools.ModuleId;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Holds common tools configuration
 *
 */
public class Settings {

    public static final String HTTPS_PREFIX = "https";

    /** current lines of the terminal */
    private static int lines;

    /** current columns of the terminal */
    private static int columns;

    /** EVENTLINKHOME directory, from env */
    private static String eventlinkHome;

    /** Startup hostname, from env */
    private static String hostName;

    /** PPATH, from env */
    private static String ppath;

    /** ORACLE_HOME from env */
    private static String oracleHome;

    /** Oracle database name, from TWO_TASK or ORACLE_SID in env */
    private static String dbNameOracle;

    /** PostgreSQL database name, from DBNAME in env */
    private static String dbNamePostgresql;

    /** DB2 database name, from DBNAME in env */
    private static String dbNameDb2;

    /** whether the instance is initialised or not */
    private static boolean initialised = false;

    /** system tools client configuration */
    private static SystemToolClientCfg systemToolClientCfg;

    /** the default logger */
    private static Logger logger = Logger.getLogger("com.veldetia.eventlink.core.tools.misc");

    public static void init() throws InitException {
        // user.name gets a default only when it is absent; ApplicationPackage.toDB stores this
        // property as the UserName.
        if( System.getProperty("user.name") == null) {
            System.setProperty("user.name", "tools");
        }

        // The terminal size is fixed at 24 lines by 80 columns and is not measured.
        lines = 24;
        columns = 80;

        // EVENTLINKHOME and the hostname are required, so any exception here becomes InitException
        // SYSTEMTOOLS59000 and initialised stays false.
        try {
            eventlinkHome = Environment.get().getEventLinkHome();
            hostName = Environment.get().getHostName();
        }
        catch( Exception e ) {
            ELMessage msg = new ELMessage();
            msg.key = "SYSTEMTOOLS59000";
            msg.text = "Environment variable not found: " + e.getMessage();
            throw new InitException( msg, e );
        }


        // Optional variables: an exception from getEnv or from trim is ignored, and the field
        // keeps its earlier value, which is null on the first call.
        try {
            ppath = SystemUtils.getEnv( "PPATH" ).trim();
        }
        catch(Exception ign) {}

        try {
            oracleHome = SystemUtils.getEnv( "ORACLE_HOME" ).trim();
        }
        catch(Exception ign) {}

        try {
            dbNamePostgresql = SystemUtils.getEnv( "DBNAME" ).trim();
        }
        catch(Exception ign) {}

        // This reads the same DBNAME variable as the PostgreSQL name but does not trim it, and it
        // is not inside a try block.
        dbNameDb2 = SystemUtils.getEnv( "DBNAME", null );

        // TWO_TASK takes priority; ORACLE_SID is read only when reading TWO_TASK throws.
        try {
            dbNameOracle = SystemUtils.getEnv( "TWO_TASK" ).trim();
        }
        catch(Exception ign) {
            try {
                dbNameOracle = SystemUtils.getEnv( "ORACLE_SID" ).trim();
            }
            catch(Exception ign2) {}
        }

        // The flag is set last, so a failed init leaves it false and getInternalDir tries init
        // again on its next call.
        systemToolClientCfg = Environment.get().getSystemToolClientCfg();
        initialised = true;
    }

    public static int getLines() {
        return lines;
    }

    public static int getColumns() {
        return columns;
    }

    public static File getCurrentDir() {
       throw new UnsupportedOperationException("Don't use this!!!");
    }

    /**
     * Only the user.dir system property changes.
     */
    public static void setCurrentDir(File dir) {
        System.setProperty("user.dir", dir.getAbsolutePath());
    }

    public static String getEventlinkHome() {
        return Environment.get().getEventLinkHome();
    }

    /**
     * When init fails, a warning is logged and null is returned. For example, EVENTLINKHOME
     * "/opt/el" gives "/opt/el/internal" on Unix.
     */
    public static String getInternalDir() {
        try {
            if (!initialised) init();
        } catch (InitException e) {
            logger.warning("getInternal can be executed. " + e.getMessage());
            return null;
        }

        return eventlinkHome + File.separator + "internal";
    }

    public static String getOracleHome() {
        return oracleHome;
    }

    public static String getPPath() {
        return ppath;
    }

    public static String getHostName() {
        return hostName;
    }

    public static String getDBNameOracle() {
        return dbNameOracle;
    }

    public static String getDBNamePostgreSQL() {
        return dbNamePostgresql;
    }

    public static String getDBNameDb2() {
        return dbNameDb2;
    }

    /**
     * Needs a successful init(), because systemToolClientCfg is only assigned there.
     */
    public static boolean isDirectDatabaseAccessEnabled() {
        return systemToolClientCfg.isDbDirectAccessEnabled();
    }

    /**
     * @return string  rest API key
     */
    public static  String getRestApiKey(){
        return systemToolClientCfg.getApiKey();
    }

    /**
     * @return string  rest module id
     */
    public static String getRestModuleId(){
        return systemToolClientCfg.getModuleId();
    }

    /**
     * @return string root system tools endpoint url
     */
    public static String getUrl() {
        return systemToolClientCfg.getUrl();
    }

    /**
     * Validates that the configured system tools url can be reached.
     *
     * @throws ConnectionValidationException
     */
    public static void validateSystemToolsConfig() throws ConnectionValidationException {
        validateUrl();
    }

    private static void validateUrl() throws ConnectionValidationException {
        String url = getUrl();
        try {
            // The URL is built only to check its syntax, and a MalformedURLException is reported
            // as a connection failure.
            new URL(url);
            // Validate
            ElResourceFactory validationFactory = new ApiKeyAuthResourceFactory(new URI(url + "/validate"), new ModuleId(getRestModuleId()), getRestApiKey());
            ClientResponse response = validationFactory.forGetJson().get(ClientResponse.class);

            // Only a status above 300 is rejected, so 300 itself passes; a 401, for example, is
            // wrapped in UniformInterfaceException.
            if(response.getStatus() > 300) {
                throw new ConnectionValidationException("Could not connect to url '" + url + "' .",
                    new UniformInterfaceException(response));
            }
        } catch (IllegalArgumentException e) {
            // Both argument and URI syntax errors are reported as a bad url parameter.
            throw new ConnectionValidationException("Invalid RC parameter: url.", e);
        } catch (ClientHandlerException e) {
            throw new ConnectionValidationException("Could not connect to url '" + url + "'.", e);
        } catch (URISyntaxException e) {
            throw new ConnectionValidationException("Invalid RC parameter: url.", e);
        }  catch (UniformInterfaceException e) {
            throw new ConnectionValidationException("Could not connect to url '" + url + "'.", e);
        } catch (ToolException e) {
            // A refused request, such as one with a wrong API key, is thrown by the resource's
            // response validating filter before its status is seen above.
            throw new ConnectionValidationException("Could not connect to url '" + url + "'.", e);
        } catch (MalformedURLException e) {
            throw new ConnectionValidationException("Could not connect to url '" + url + "'.", e);
        }
    }
}
