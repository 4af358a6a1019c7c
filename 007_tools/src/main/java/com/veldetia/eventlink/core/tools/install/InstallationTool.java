/*
 * Entry point of the installer, which chooses between a fresh install and an update. main installs
 * the EventLink environment factory on systems whose file separator is "/". init then loads
 * settings, the message catalog and the log file, and asks DatabaseParameters.loadParameters
 * whether an installation already exists. The answer is kept in the static isNew, which run reads
 * to start Install or Update with the same DatabaseParameters; an InitException is printed and
 * exits with status 1.
 */
package com.veldetia.eventlink.core.tools.install;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.common.misc.Messages;
import com.veldetia.eventlink.core.tools.logging.ToolsLogger;
import com.veldetia.eventlink.core.tools.misc.Environment;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;

import java.io.File;

@ExcludeObfuscate
public class InstallationTool {
    private DatabaseParameters dbParams;

    /**
     * Set only by main; if run is called without main, the field keeps its default false and run
     * starts Update.
     */
    private static boolean isNew;

    @ExcludeObfuscate
    public static void main(String[] args) {

        // EventLink context init
        if (File.separator.equals("/")) {
            Environment.setFactory(new Environment.EventLinkEnvironmentFactory());
        }

        InstallationTool tool = new InstallationTool();

        try {
            if (tool.init()) {
                isNew = false;
            } else {
                isNew = true;
            }
        } catch (InitException ie) {
            System.out.println(ie);
            System.exit(1);
        }

        tool.run();
    }

    // return true if Update, false if Install
    public boolean init() throws InitException {
        dbParams = new DatabaseParameters();

        // Settings must be initialised first, because the message path and the log path are built
        // from getEventlinkHome.
        Settings.init();

        String file = Settings.getEventlinkHome() + "/internal/messages";
        try {
            Messages.loadMessages(file);
        } catch (InitException ie) {
            // The message is filled in by hand because the catalog it would come from failed to
            // load.
            ELMessage msg = new ELMessage();
            msg.key = "INSTALL01000";
            msg.text = "Unable to load message file " + file;
            msg.message = ie.getMsg();

            throw new InitException(msg);
        }

        // First catalog lookup, which works only after loadMessages has succeeded.
        System.out.println(ELMessage.getMessage("INSTALLMSG000000"));
        ToolsLogger logger = new ToolsLogger();
        logger.setLevel();
        logger.setLogger(Settings.getEventlinkHome() +
                         File.separator +
                         "log" +
                         File.separator +
                         "installation_tool.log");

        try {
            // A ToolException while loading becomes an InitException, so main exits instead of
            // choosing a mode.
            return dbParams.loadParameters();
        } catch (ToolException te) {
            throw new InitException(new ELMessage(te.getMsg(),"INSTALL01045"));
        }
    }

    public void run() {
        if (isNew) {
            Install action = new Install(dbParams);
            action.run();
        } else {
            Update action = new Update(dbParams);
            action.run();
        }
    }
}
