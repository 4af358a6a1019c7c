/*
 * Turns a tools command line into one batch action and runs it. init scans the arguments for
 * -c/--command and maps the command word to a BatchAction, which is either created with new or
 * taken from the injected BatchActionFactory. It then passes the whole argument array to that
 * action's parse. run calls the chosen action's execute and prints a success or failure line. init
 * must complete normally before run, because only init assigns the action that run uses. Some help
 * paths end the process with System.exit(0) instead of returning or throwing.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.Tools;

public class BatchTools implements Tools
{
    /**
     * The full command line, including the -c pair. It is passed unchanged to the chosen action's
     * parse, so each action's parser has to accept -c/--command itself.
     */
    String [] args;
    /**
     * Assigned by init when the command word matches a branch; null until then and after an
     * unknown command.
     */
    BatchAction action;

    //batch commands
    public static final String CMD_STARTSTREAM = "startstream";
    public static final String CMD_STOPSTREAM = "stopstream";
    public static final String CMD_RESTARTSTREAM = "restartstream";
    public static final String CMD_RESTARTSTREAMS = "restartstreams";
    public static final String CMD_ENABLENODE = "enablenode";
    public static final String CMD_DISABLENODE = "disablenode";
    public static final String CMD_KILLNODE = "killnode";
    public static final String CMD_RESTARTNODE = "restartnode";
    public static final String CMD_COPYDATA = "copydata";
    public static final String CMD_NODEDIAG = "nodediag";
    public static final String CMD_MONITORORDERS = "monitororders";
    public static final String CMD_MONITORORDER = "monitororder";
    public static final String CMD_ABORTORDER = "abortorder";
    public static final String CMD_MONITORSTREAMS = "monitorstreams";
    public static final String CMD_MONITORSTREAM = "monitorstream";
    public static final String CMD_BROWSESTREAMS = "browsestreams";
    public static final String CMD_BROWSEPACKAGES = "browsepackages";
    public static final String CMD_IMPORT = "import";
    public static final String CMD_EXPORTAPPLICATION = "exportapplication";
    public static final String CMD_EXPORTLIBRARY = "exportlibrary";
    public static final String CMD_EXPORTCONFIGURATION = "exportconfiguration";
    public static final String CMD_EXPORTNODE = "exportnode";
    public static final String CMD_EXPORTSTREAM = "exportstream";
    public static final String CMD_EXPORTSTREAM_CONFIG = "exportstreamconfig";
    public static final String CMD_ARCHIVE = "archive";
    public static final String CMD_EXTRACTARCHIVE = "extract";
    public static final String CMD_EXTRACTOFFLINE = "extractoffline";
    public static final String CMD_CLEANUPORDERS = "cleanuporders";
    public static final String CMD_CLEANUPEVENTS = "cleanupevents";
    /**
     * Dispatch in init sends cleanupaudit to BatchCleanupReporting and cleanupauditold to
     * BatchCleanupAudit.
     */
    public static final String CMD_CLEANUPAUDIT = "cleanupaudit";
    public static final String CMD_CLEANUPAUDITOLD = "cleanupauditold";
    /**
     * The word typed on the command line for this command is "takeoffline", not the constant's
     * name.
     */
    public static final String CMD_CLEANUPOFFLINE = "takeoffline";
    public static final String CMD_DELETELOGDATA = "deletelogdata";
    public static final String CMD_CLEANUPDELETEDSTREAMS = "cleanupdeletedstreams";
    public static final String CMD_IMPORTLOOKUPPARAMS = "importlookupparams";
    public static final String CMD_EXPORTLOOKUPPARAMS = "exportlookupparams";
    public static final String CMD_IMPORTLOOKUPCONFIG = "importlookupconfig";
    public static final String CMD_EXPORTLOOKUPCONFIG = "exportlookupconfig";
    public static final String CMD_IMPORTLOOKUPDATA = "importlookupdata";
    public static final String CMD_EXPORTLOOKUPDATA = "exportlookupdata";
    public static final String CMD_MASSMODIFY = "massmodify";
    public static final String CMD_ENCRYPTPASSWORD = "encryptpassword";
    public static final String CMD_EXPORTCONNECTIONPOINTS = "exportconnectionpoints";
    public static final String CMD_IMPORTCONNECTIONPOINTS = "importconnectionpoints";

    /**
     * Supplies most of the actions. The archive, extract, browse-packages, cleanup, lookup-data
     * and password actions are instead created with new in init, so changing an action can mean
     * editing either place.
     */
    private final BatchActionFactory actionFactory;

    /**
     * Only stores its inputs; nothing is parsed or checked until init.
     */
    public BatchTools( final String [] args, final BatchActionFactory actionFactory)
    {
        this.args = args;
        this.actionFactory = actionFactory;
        action = null;
    }

    public void init() throws InitException
    {
        int i;
        String cmd = null;
        boolean helpFound = false;

        // The scan stops at the first -c/--command. A -h seen before it is remembered, but it only
        // matters when no command is found. For example, "-h -c archive" still selects archive.
        for (i = 0; i < args.length; i++)
        {
        	if (args[i].equals("-c") || args[i].equals("--command"))                
        	{
                // A trailing -c has no value to read, so usage is printed and init fails rather
                // than indexing past the end of the array.
                if (i == args.length - 1)
                {
                    System.out.println("Usage:");
                    System.out.println("tools.pl -c command\n");
                    printHelp();
                    throw new InitException(new ELMessage("SYSTEMTOOLS53018"));
                }
                // Takes the following argument as the command word. The break means any later -c
                // and all remaining arguments are left for the action's own parser.
                cmd = args[++i];
                break;
            }
        	else if (args[i].equals("-h") || args[i].equals("--help")) 
        		helpFound = true;
        }

        // No command word was found. Without -h this is an error; with -h it is treated as a plain
        // help request.
        if (cmd == null)
        {
            if (!helpFound)
            {
                System.out.println("Missing command line parameter '--command'\n");
                printHelp();
                throw new InitException(new ELMessage("SYSTEMTOOLS53018"));
            }
            // Help-only path: prints the version and usage, then ends the JVM with status 0. init
            // never returns here, so callers see neither an exception nor a call to run.
            VersionInfo.print();
            System.out.println();
            System.out.println("Usage:");
            System.out.println("tools.pl -c command\n");
            printHelp();
            System.exit(0);            
        }
        else 
        {
        
	        // Exact, case-sensitive match against the 44 command constants, each of which has one
	        // branch. A word that matches none leaves action null, which is handled after the
	        // chain.
	        if (cmd.equals(CMD_STARTSTREAM))
	        {
	            action = this.actionFactory.getStartStreamAction();
	        }
	        else if (cmd.equals(CMD_STOPSTREAM))
	            action = this.actionFactory.getStopStreamAction();
	        else if (cmd.equals(CMD_RESTARTSTREAM))
	            action = this.actionFactory.getRestartStreamAction();
	        else if (cmd.equals(CMD_RESTARTSTREAMS))
	            action = this.actionFactory.getRestartStreamsAction();
	        else if (cmd.equals(CMD_ENABLENODE))
	            action = this.actionFactory.getEnableNodeAction();
	        else if (cmd.equals(CMD_DISABLENODE))
	            action = this.actionFactory.getDisableNodeAction();
	        else if (cmd.equals(CMD_KILLNODE))
	            action = this.actionFactory.getKillNodeAction();
	        else if (cmd.equals(CMD_RESTARTNODE))
	            action = this.actionFactory.getRestartNodeAction();
	        else if (cmd.equals(CMD_COPYDATA))
	            action = this.actionFactory.getCopyNodeDataAction();
	        else if (cmd.equals(CMD_NODEDIAG))
	            action = this.actionFactory.getChangeNodeDiagnosticLevel();
	        else if (cmd.equals(CMD_MONITORORDERS))
	            action = this.actionFactory.getMonitorOrders();
	        else if (cmd.equals(CMD_MONITORORDER))
	            action = this.actionFactory.getMonitorOrder();
	        else if (cmd.equals(CMD_ABORTORDER))
	            action = this.actionFactory.getAbortOrderAction();
	        else if (cmd.equals(CMD_MONITORSTREAMS))
	            action = this.actionFactory.getMonitorStreamsAction();
	        else if (cmd.equals(CMD_MONITORSTREAM))
	            action = this.actionFactory.getMonitorStream();
	        else if (cmd.equals(CMD_IMPORT))
	            action = this.actionFactory.getImportPackageAction();
	        else if( cmd.equals(CMD_EXPORTAPPLICATION) )
	            action = this.actionFactory.getExportAppPackageAction();
	        else if( cmd.equals(CMD_EXPORTLIBRARY) )
	            action = this.actionFactory.getExportLibPackageAction();
	        else if( cmd.equals(CMD_EXPORTCONFIGURATION) )
	            action = this.actionFactory.getExportCfgPackageAction();
	        else if( cmd.equals(CMD_EXPORTNODE) )
	            action = this.actionFactory.getExportNodePackageAction();
	        else if (cmd.equals(CMD_EXPORTSTREAM))
	            action = this.actionFactory.getExportStreamPackageAction();
	        else if( cmd.equals( CMD_EXPORTSTREAM_CONFIG ) )
	            action = this.actionFactory.getExportStreamCfgPackageAction();
	        else if( cmd.equals(CMD_ARCHIVE) )
	            action = new CreateArchive();
	        else if( cmd.equals(CMD_EXTRACTARCHIVE))
	            action = new BatchExtractArchive();
	        else if( cmd.equals(CMD_EXTRACTOFFLINE))
	            action = new ExtractOfflineFile();
	        else if( cmd.equals(CMD_BROWSEPACKAGES))
	            action = new BatchPackageBrowser();
	        else if (cmd.equals(CMD_BROWSESTREAMS))
	            action = this.actionFactory.getBrowseStreamsAction();
	        else if( cmd.equals(CMD_CLEANUPORDERS))
	            action = new BatchCleanupOrders();
	        else if( cmd.equals(CMD_CLEANUPEVENTS))
	            action = new BatchCleanupEvents();
	        else if (cmd.equals(CMD_CLEANUPAUDIT)) 
	        	action = new BatchCleanupReporting();
	        else if (cmd.equals(CMD_CLEANUPAUDITOLD)) 
	        	action = new BatchCleanupAudit();
	        else if (cmd.equals(CMD_CLEANUPOFFLINE))
	        	action = this.actionFactory.getCleanupOfflineAction();
	        else if (cmd.equals(CMD_DELETELOGDATA))
	        	action = this.actionFactory.getDeleteLogDataAction();
	        else if (cmd.equals(CMD_CLEANUPDELETEDSTREAMS))
	        	action = this.actionFactory.getDeleteStreamAction();	        
	        else if (cmd.equals(CMD_IMPORTLOOKUPPARAMS))
	        	action = this.actionFactory.getImportLookupParamsAction();
	        else if (cmd.equals(CMD_EXPORTLOOKUPPARAMS))
	        	action = this.actionFactory.getExportLookupParamsAction();
	        else if (cmd.equals(CMD_IMPORTLOOKUPCONFIG))
	        	action = this.actionFactory.getImportLookupConfigAction();
	        else if (cmd.equals(CMD_EXPORTLOOKUPCONFIG))
	        	action = this.actionFactory.getExportLookupConfigAction();
	        else if (cmd.equals(CMD_IMPORTLOOKUPDATA))
	        	action = new BatchImportLookupData();
	        else if (cmd.equals(CMD_EXPORTLOOKUPDATA))
	        	action = new BatchExportLookupData();
	        else if (cmd.equals(CMD_MASSMODIFY))
	        	action = this.actionFactory.getBatchMassModifyAction();
	        else if (cmd.equals(CMD_ENCRYPTPASSWORD)) 
	        	action = new BatchPasswordEncryption();
	        else if (cmd.equals(CMD_EXPORTCONNECTIONPOINTS))
	            action = this.actionFactory.getExportConnectionPointsAction();
	        else if (cmd.equals(CMD_IMPORTCONNECTIONPOINTS))
	            action = this.actionFactory.getImportConnectionPointsAction();
	        
	        // Adding a command needs a constant, a branch above and a line in printHelp, because
	        // the help list is written by hand.
	        if (action != null)
	        {
	            // The action receives the complete array, not just the arguments after the command
	            // word.
	            try { action.parse(args); }
		        catch (InitException e) 
		        {
		        	// Usage is printed before deciding whether to exit. CreateArchive and the
		        	// export actions create their parser before parsing, so getUsage has something
		        	// to show even when parse fails.
		        	System.out.println(action.getUsage());
		        	// short command lines only show the usage; otherwise the parse error is reported
		        	if ( !cmd.equals(CMD_MASSMODIFY) && args.length <= 3  )	System.exit(0); 
		        	// Reached when the command line has more than three arguments, or always for
		        	// massmodify. For example, "-c archive -n dir" has four arguments, so the
		        	// error is printed after the usage. "-c archive -h" has three, so it has
		        	// already exited with status 0.
		        	System.out.println(e);
		        	// The specific parse error is only printed; callers get a generic init
		        	// failure.
		        	throw new InitException(new ELMessage("SYSTEMTOOLS53018")); 
		        }
	        }
	        else
	        {
	            // The command word matched no branch, so the full command list is shown before
	            // failing.
	            System.out.println("Illegal command\n");
	            printHelp();
	            throw new InitException(new ELMessage("SYSTEMTOOLS53018"));
	        }
        }
    }

    public boolean run()
    {
        // Depends on init having set action. The boolean from execute decides both the printed
        // line and the return value.
        boolean ret = action.execute();

        if (ret)
            System.out.println("\nCommand successfully executed\n");
        else
            System.out.println("\nCommand failed\n");

        return ret;
    }

    /**
     * Static, so init can call it from error paths before any action exists. Commands are grouped
     * under headings, with tabs roughly aligning two or three per line, and every constant appears
     * once.
     */
    public static void printHelp()
    {

        System.out.println("Available commands are:");
        System.out.println("\nStream orders:");
        System.out.println(CMD_STARTSTREAM + "\t\t" + CMD_STOPSTREAM + "\t\t" + CMD_RESTARTSTREAM);
        System.out.println(CMD_RESTARTSTREAMS + "\t\t" + CMD_ENABLENODE + "\t\t" + CMD_DISABLENODE);
        System.out.println(CMD_KILLNODE + "\t\t" + CMD_RESTARTNODE + "\t\t" + CMD_COPYDATA);
        System.out.println(CMD_ABORTORDER + "\t\t" + CMD_NODEDIAG);
        System.out.println("\nMonitoring:");
        System.out.println(CMD_MONITORORDERS + "\t\t" + CMD_MONITORORDER);
        System.out.println(CMD_MONITORSTREAMS + "\t\t" + CMD_MONITORSTREAM);
        System.out.println(CMD_BROWSESTREAMS + "\t\t" + CMD_BROWSEPACKAGES);
        System.out.println("\nImport packages:");
        System.out.println(CMD_IMPORT);
        System.out.println("\nExport packages:");
        System.out.println(CMD_EXPORTAPPLICATION + "\t" + CMD_EXPORTLIBRARY + "\t\t" + CMD_EXPORTCONFIGURATION);
        System.out.println(CMD_EXPORTNODE + "\t\t" + CMD_EXPORTSTREAM + "\t\t" + CMD_EXPORTSTREAM_CONFIG);
        System.out.println("\nManage archives:");
        System.out.println(CMD_ARCHIVE);
        System.out.println(CMD_EXTRACTARCHIVE);
        System.out.println(CMD_EXTRACTOFFLINE);
        System.out.println("\nSystem cleanups:");
        System.out.println(CMD_CLEANUPAUDIT + "\t\t" + CMD_CLEANUPEVENTS + "\t\t" + CMD_CLEANUPAUDITOLD);
        System.out.println(CMD_CLEANUPOFFLINE + "\t\t" + CMD_CLEANUPORDERS);
        System.out.println(CMD_DELETELOGDATA + "\t\t" + CMD_CLEANUPDELETEDSTREAMS);
        System.out.println("\nLookup configurations:");
        System.out.println(CMD_IMPORTLOOKUPPARAMS + "\t" + CMD_EXPORTLOOKUPPARAMS);
        System.out.println(CMD_IMPORTLOOKUPCONFIG + "\t" + CMD_EXPORTLOOKUPCONFIG);
        System.out.println(CMD_IMPORTLOOKUPDATA + "\t" + CMD_EXPORTLOOKUPDATA);
        System.out.println("\nMass Modify Node Parameters:");
        System.out.println(CMD_MASSMODIFY);
        System.out.println("\nPassword Encryption:");
        System.out.println(CMD_ENCRYPTPASSWORD);
        System.out.println("\nImport connection points:");
        System.out.println(CMD_IMPORTCONNECTIONPOINTS);        
        System.out.println("\nExport connection points:");
        System.out.println(CMD_EXPORTCONNECTIONPOINTS);        
        System.out.println();
    }
}
