/*
 * Runs the interactive tool. init locates and checks the screen definition file and builds a Menu
 * from it, run hands the menu this object, and execute maps a screen ID and action ID pair to an
 * InteractiveAction and runs it. Most actions come from the injected factory, and a few are
 * created directly. init must succeed before run, because menu is assigned only there. Unknown
 * screen or action IDs select nothing and return without output beyond the header lines.
 */
package com.veldetia.eventlink.core.tools.interactive;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.InteractiveAction;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.Tools;

import java.io.File;
import java.util.List;

public class InteractiveTools implements ActionExecutor, Tools {

    /**
     * Public yes/no answer strings and a prompt suffix.
     */
    public static final String answerY = "y";
    public static final String answerYes = "yes";
    public static final String answerN = "n";
    public static final String answerNo = "no";
    public static final String answer= " Answer y/n: ";
    /**
     * Built by init; stays null until init has completed.
     */
    Menu menu;
    private InteractiveActionFactory actionFactory;
    
    public InteractiveTools(InteractiveActionFactory actionFactory) {
        this.actionFactory=actionFactory;
    }
    @Override
    public void init() throws InitException {
        // The file is expected at internal/screen.xml under the home directory taken from
        // Settings.
        File xmlFile = new File(Settings.getEventlinkHome() + "/internal/screen.xml");
        // The checks run in order (missing, not a regular file, not readable), each raising
        // InitException with its own message code and the file's name, so Menu is never built from
        // a path that fails them.
        if (!xmlFile.exists()) {
            throw new InitException(new ELMessage("SYSTEMTOOLS52000", xmlFile.getName()));
        }
        if (!xmlFile.isFile()) {
            throw new InitException(new ELMessage("SYSTEMTOOLS52001", xmlFile.getName()));
        }
        else if (!xmlFile.canRead()) {
            throw new InitException(new ELMessage("SYSTEMTOOLS52002", xmlFile.getName()));
        }
        menu = new Menu(xmlFile);
    }

    @Override
    public boolean run() {
        // Passes this object to the menu as its ActionExecutor; returns true once menu.run
        // returns.
        menu.run(this);
        return true;
    }

