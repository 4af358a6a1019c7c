package com.veldetia.eventlink.core.tools.tools;

import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.tools.batch.BatchActionFactoryImpl;
import com.veldetia.eventlink.core.tools.batch.BatchTools;
import com.veldetia.eventlink.core.tools.common.DbServiceFactory;
import com.veldetia.eventlink.core.tools.common.RestServiceFactory;
import com.veldetia.eventlink.core.tools.common.ServiceFactory;
import com.veldetia.eventlink.core.tools.dblib.DaoFactory;
import com.veldetia.eventlink.core.tools.install.DatabaseParameters;
import com.veldetia.eventlink.core.tools.interactive.InteractiveActionFactoryImpl;
import com.veldetia.eventlink.core.tools.interactive.InteractiveTools;
import com.veldetia.eventlink.core.tools.logging.ToolsLogger;
import com.veldetia.eventlink.core.tools.misc.ConnectionValidationException;
import com.veldetia.eventlink.core.tools.misc.Environment;
import com.veldetia.eventlink.core.tools.misc.EnvironmentException;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.misc.Tools;

import java.io.File;

/**
 * The system tools (tools.pl): the batch command given with -c, or the interactive menu when there
 * are no arguments. Direct database access works on the EventLink database of
 * nodemanager.properties, otherwise the tools go through the REST API of the rc file.
 */
@ExcludeObfuscate
public class SystemTools {

    @ExcludeObfuscate
    public static void main(String[] args) {

        // EventLink context init, as the installation tool does it
        if (File.separator.equals("/")) {
            Environment.setFactory(new Environment.EventLinkEnvironmentFactory());
        }

        try {
            Tools tool = init(args);
            tool.init();
            // Exit status 0 when run succeeds, and 1 when it fails or when init throws one of the
            // caught exceptions.
            System.exit(tool.run() ? 0 : 1);
        } catch (InitException | ConnectionValidationException | ToolException | EnvironmentException e) {
            // Prints the exception's toString, which holds its class name as well as its message.
            System.out.println(e);
            System.exit(1);
        }
    }

    private static Tools init(String[] args) throws InitException, ConnectionValidationException {
        // Settings come first, because the message file and the log are found under the
        // EventLink home.
        Settings.init();
        Messages.loadMessages(Settings.getEventlinkHome() + "/internal/messages");
        ToolsLogger logger = new ToolsLogger();
        logger.setLevel();
        logger.setLogger(Settings.getEventlinkHome() + File.separator + "log" + File.separator + "tools.log");

        ServiceFactory services;
        if (Settings.isDirectDatabaseAccessEnabled()) {
            // Creates the DB.poolID pool that the database classes take their connections from.
            new DatabaseParameters().loadParameters();
            // The installers write file contents through the BLOB factory of the database product.
            if (DB.dbVendor == DB.POSTGRES) {
                // With any other vendor, the DaoFactory instance is left as it was.
                DaoFactory.setInstance(new DaoFactory.PostgresDaoFactory());
            } else if (DB.dbVendor == DB.DB2) {
                DaoFactory.setInstance(new DaoFactory.DB2DaoFactory());
            }
            services = new DbServiceFactory();
        } else {
            // Checked only on the REST path; with direct access, the database parameters are
            // loaded instead.
            Settings.validateSystemToolsConfig();
            services = new RestServiceFactory(Settings.getUrl(), new ModuleId(Settings.getRestModuleId()),
                    Settings.getRestApiKey());
        }

        // No arguments select the interactive menu; any argument makes a batch run, which receives
        // all the arguments.
        if (args.length == 0) {
            return new InteractiveTools(new InteractiveActionFactoryImpl(services));
        }
        return new BatchTools(args, new BatchActionFactoryImpl(services));
    }
}
