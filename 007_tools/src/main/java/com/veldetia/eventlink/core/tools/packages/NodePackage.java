/*
 * Represents one node package as three parts: a configuration package, an optional application
 * package and a list of library packages, laid out in the subdirectories cfg, app and lib. Export
 * loads the node from the database into these parts through setValues and writes their XML files;
 * exportToArchive then gathers the parts' files into one archive. Import goes the other way,
 * turning the parts into a DBStruct with toDB and handing it to the node installer. Properties,
 * mutable parameters, the default archive name and host validation are all delegated to the
 * configuration part, so it must be set before those calls.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.DBNodeInstaller;
import com.veldetia.eventlink.core.tools.dblib.DBNodeLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Class for UnPacking and Packing node packages: the configuration of one node of a stream version,
 * its application if it has one, and its libraries, in the directories cfg, app and lib.
 */
public class NodePackage extends ELPackage {

    /**
     * Subdirectory names below the package directory; they are both where the parts are exported
     * and the package paths given to their files in getPackageFiles.
     */
    protected static final String NODE_CFG_DIR = "cfg";
    protected static final String NODE_APP_DIR = "app";
    protected static final String NODE_LIB_DIR = "lib";

    private ConfigurationPackage configuration;
    private ApplicationPackage application;
    private List<ELPackage> libraries = new ArrayList<>();

    /**
     * Leaves configuration null, so exportToDir or setValues must run before any method that
     * delegates to it.
     */
    public NodePackage() {
    }

    public NodePackage(final ApplicationPackage appPackage, final ConfigurationPackage cfgPackage,
            final List<ELPackage> libs) throws PackageException {
        // The parts come ready-made, so the base class gets a File with an empty path instead of a
        // package directory.
        super(new File(""));
        application = appPackage;
        configuration = cfgPackage;
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // up here.
        libraries = libs;
    }

    /**
     * The key holds the node under "name", its stream under "stream" and the stream version under
     * "version".
     */
    @Override
    public void exportToDir(final Properties key, final File targetDir) throws PackageException {
        final int version;
        try {
            // A missing version property gives null, which parseInt also rejects with
            // NumberFormatException, so both cases end in the same SYSTEMTOOLS60008 message.
            version = Integer.parseInt(key.getProperty("version"));
        } catch (final NumberFormatException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60008"));
        }
        try {
            // The returned struct holds a Cfg struct, an App struct only when the node has an
            // application, and the Libs structs, as setValues reads them.
            final DBStruct struct = new DBNodeLoader().loadNode(targetDir.getAbsolutePath(),
                    key.getProperty("stream"), version, key.getProperty("name"));
            // Must come first: it creates the configuration and application objects whose
            // documents are written next.
            setValues(struct, targetDir);
            final DocumentWriter writer = new DocumentWriter();
            writer.writeXML(configuration.toDoc(), new File(targetDir + File.separator + NODE_CFG_DIR, "cfg.xml"));
            if (application != null) {
                writer.writeXML(application.toDoc(), new File(targetDir + File.separator + NODE_APP_DIR, "app.xml"));
            }
            // The library parts' XML is written by the inherited helper under the name lib.xml.
            writePackageXMLs(libraries, "lib.xml");
        } catch (final DBException e) {
            // Database failures are rethrown as package failures carrying the same message.
            throw new PackageException(e.getMsg());
        }
    }

    /**
     * The files exported to the temporary directory keep their places under cfg, app and lib, as
     * StreamPackage archives its parts.
     */
    @Override
    public void exportToArchive(final Properties key, final File targetFile) throws PackageException {
        // The export goes to the package's own directory from the base class, not to targetFile,
        // which only receives the finished archive.
        exportToDir(key, directory);
        // Copied into a new list so that adding the application and library files leaves the
        // configuration's own list untouched.
        final List<PackageElement> files = new ArrayList<>(configuration.getPackageFiles());
        if (application != null) {
            files.addAll(application.getPackageFiles());
        }
        getFiles(libraries, files);
        new ArchiveHandler().archive(files, targetFile);
    }

    @Override
    public void setValues(final DBStruct struct, final File targetDir) throws PackageException {
        packagePath = targetDir.getAbsolutePath();
        final File cfgDir = new File(targetDir, NODE_CFG_DIR);
        configuration = new ConfigurationPackage(cfgDir.getAbsolutePath());
        configuration.setValues(struct.getStruct("Cfg"), cfgDir);
        // A node without an application has no App struct; application then keeps its current
        // value, which is null for a new instance.
        if (struct.getStruct("App") != null) {
            final File appDir = new File(targetDir, NODE_APP_DIR);
            application = new ApplicationPackage(appDir.getAbsolutePath());
            application.setValues(struct.getStruct("App"), appDir);
        }
        // A fresh list replaces the old one, so libraries from the constructor or an earlier load
        // are not mixed in.
        libraries = new ArrayList<>();
        setPackages(struct.getStructs("Libs"), libraries, LIBRARY_PACKAGE);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Map getMutableParameters() {
        // Node parameters live in the configuration, so this and the two property methods below
        // pass straight through to it.
        return configuration.getMutableParameters();
    }

    @Override
    public String getProperty(final String name) {
        return configuration.getProperty(name);
    }

    @Override
    public void setProperty(final String name, final String value) throws PackageException {
        configuration.setProperty(name, value);
    }

    @Override
    public void importPackage(final boolean replace) throws PackageException, AlreadyInstalledException {
        try {
            // The whole node goes to the installer as the single struct built by toDB; replace is
            // handed on unchanged.
            new DBNodeInstaller().installNode(toDB(), replace);
        } catch (final DBException e) {
            throw new PackageException(e.getMsg());
        }
    }

    @Override
    public String getArchiveDefaultName() throws PackageException {
        return configuration.getArchiveDefaultName();
    }

    @Override
    protected DBStruct toDB() {
        // Builds the same layout setValues reads: the Libs structs, an App struct only when there
        // is an application, and Cfg.
        final DBStruct struct = new DBStruct();
        setStructs(libraries, struct, "Libs");
        if (application != null) {
            struct.addStruct("App", application.toDB());
        }
        struct.addStruct("Cfg", configuration.toDB());
        return struct;
    }

    @Override
    protected List<PackageElement> getPackageFiles() throws PackageException {
        final List<PackageElement> files = new ArrayList<>();
        // Each file's package path is set to its part's subdirectory so the archive keeps cfg, app
        // and lib apart; every element the parts return must be a PackageFile for the cast to
        // hold.
        for (final PackageElement file : configuration.getPackageFiles()) {
            ((PackageFile) file).setPackagePath(NODE_CFG_DIR);
            files.add(file);
        }
        if (application != null) {
            for (final PackageElement file : application.getPackageFiles()) {
                ((PackageFile) file).setPackagePath(NODE_APP_DIR);
                files.add(file);
            }
        }
        // Library files get the lib path through the inherited helper.
        files.addAll(getFiles(libraries, NODE_LIB_DIR));
        return files;
    }

    @Override
    protected Document toDoc() throws PackageException {
        return null;
    }

    @Override
    protected String getNameAndVersion() {
        return null;
    }

    @Override
    public void close() {
        // The parts are checked for null because close can run before any load or export has
        // created them.
        if (configuration != null) {
            configuration.close();
        }
        if (application != null) {
            application.close();
        }
        closePackages(libraries);
        super.close();
    }

    @Override
    public boolean validateHost() throws PackageException {
        return configuration.validateHost();
    }

    @Override
    public String getPackageTypeString() {
        return "node";
    }
}