    @Override
    public void execute(String screenID, String actionID,List<String> params) {
        InteractiveAction action = null;
        // Arguments for the header line, in the order the format pattern uses them.
        Object args[] = {screenID, actionID};
        String ret = null;
        try {
            // If the pattern is rejected, the InvalidFormatException is swallowed and ret stays
            // null, so "null" is printed below.
            ret = StringUtil.printf("ScreenID: %-<20sActionID: %-<2s\n", args);
            System.out.println("ret is " + ret);
        }
        catch (InvalidFormatException e2) {
        }
        System.out.println("Executed:");
        System.out.println(ret);
        // Dispatch compares both IDs as exact strings, so "01" does not match "1"; an unmatched
        // pair leaves action null.
        if (screenID.equals("streamorders")) {
            if (actionID.equals("1")) {
                action = actionFactory.getStartStreamAction();
            }
            else if (actionID.equals("2")) {
                action = actionFactory.getStopStreamAction();
            }
            else if (actionID.equals("3")) {
                action = actionFactory.getRestartStream();
            }
            else if (actionID.equals("4")) {
                action = actionFactory.getRestartStreams();
            }
            else if (actionID.equals("5")) {
                action = actionFactory.getEnableNode();
            }
            else if (actionID.equals("6")) {
                action = actionFactory.getDisableNode();
            }
            else if (actionID.equals("7")) {
                action = actionFactory.getRestartNode();
            }
            else if (actionID.equals("8")) {
                action = actionFactory.getKillNode();
            }
            else if (actionID.equals("9")) {
                action = actionFactory.getCopyNodeData();
            }
            else if (actionID.equals("10")) {
                action = actionFactory.getChangeDiagnosticsLevel();
            }
        }
        else if (screenID.equals("management")) {
            // Here and in the later screens the checks are separate ifs rather than else-if; since
            // an actionID equals at most one literal, the chosen action is the same.
            if (actionID.equals("1")) {
                action = actionFactory.getMonitorStreams();
            }
            if (actionID.equals("2")) {
                action = actionFactory.getMonitorOrders();
            }
            if (actionID.equals("3")) {
                action = actionFactory.getAbortOrderAction();
            }
        }
        else if (screenID.equals("export")) {
            if (actionID.equals("1")) {
                action = actionFactory.getExportAppPackageAction();
            }
            if (actionID.equals("2")) {
                action = actionFactory.getExportLibPackageAction();
            }
            if (actionID.equals("3")) {
                action = actionFactory.getExportCfgPackageAction();
            }
            if (actionID.equals("4")) {
                action = actionFactory.getExportNodePackage();
            }
            if (actionID.equals("5")) {
                action = actionFactory.getExportStreamConfigPackage();
            }
            if (actionID.equals("6")) {
                action = actionFactory.getExportStreampackage();
            }
        }
        else if (screenID.equals("archive")) {
            if (actionID.equals("1")) {
                action = actionFactory.getExtractArchiveAction();
            }
            if (actionID.equals("2")) {
                action = actionFactory.getCreateArchiveAction();
            }
        }
        else if (screenID.equals("systemcleanup")) {
            if (actionID.equals("1")) {
                // Created directly instead of through the factory, so each selection builds a new
                // instance.
                action = new InteractiveCleanupOrders();
            }
            if (actionID.equals("2")) {
                action = new InteractiveCleanupEvents();
            }
            if (actionID.equals("3")) {
                action = new InteractiveCleanupReporting();
            }
            if (actionID.equals("4")) {
                action = actionFactory.getCleanupOfflineAction();
            }
            if (actionID.equals("5")) {
                action = actionFactory.getDeleteStreamOrder();
            }
            if (actionID.equals("6")) {
                action = actionFactory.getDeleteLogDataAction();
            }
            if (actionID.equals("7")) {
                action = actionFactory.getDeleteUnusedPackageAction();
            }
            if (actionID.equals("8")) {
                action = new InteractiveCleanupAudit();
            }
        }
        else if (screenID.equals("maintenance")) {
            // Only actions 1, 5 and 7 exist for this screen; other numbers run nothing.
            if (actionID.equals("1")) {
                action = actionFactory.getImportPackageAction();
            }
            if (actionID.equals("5")) {
                action = actionFactory.getChangeCurrentDirectoryAction();
            }
            if (actionID.equals("7")) {
                action = actionFactory.getPasswordEncryptAction();
            }

        }

        else if (screenID.equals("lookupconfig")) {
            if (actionID.equals("1")) {
                action = actionFactory.getImportLookupParams();
            }
            if (actionID.equals("2")) {
                action = actionFactory.getExportLookupParams();
            }
            if (actionID.equals("3")) {
                action = actionFactory.getImportLookupConfig();
            }
            if (actionID.equals("4")) {
                action = actionFactory.getExportLookupConfig();
            }
            if (actionID.equals("5")) {
                action = new InteractiveImportLookupData();
            }
            if (actionID.equals("6")) {
                action = new InteractiveExportLookupData();
            }
        }
        else if (screenID.equals("connectionpoints")) {
            if (actionID.equals("1")) {
                action = actionFactory.getImportConnectionPointsAction();
            }
            if (actionID.equals("2")) {
                action = actionFactory.getExportAllConnectionPoints();
            }
            if (actionID.equals("3")) {
                action = actionFactory.getExportStreamConnectionPoints();
            }
            if (actionID.equals("4")) {
                action = actionFactory.getExportNodeConnectionPoints();
            }
        }
        // The boolean that the action's execute returns is ignored, so success and failure end
        // this method the same way.
        if (action != null) {
            action.execute();
        }
    }
}
