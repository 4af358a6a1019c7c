/*
 * Supplies the tools' runtime settings: the EventLink home directory, the host name and the REST
 * client configuration. Callers use Environment.get(), which delegates to a replaceable static
 * factory, and each factory returns the single instance it holds. The development variant is the
 * default and reads local test resources and an optional properties file. The EventLink variant
 * reads environment variables instead. Both variants can build the client configuration from the
 * GRC parameters of the system_tools module.
 */
package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.misc.GrcParameters;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class Environment {
    /**
     * Module name used both to look up GRC parameters and as the module id stored in every
     * configuration built here.
     */
    private static final String SYSTEM_TOOLS_MODULE = "system_tools";
    private static final String DEFAULT_REST_CFG_FILE = "src/test/resources/rest-client.properties";
    /**
     * Starts as the development factory, so get() returns the development environment until
     * setFactory is called.
     */
    private static EnvironmentFactory factory = new DevelopmentEnvironmentFactory();

    public abstract String getEventLinkHome() throws EnvironmentException;

    public abstract String getHostName() throws EnvironmentException;
    
    public abstract SystemToolClientCfg getSystemToolClientCfg() throws EnvironmentException, InitException;

    public static Environment get() {
        return factory.get();
    }

    /**
     * Replaces the factory for all later get() calls; Environment objects obtained before the call
     * are not affected.
     */
    public static void setFactory(EnvironmentFactory factory) {
        Environment.factory = factory;
    }

    /**
     * Reads direct_database_access (default false), url and authentication_key from GRC, and
     * decrypts the key through AESUtil before storing it. Boolean.valueOf yields true only for the
     * text true, in any letter case.
     */
    private static SystemToolClientCfg loadCfgFromGrcFile() throws InitException {
        SystemToolClientCfg cfg = new SystemToolClientCfg();
        GrcParameters params = new GrcParameters(SYSTEM_TOOLS_MODULE);
        cfg.setDbDirectAccessEnabled(Boolean
                .valueOf(params.getParameter("direct_database_access", "false")));
        cfg.setUrl(params.getParameter("url"));
        cfg.setApiKey(AESUtil.decrypt(params.getParameter("authentication_key")));
        cfg.setModuleId(SYSTEM_TOOLS_MODULE);
        return cfg;
    }

    /**
     * Builds the same fields as the GRC loader, but from upper-case property keys, and stores the
     * API key as written, without decryption.
     */
    private static SystemToolClientCfg loadCfgFromFile(File f) throws IOException {
        Properties props = new Properties();
        try (FileInputStream is = new FileInputStream(f)) {
            props.load(is);
        }
        SystemToolClientCfg cfg = new SystemToolClientCfg();
        cfg.setDbDirectAccessEnabled(
                Boolean.valueOf(props.getProperty("DIRECT_DATABASE_ACCESS", "false")));
        cfg.setUrl(props.getProperty("REST_API_URL"));
        cfg.setApiKey(props.getProperty("AUTHENTICATION_KEY"));
        cfg.setModuleId(SYSTEM_TOOLS_MODULE);
        return cfg;
    }

    /**
     * Get the environment object.
     */
    interface EnvironmentFactory {
        Environment get();
    }

    public static class EventLinkEnvironmentFactory implements EnvironmentFactory {
        private EventLinkEnvironment instance = new EventLinkEnvironment();

        @Override
        public Environment get() {
            return instance;
        }
    }

    public static class DevelopmentEnvironmentFactory implements EnvironmentFactory {
        private DevelopmentEnvironment instance = new DevelopmentEnvironment();

        @Override
        public Environment get() {
            return instance;
        }
    }

    /**
     * Development environment based on local test resources.
     */
    static class DevelopmentEnvironment extends Environment {

        /**
         * Get the eventlink directory from the local test resources directory
         *
         * @return eventlink home location
         */
        @Override
        public String getEventLinkHome() {
            try {
                return new File("src/test/resources/elhome").getCanonicalPath();
            } catch (IOException e) {
                // EnvironmentException is thrown here without being declared, so it must be
                // unchecked; the IOException is kept as its cause.
                throw new EnvironmentException("Failed to get current directory", e);
            }
        }

        /**
         * Get the default host name
         *
         * @return the host name
         */
        @Override
        public String getHostName() {
            return "defaulthost";
        }

        /**
         * Get REST client cfg from file or GRC
         *
         * @return the REST client cfg
         * @throws InitException 
         */
        @Override
        public SystemToolClientCfg getSystemToolClientCfg() throws EnvironmentException, InitException {
            // The system property tools.restConfigFile overrides the default path; if no file
            // exists at the chosen path, the configuration comes from GRC instead of failing.
            String cfgFileLocation = System.getProperty("tools.restConfigFile", DEFAULT_REST_CFG_FILE);
            File file = new File(cfgFileLocation);
            if (file.exists()) {
                try {
                    return loadCfgFromFile(file);
                } catch (IOException e) {
                    throw new EnvironmentException("Cannot load properties from file " + file, e);
                }                
            } else {
                return loadCfgFromGrcFile();
            }
        }
    }

    /**
     * Get the environment variables from systemEnv
     */
    static class EventLinkEnvironment extends Environment {

        /**
         * Get the eventlink directory from systemEnv EVENTLINK_HOME, exception is thrown if its not present
         *
         * @return eventlink home location
         */
        @Override
        public String getEventLinkHome() {
            try {
                // Surrounding whitespace is trimmed, and a missing variable becomes an
                // EnvironmentException rather than a null result.
                return SystemUtils.getEnv("EVENTLINK_HOME").trim();
            } catch (VariableNotFound e) {
                throw new EnvironmentException("Cannot get EVENTLINK_HOME env variable", e);
            }
        }

        /**
         * Get the host name from systemEnv HOSTNAME
         *
         * @return the host name
         */
        @Override
        public String getHostName() {
            try {
                return SystemUtils.getEnv("HOSTNAME").trim();
            } catch (VariableNotFound e) {
                throw new EnvironmentException("Cannot get HOSTNAME env variable", e);
            }
        }

        /**
         * Get REST client cfg from GRC
         *
         * @return the REST client cfg
         * @throws InitException 
         */
        @Override
        public SystemToolClientCfg getSystemToolClientCfg() throws EnvironmentException, InitException {
            return loadCfgFromGrcFile();
        }
    }

}
