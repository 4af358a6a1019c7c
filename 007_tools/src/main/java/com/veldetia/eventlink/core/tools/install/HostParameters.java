/*
 * Collects, checks, prints, stores and loads the network and directory settings of one
 * node-manager host for the installer. A new installation starts from built-in defaults. An update
 * names an existing host, whose record loadParameters reads from the database. askParameters
 * repeats askHostData and, for new installations, askDirectoryData until the values are accepted,
 * and saveParameters writes them through DBHostLoader. Values come first from EL_INST_*
 * environment variables, and the askHostParams flag decides whether they are taken without a
 * prompt or only offered as prompt defaults; hostData and the public string fields hold the
 * results that printParameters shows.
 */
package com.veldetia.eventlink.core.tools.install;

import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.FileException;
import com.veldetia.eventlink.core.common.misc.FileOperations;
import com.veldetia.eventlink.core.common.misc.SystemUtils;
import com.veldetia.eventlink.core.tools.common.Question;
import com.veldetia.eventlink.core.tools.dblib.DBHostLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHost;
import com.veldetia.eventlink.core.tools.dblib.structs.DBHostDirectory;
import com.veldetia.eventlink.core.tools.misc.Settings;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.propertiesfile.PropertiesFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class HostParameters implements Parameters {

    /**
     * Host name to load for an update; set only by the one-argument constructor, and while it is
     * null loadParameters returns false.
     */
    private String host;
    private Question question;
    private DBHostLoader loader;
    /**
     * Holds the values being edited; askDirectoryData rebuilds its dirs list, and loadParameters
     * replaces the whole object with the record read from the database.
     */
    private DBHost hostData;

    // true if run for a new host
    private boolean newInstallation;

    /**
     * Starts false so that, on the first pass of a new installation, valid environment values are
     * taken without a prompt; once any value is missing or malformed, or once a pass ends, it is
     * true and each later value is asked, with the environment value or the current one as
     * default.
     */
    private boolean askHostParams = false;
    /**
     * True when EL_INST_ACCEPT_VALUES is set, whatever its value; askParameters then skips the
     * confirmation question.
     */
    private boolean acceptValues = false;

    /**
     * Display text built from the range bounds, for example "55002 to 55100".
     */
    public String transportPortRange;
    public String controlRootDir;
    public String internalStorageDir;
    public String offlineStorageDir;
    private String nodeManagerPropertiesFileName;
    /**
     * Names of directory environment variables whose value checkDirectory refused; getEnvDirectory
     * treats them as unset on later passes, so the same path is not checked again.
     */
    private Set<String> refusedEnvDirectories = new HashSet<String>();

    public HostParameters() {
        newInstallation = true;

        question = new Question();
        loader = new DBHostLoader();
        hostData = new DBHost();

        try {
            // Only the presence of the variable matters; its value is discarded.
            SystemUtils.getEnv("EL_INST_ACCEPT_VALUES");
            acceptValues = true;
        } catch (VariableNotFound vnf) {
            acceptValues = false;
        }

        // default values
        hostData.hostName = Settings.getHostName();
        hostData.address = hostData.hostName;
        // The defaults pass every check in askHostData: the server port 55001 lies outside the
        // range 55002 to 55100, and ORIPort 55000 differs from the server port and lies outside
        // the range.
        hostData.port = 55001;
        hostData.portRangeMin = 55002;
        hostData.portRangeMax = 55100;
        hostData.ORIPort = 55000;

        controlRootDir = "";
        internalStorageDir = "";
        transportPortRange = "";
        offlineStorageDir = "";

        // Read only by saveParameters for a new installation, so the update constructor leaves it
        // unset.
        this.nodeManagerPropertiesFileName = Settings.getEventlinkHome() + "/internal/manager/config/nodemanager.properties";
    }

    /**
     * Update mode: hostData starts as an empty DBHost and is replaced by the record that
     * loadParameters reads.
     */
    public HostParameters(String host) {
        newInstallation = false;

        this.host = host;

        try {
            SystemUtils.getEnv("EL_INST_ACCEPT_VALUES");
            acceptValues = true;
        } catch (VariableNotFound vnf) {
            acceptValues = false;
        }

        question = new Question();
        loader = new DBHostLoader();
        hostData = new DBHost();

        controlRootDir = "";
        internalStorageDir = "";
        transportPortRange = "";
        offlineStorageDir = "";
    }

    @Override
    public void printParameters() {
        System.out.println(ELMessage.getMessage("INSTALLMSG000224"));

        // The host name is shown only for new installations because askHostData asks for it only
        // then.
        if (newInstallation) {
            System.out.println(ELMessage.getMessage("INSTALLMSG000225",
                    hostData.hostName));
        }

        System.out.println(ELMessage.getMessage("INSTALLMSG000226",
                hostData.address));
        System.out.println(ELMessage.getMessage("INSTALLMSG000227", ""
                + hostData.port));
        System.out.println(ELMessage.getMessage("INSTALLMSG000228",
                transportPortRange));
        System.out.println(ELMessage.getMessage("INSTALLMSG000241", ""+hostData.ORIPort));

        if (newInstallation) {
            System.out.println(ELMessage.getMessage("INSTALLMSG000229",
                    controlRootDir));
            System.out.println(ELMessage.getMessage("INSTALLMSG000230",
                    internalStorageDir));
            System.out.println(ELMessage.getMessage("INSTALLMSG000236",
                    offlineStorageDir));
            System.out.println(ELMessage.getMessage("INSTALLMSG000231"));

            // String.matches needs the whole type to match, so "data." accepts "data" plus exactly
            // one character, for example "data1" but not "data10" or "control".
            for (int i = 0; i < hostData.dirs.size(); i++) {
                DBHostDirectory hostDir = hostData.dirs.get(i);
                if (hostDir.type.matches("data.")) {
                    System.out.println(hostDir.path);
                }
            }
        }
    }

    @Override
    public void askParameters() {

        boolean dataOK = false;

        System.out.println(ELMessage.getMessage("INSTALLMSG000201"));

        do {
            try {
                // For an update, every port is prompted rather than taken silently from the
                // environment.
                if (!newInstallation) {
                    askHostParams = true;
                }
                askHostData();
                if (newInstallation) {
                    System.out.println(ELMessage.getMessage("INSTALLMSG000208"));
                    printRecommendations();
                    askDirectoryData();
                }

                printParameters();
                // With acceptValues the first complete pass is final; otherwise a false answer
                // (default "n") ends the loop and a true answer starts another pass.
                if (acceptValues) {
                    dataOK = true;
                } else if (!question.askBoolean("INSTALLMSG000022", "n")) {
                    dataOK = true;
                }
            } catch (ToolException e) {
                System.out.println(e.getMessage());
                // On a validation error the loop restarts with askHostParams set, so environment
                // values are not reused silently.
                askHostParams = true;
                continue;
            }
            // After any pass, later passes prompt for every value and offer the previous entries
            // as defaults.
            askHostParams = true;
        } while (!dataOK);
    }

    public DBHost getHostData() {
        return hostData;
    }

    public void setHostData(DBHost hostData) {
        this.hostData = hostData;
    }

    /*
     * Host data includes host information (address, name, ports). No
     * directories here!
     */
    private void askHostData() throws ToolException {

        // Fills the address, the name and the four ports in hostData. Each value is read from its
        // environment variable and, when askHostParams is true, confirmed by a prompt that repeats
        // until its range checks pass. The order is server port, range minimum, range maximum,
        // then ORIPort, so each check can compare against the values already set.
        boolean ok = false;
        String name;
        int tmp = 0;

        try {
            // When this variable is set, its value is used on every pass, with no pattern check
            // and no prompt; the address is asked only when the variable is missing.
            hostData.address = SystemUtils.getEnv("EL_INST_NM_HOST_ADDRESS");
        } catch (VariableNotFound vnf) {
            while (!ok) {
                String address = question.askString("INSTALLMSG000202",
                        hostData.address, false);

                // The pattern accepts word characters in groups joined by single dots or hyphens,
                // for example "node-1.lan", but not "node..1" or ".node".
                if (address.matches("\\w+(?:[\\.\\-]\\w+)*")) {
                    ok = true;
                    hostData.address = address;
                } else {
                    System.out.println(ELMessage.getMessage("INSTALL01042"));
                }
            }
        }

        ok = false;
        // The name is asked only for a new installation; an update keeps the name of the loaded
        // record.
        if (newInstallation) {
            while (!ok) {

                // Starts from the current name, so that when the variable is missing the prompt
                // offers the default or the previous entry.
                name = hostData.hostName;
                try {
                    name = SystemUtils.getEnv("EL_INST_EL_NAME");
                    hostData.hostName = name;

                    if (askHostParams == false) {
                        ok = true; // gets here only if env. variable is set
                    }

                } catch (VariableNotFound vnf) {
                    askHostParams = true;
                }
                // A malformed name from the environment forces a prompt that offers it as default,
                // and the loop repeats until a name passes the pattern.
                if (name.matches("\\w+(?:[\\.\\-]\\w+)*") == false) {
                    askHostParams = true;
                }

                if (askHostParams) { // env. variable is really used only the first time this method is executed
                                     // in other cases it is set to true and user will always be asked.

                    name = question.askString("INSTALLMSG000203", name, false);
                    if (name.matches("\\w+(?:[\\.\\-]\\w+)*")) {
                        ok = true;
                        hostData.hostName = name;
                    } else {
                        System.out.println(ELMessage.getMessage("INSTALL01052"));
                    }
                }
            }
        }

        ok = false;
        while (!ok) {
            // The current value is the prompt default when the variable is missing or not a
            // number; a number from the variable is stored at once and becomes the default.
            int port = hostData.port;

            try {
                port = Integer.parseInt(SystemUtils
                        .getEnv("EL_INST_PORTSERVER_PORT"));
                hostData.port = port;
                if (askHostParams == false) {
                    ok = true;
                }
            } catch (VariableNotFound vnf) {
                askHostParams = true;
            } catch (NumberFormatException nfe) {
                askHostParams = true;
            }

            if (askHostParams) {
                tmp = question.askInt("INSTALLMSG000204", port);

                // Ports below 1024 are refused, and 65535 is the largest TCP port number.
                if (tmp >= 1024 && tmp <= 65535) {
                    ok = true;
                    hostData.port = tmp;
                } else {
                    System.out.println(ELMessage.getMessage("INSTALL01034"));
                }
            }
        }

        if (askHostParams) {
            System.out.println(ELMessage.getMessage("INSTALLMSG000205"));
        }

        ok = false;
        while (!ok) {
            int port = hostData.portRangeMin;

            try {
                port = Integer.parseInt(SystemUtils
                        .getEnv("EL_INST_PORTSERVER_RANGE_MIN"));
                hostData.portRangeMin = port;
                if (askHostParams == false) {
                    ok = true;
                }
            } catch (VariableNotFound vnf) {
                askHostParams = true;
            } catch (NumberFormatException nfe) {
                askHostParams = true;
            }

            if (askHostParams) {
                tmp = question.askInt("INSTALLMSG000206", port);

                // The minimum stops at 65534, which leaves room for a larger maximum, and it may
                // not equal the server port.
                if (tmp < 1024 || tmp > 65534) {
                    System.out.println(ELMessage.getMessage("INSTALL01051"));
                } else if (tmp == hostData.port) {
                    System.out.println(ELMessage.getMessage("INSTALL01038"));
                } else {
                    ok = true;
                    hostData.portRangeMin = tmp;
                }
            }

        }

        ok = false;
        while (!ok) {
            int port = hostData.portRangeMax;

            try {
                port = Integer.parseInt(SystemUtils
                        .getEnv("EL_INST_PORTSERVER_RANGE_MAX"));
                hostData.portRangeMax = port;
                if (askHostParams == false) {
                    ok = true;
                }
            } catch (VariableNotFound vnf) {
                askHostParams = true;
            } catch (NumberFormatException nfe) {
                askHostParams = true;
            }

            if (askHostParams) {
                tmp = question.askInt("INSTALLMSG000207", port);

                // Example: with server port 55001 and minimum 55002, any typed maximum of 55002 or
                // less is refused, so a typed range holds at least two ports.
                if (tmp < 1024 || tmp > 65535) {
                    System.out.println(ELMessage.getMessage("INSTALL01034"));
                } else if (tmp == hostData.port) {
                    System.out.println(ELMessage.getMessage("INSTALL01039"));
                } else if (tmp <= hostData.portRangeMin) {
                    System.out.println(ELMessage.getMessage("INSTALL01040"));
                } else {
                    ok = true;
                    hostData.portRangeMax = tmp;
                }
            }

        }

        ok = false;
        while (!ok) {
            int port = hostData.ORIPort;

            try {
                port = Integer.parseInt(SystemUtils
                        .getEnv("EL_INST_ORISERVER_PORT"));
                hostData.ORIPort = port;
                if (askHostParams == false) {
                    ok = true;
                }
            } catch (VariableNotFound vnf) {
                askHostParams = true;
            } catch (NumberFormatException nfe) {
                askHostParams = true;
            }

            if (askHostParams) {
                tmp = question.askInt("INSTALLMSG000240", port);

                if (tmp < 1024 || tmp > 65535) {
                    System.out.println(ELMessage.getMessage("INSTALL01034"));
                } else if (tmp == hostData.port) {
                    System.out.println(ELMessage.getMessage("INSTALL01057"));
                } else if (tmp >= hostData.portRangeMin && tmp <= hostData.portRangeMax) {
                    System.out.println(ELMessage.getMessage("INSTALL01056"));
                }
                else {
                    ok = true;
                    hostData.ORIPort = tmp;
                }
            }

        }

        // This check also covers values taken from the environment without a prompt: with port
        // 55050 and range 55002 to 55100 it throws, and askParameters starts a new pass in which
        // every value is asked.
        if (hostData.port > hostData.portRangeMin && hostData.port < hostData.portRangeMax) {
            throw new ToolException(new ELMessage("INSTALL01041"));
        }

        // Rebuilt on each pass, so printParameters shows the range just chosen.
        transportPortRange = "" + hostData.portRangeMin + " to "
                + hostData.portRangeMax;
    }

    /*
     * Print some suggestions for directory locations.
     */
    private void printRecommendations() {
        System.out.println(ELMessage.getMessage("INSTALLMSG000209"));
        System.out.println(ELMessage.getMessage("INSTALLMSG000210"));
        System.out.println(ELMessage.getMessage("INSTALLMSG000211"));
        System.out.println(ELMessage.getMessage("INSTALLMSG000212"));
        System.out.println(ELMessage.getMessage("INSTALLMSG000214"));
        System.out.println(ELMessage.getMessage("INSTALLMSG000215"));
        System.out.println(ELMessage.getMessage("INSTALLMSG000216"));
    }

    /*
     * Ask user for the location of data directories. If the directory already
     * exists do nothing, if it doesn't exist ask if we could create it. If the
     * directory is an absolute path do nothing, if it is a relative path ask
     * user again. If the directory is inaccessible for EventLink warn user
     * about this.
     */
    private void askDirectoryData() throws ToolException {
        // Rebuilds hostData.dirs with a data directory, then the control, storage and offline
        // directories in that order, each with an alarm threshold; the last three paths are also
        // copied to the public fields for display.
        String dir = new String();
        int alarmThreshold = -1;
        // Numbers the data directory types from 1, giving "data1" for the first.
        int dataDirs = 1;
        boolean one = false; // user must define at least one data dir
        boolean ok = false;
        int tmpAlarm = 0;

        DBHostDirectory hostDir;
        File tmp;

        // Cleared so that a repeated pass from askParameters does not add a second set of entries.
        hostData.dirs.clear();

        // Repeats only while a typed path is refused; once a path is taken, one becomes true and
        // the loop ends, so a single data directory is recorded.
        while (!one) {
            try {
                // A directory taken from the environment is checked as a typed one; one that is
                // refused is asked.
                dir = getEnvDirectory("EL_INST_NM_RECORD_DIR");
            } catch (VariableNotFound ex) {
                dir = question.askString("INSTALLMSG000217", "" + dataDirs, "",
                        false);

                tmp = new File(dir);

                // A relative path is refused and asked again, because the path is stored exactly
                // as given.
                if (!tmp.isAbsolute()) {
                    System.out
                            .println(ELMessage.getMessage("INSTALL01033",
                                    tmp.getName()));
                    continue;
                }

                if (!tmp.exists()) {
                    // When the user declines, nothing is created and the path is still taken.
                    if (question.askBoolean("INSTALLMSG000219", "y")) {
                        if (tmp.mkdirs()) {
                            try {
                                FileOperations.dirPermissionCheck(tmp, true);
                            } catch (FileException fe) {
                                System.out.println(ELMessage.getMessage("INSTALL01044",
                                        tmp.getPath()));
                                System.out.println(fe);
                                continue;
                            }
                            System.out.println(ELMessage.getMessage(
                                    "INSTALLMSG000220", tmp.getPath()));
                        } else {
                            System.out.println(ELMessage.getMessage("INSTALL01012",
                                    tmp.getPath()));
                            continue;
                        }
                    }
                } else {
                    try {
                        FileOperations.dirPermissionCheck(tmp, true);
                    } catch (FileException fe) {
                        System.out.println(ELMessage.getMessage("INSTALL01044",
                                tmp.getPath()));
                        System.out.println(fe);
                        continue;
                    }
                }
            }

            one = true;

            boolean askThreshold = true;
            try {
                // A threshold from the environment is taken without the lower-bound check that
                // typed values get.
                alarmThreshold = Integer.parseInt(SystemUtils.getEnv("EL_INST_NM_RECORD_DIR_THRESHOLD"));
                askThreshold = false;
            } catch (VariableNotFound vnf) {
                askThreshold = true;
            } catch (NumberFormatException nfe) {
                askThreshold = true;
            }

            if (askThreshold) {
                while (!ok) {
                    tmpAlarm = question.askInt("INSTALLMSG000218", 500);
                    // -1 is the smallest threshold accepted; the offline entry always stores it.
                    if (tmpAlarm < -1) {
                        System.out.println(ELMessage.getMessage("INSTALL01049"));
                    } else {
                        ok = true;
                        alarmThreshold = tmpAlarm;
                    }
                }
            }

            // Reset so that the control directory prompt loop below runs.
            ok = false;
            hostDir = new DBHostDirectory();
            hostDir.hostName = hostData.hostName;
            hostDir.type = "data" + dataDirs;
            hostDir.path = dir;
            hostDir.threshold = alarmThreshold;

            // A duplicate entry is reported and not added, and dataDirs then stays at 1, which
            // prints the message below.
            if (hostData.dirs.contains(hostDir)) {
                System.out.println(ELMessage.getMessage("INSTALL01043"));
            } else {
                hostData.dirs.add(hostDir);
                dataDirs++;
            }

            if (dataDirs == 1) {
                System.out.println(ELMessage.getMessage("INSTALL01037"));
            }
        }

        // Without an EventLink home, the defaults become paths at the filesystem root, for example
        // "/control".
        String installDir = Settings.getEventlinkHome();
        if (installDir == null) {
            installDir = "";
        }
        String controlInterfaceDir = installDir + "/control";
        String nodeInternalStorageDir = installDir + "/internal/nodes";
        String offlineDir = installDir + "/internal/offline";

        // getEnvDirectory has already run checkDirectory on an environment value, so only a
        // prompted path is checked here.
        try {
            dir = getEnvDirectory("EL_INST_NM_CONTROL_DIR");
        } catch (VariableNotFound vnf) {
            while (!ok) {

                dir = question.askString("INSTALLMSG000221",
                        controlInterfaceDir, false);

                if (!checkDirectory(dir)) {
                    continue;
                } else {
                    ok = true;
                }
            }
        }

        boolean askThreshold = true;
        try {
            alarmThreshold = Integer.parseInt(SystemUtils
                    .getEnv("EL_INST_NM_CONTROL_DIR_THRESHOLD"));
            askThreshold = false;
        } catch (VariableNotFound vnf) {
            askThreshold = true;
        } catch (NumberFormatException nfe) {
            askThreshold = true;
        }

        if (askThreshold) {
            ok = false;
            while (!ok) {
                // The default thresholds differ by type: 500 for data, 30 for control and 200 for
                // storage.
                tmpAlarm = question.askInt("INSTALLMSG000218", 30);

                if (tmpAlarm < -1) {
                    System.out.println(ELMessage.getMessage("INSTALL01049"));
                } else {
                    ok = true;
                    alarmThreshold = tmpAlarm;
                }
            }
        }

        ok = false;
        hostDir = new DBHostDirectory();
        hostDir.hostName = hostData.hostName;
        hostDir.type = "control";
        hostDir.path = dir;
        hostDir.threshold = alarmThreshold;

        // Entries are added in a fixed order: data, control, storage, offline.
        hostData.dirs.add(hostDir);
        this.controlRootDir = dir;

        try {
            dir = getEnvDirectory("EL_INST_NM_STORAGE_DIR");
        } catch (VariableNotFound vnf) {
            while (!ok) {

                dir = question.askString("INSTALLMSG000222",
                        nodeInternalStorageDir, false);

                if (!checkDirectory(dir)) {
                    continue;
                } else {
                    ok = true;
                }
            }
        }

        askThreshold = true;
        try {
            alarmThreshold = Integer.parseInt(SystemUtils
                    .getEnv("EL_INST_NM_STORAGE_DIR_THRESHOLD"));
            askThreshold = false;
        } catch (VariableNotFound vnf) {
            askThreshold = true;
        } catch (NumberFormatException nfe) {
            askThreshold = true;
        }

        if (askThreshold) {
            ok = false;
            while (!ok) {
                tmpAlarm = question.askInt("INSTALLMSG000218", 200);

                if (tmpAlarm < -1) {
                    System.out.println(ELMessage.getMessage("INSTALL01049"));
                } else {
                    ok = true;
                    alarmThreshold = tmpAlarm;
                }
            }
        }

        ok = false;
        hostDir = new DBHostDirectory();
        hostDir.hostName = hostData.hostName;
        hostDir.type = "storage";
        hostDir.path = dir;
        hostDir.threshold = alarmThreshold;

        hostData.dirs.add(hostDir);
        this.internalStorageDir = dir;

        ok = false;
        try {
            dir = getEnvDirectory("EL_INST_NM_OFFLINE_DIR");
        } catch (VariableNotFound vnf) {
            while(!ok) {
                dir = question.askString("INSTALLMSG000235",
                                         offlineDir, false);

                if (!checkDirectory(dir)) {
                    continue;
                } else {
                    ok = true;
                }
            }
        }

        hostDir = new DBHostDirectory();
        hostDir.hostName = hostData.hostName;
        hostDir.type = "offline";
        hostDir.path = dir;
        // The offline directory gets no threshold prompt.
        hostDir.threshold = -1;

        hostData.dirs.add(hostDir);
        this.offlineStorageDir = dir;
    }

    /**
     * The directory an EL_INST_*_DIR variable gives, checked as a typed one is. One that the check
     * refuses counts as not given, here and on the next passes, so that it is asked.
     */
    private String getEnvDirectory(String name) throws VariableNotFound, ToolException {
        // A VariableNotFound from getEnv passes straight to the caller, which then prompts.
        String dir = SystemUtils.getEnv(name);
        // The refused set is tested first, so a refused path is not checked again, which would
        // repeat the offer to create it.
        if (refusedEnvDirectories.contains(name) || !checkDirectory(dir)) {
            refusedEnvDirectories.add(name);
            throw new VariableNotFound(name);
        }
        return dir;
    }

    /**
     * Returns true for an absolute path that exists and passes the permission check, or that is
     * created on request and then passes it, and also when the user declines creation; in every
     * other case it prints the reason and returns false.
     */
    private boolean checkDirectory(String dir) throws ToolException {
        File tmp = new File(dir);

        if (!tmp.isAbsolute()) {
            System.out.println(ELMessage.getMessage("INSTALL01033", tmp
                    .getName()));
            return false;
        }

        if (!tmp.exists()) {
            if (question.askBoolean("INSTALLMSG000219", "y")) {
                if (tmp.mkdirs()) {
                    try {
                        FileOperations.dirPermissionCheck(tmp, true);
                    } catch (FileException fe) {
                        System.out.println(ELMessage.getMessage("INSTALL01044",
                                tmp.getPath()));
                        System.out.println(fe);
                        return false;
                    }
                    System.out.println(ELMessage.getMessage("INSTALLMSG000220",
                            tmp.getPath()));
                } else {
                    System.out.println(ELMessage.getMessage("INSTALL01012",
                            tmp.getPath()));
                    return false;
                }
            }
        } else {
            try {
                FileOperations.dirPermissionCheck(tmp, true);
            } catch (FileException fe) {
                System.out.println(ELMessage.getMessage("INSTALL01044", tmp
                        .getPath()));
                System.out.println(fe);
                return false;
            }
        }

        return true;
    }

    @Override
    public void saveParameters() throws ToolException {
        System.out.println(ELMessage.getMessage("INSTALLMSG000233"));

        try {
            // A new installation writes nm.host to the node manager properties file before
            // inserting the host, so a failed insert leaves the file written; an update only
            // changes the database record.
            if (newInstallation) {

                Properties nodeManagerProperties = new Properties();
                nodeManagerProperties.put("nm.host", hostData.hostName);

                PropertiesFile nodeManagerPropertiesFile = new PropertiesFile(nodeManagerPropertiesFileName);
                nodeManagerPropertiesFile.saveProperties(nodeManagerProperties);

                loader.addHost(hostData);
            } else {
                loader.updateHost(hostData);
            }
        } catch (DBException e) {
            // The database error is wrapped so that its message is kept next to the installer's
            // own message.
            throw new ToolException(
                    new ELMessage(e.getMsg(), "INSTALL01015"));
        }
    }

    @Override
    public boolean loadParameters() throws ToolException {
        // Without a host name there is nothing to load, and the caller treats the host as new.
        if (host == null) {
            return false;
        }

        List<DBHost> hosts = new ArrayList<DBHost>();

        try {
            hosts = loader.loadHosts(host);

            // An empty result means the named host is not in the database.
            if (hosts == null || hosts.isEmpty()) {
                throw new ToolException(new ELMessage("INSTALL01014"));
            }

            // Only the first matching record is used.
            hostData = hosts.get(0);

            this.transportPortRange = "" + hostData.portRangeMin + " to "
                    + hostData.portRangeMax;

            // Only the control and storage paths are copied back to the display fields; the data
            // entries stay in hostData.dirs.
            for (int i = 0; i < hostData.dirs.size(); i++) {
                DBHostDirectory hostDir = hostData.dirs
                        .get(i);

                if (hostDir.type.equals("control")) {
                    this.controlRootDir = hostDir.path;
                }

                if (hostDir.type.equals("storage")) {
                    this.internalStorageDir = hostDir.path;
                }
            }
        } catch (DBException e) {
            throw new ToolException(
                    new ELMessage(e.getMsg(), "INSTALL01014"));
        }

        return true;
    }

}
