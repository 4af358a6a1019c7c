/*
 * Moves a stream, made of one stream configuration plus lists of application, configuration and
 * library packages, between the database and a package on disk. Exporting loads the stream's
 * DBStruct by name and version and fills the fields through setValues. It then writes stream.xml
 * plus one XML per contained package, and exporting to an archive packs those files. Importing
 * goes the other way: toDB rebuilds a DBStruct under the keys setValues reads and hands it to the
 * installer. Property, parameter and host queries are passed on to the stream configuration, so it
 * must be set before they are called.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;
import com.veldetia.eventlink.core.common.packages.PackageFile;
import com.veldetia.eventlink.core.tools.dblib.AlreadyInstalledException;
import com.veldetia.eventlink.core.tools.dblib.DBStreamInstaller;
import com.veldetia.eventlink.core.tools.dblib.DBStreamLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Class for UnPacking and Packing stream packages
 *
 */
public class StreamPackage extends ELPackage {

    /**
     * Subdirectory names of the package layout; stream.xml goes under the stream one, and each
     * kind of contained package is gathered under its own one.
     */
    protected static final String STREAM_STREAM_DIR = "stream";
    protected static final String STREAM_LIB_DIR = "lib";
    protected static final String STREAM_APP_DIR = "app";
    protected static final String STREAM_CFG_DIR = "cfg";

    /**
     * Set by setValues or the four-argument constructor; the methods that pass calls on to it need
     * it set first.
     */
    private StreamConfigPackage streamConfig;

    private List<ELPackage> applications;
    private List<ELPackage> configurations;
    private List<ELPackage> libraries;

    /**
     * Name and version pick the stream to load; both come from the key passed to exportToDir.
     */
    private String name = null;
    private int version;

    public StreamPackage() {
        reset();
    }

    public StreamPackage(final String packagePath) {
        super(packagePath);
        reset();
    }

    public StreamPackage(final File dir) {
        super(dir);
    }

    private void reset() {
        applications = new ArrayList<>();
        configurations = new ArrayList<>();
        libraries = new ArrayList<>();
    }

    /**
     * Keeps the given lists themselves rather than copies, so later changes made by the caller are
     * seen here.
     */
    public StreamPackage(
            final StreamConfigPackage streamConfigPackage,
            final List<ELPackage> apps,
            final List<ELPackage> cfgs,
            final List<ELPackage> libs) throws PackageException {
        super(new File(""));

        streamConfig = streamConfigPackage;

        applications = apps;
        configurations = cfgs;
        libraries = libs;
    }

    @Override
    public void exportToDir(final Properties key, final File targetDir) throws PackageException {
        name = key.getProperty("name");

        try {
            // A missing or non-numeric version makes the Integer parse throw
            // NumberFormatException, reported as a package error; for example "3" gives 3 while
            // "v3" fails.
            version = new Integer(key.getProperty("version"));
        } catch (final NumberFormatException e) {
            throw new PackageException(new ELMessage("SYSTEMTOOLS60008"));
        }

        // Gives setValues fresh empty lists to fill, so packages from an earlier export do not
        // linger.
        reset();

        final DBStreamLoader loader = new DBStreamLoader();

        try {
            final DBStruct struct = loader.loadStream(targetDir.getAbsolutePath(), name, version);
            setValues(struct, targetDir);
            final DocumentWriter writer = new DocumentWriter();

            // Only the exact string "yes" finalises parameters, and this runs before stream.xml is
            // written so the file holds the finalised values.
            if ("yes".equals(key.getProperty("finalise_parameters"))) {
                streamConfig.finaliseParameters();
            }

            writer.writeXML(streamConfig.toDoc(), new File(targetDir
                    + File.separator + STREAM_STREAM_DIR, "stream.xml"));

            writePackageXMLs(applications, "app.xml");
            writePackageXMLs(libraries, "lib.xml");
            writePackageXMLs(configurations, "cfg.xml");
        } catch (final DBException e) {
            throw new PackageException(e.getMsg());
        }
    }

    @Override
    public void exportToArchive(final Properties key, final File targetFile) throws PackageException {
        // Writes the whole package into this package's own directory first; the archive is built
        // from the files written there, stream.xml first, then applications, configurations and
        // libraries.
        exportToDir(key, directory);
        final List<PackageElement> allFiles = new ArrayList<>();
        final PackageFile xmlPackageFile = new PackageFile("stream.xml", null,
                directory.getAbsolutePath() + File.separator + STREAM_STREAM_DIR,
                directory.getAbsolutePath() + File.separator + STREAM_STREAM_DIR, null, null,
                null);
        allFiles.add(xmlPackageFile);
        getFiles(applications, allFiles);
        getFiles(configurations, allFiles);
        getFiles(libraries, allFiles);
        final ArchiveHandler archiver = new ArchiveHandler();
        archiver.archive(allFiles, targetFile);
    }

    @Override
    public void setValues(final DBStruct struct, final File targetDir) throws PackageException {
        packagePath = targetDir.getAbsolutePath();
        final DBStruct streamConfigStruct = struct.getStruct("StreamConfig");
        streamConfig = new StreamConfigPackage(targetDir + File.separator + STREAM_STREAM_DIR);
        streamConfig.setValues(streamConfigStruct, null);

        final List<DBStruct> apps = struct.getStructs("Apps");
        setPackages(apps, applications, 1);

        final List<DBStruct> cfgs = struct.getStructs("Cfgs");
        setPackages(cfgs, configurations, 2);

        final List<DBStruct> libs = struct.getStructs("Libs");
        setPackages(libs, libraries, 3);
    }


    @Override
    @SuppressWarnings("rawtypes")
    public Map getMutableParameters() {
        return streamConfig.getMutableParameters();
    }

    @Override
    public String getProperty(final String name) {
        return streamConfig.getProperty(name);
    }

    @Override
    public void setProperty(final String name, final String value) throws PackageException {
        // Only default_host is passed on; any other name is ignored without error.
        if (name.equals("default_host")) {
            streamConfig.setProperty(name, value);
        }
    }

    @Override
    public void importPackage(final boolean replace) throws PackageException, AlreadyInstalledException {
        final DBStreamInstaller installer = new DBStreamInstaller();

        try {
            installer.installStream(this.toDB(), replace);
        } catch (final DBException e) {
            throw new PackageException(e.getMsg());
        }
    }

    @Override
    public String getArchiveDefaultName() throws PackageException {
        return "";
    }

    @Override
    protected DBStruct toDB() {
        // Uses the same keys that setValues reads, so the structure built here has the shape the
        // loading side expects.
        final DBStruct struct = new DBStruct();

        final DBStruct streamConfigStruct = streamConfig.toDB();
        struct.addStruct("StreamConfig", streamConfigStruct);

        setStructs(applications, struct, "Apps");
        setStructs(configurations, struct, "Cfgs");
        setStructs(libraries, struct, "Libs");
        return struct;
    }

    @Override
    protected List<PackageElement> getPackageFiles() throws PackageException {
        final List<PackageElement> files = new ArrayList<>();
        final List<PackageElement> strConfig = streamConfig.getPackageFiles();
        // Expects the stream configuration's first file to be a PackageFile; giving it the stream
        // path places it in the stream subdirectory of the package.
        final PackageFile strConfigFile = (PackageFile) strConfig.get(0);
        strConfigFile.setPackagePath(STREAM_STREAM_DIR);
        files.addAll(strConfig);

        final List<PackageElement> appFiles = getFiles(applications, STREAM_APP_DIR);
        files.addAll(appFiles);

        final List<PackageElement> cfgFiles = getFiles(configurations, STREAM_CFG_DIR);
        files.addAll(cfgFiles);

        final List<PackageElement> libFiles = getFiles(libraries, STREAM_LIB_DIR);
        files.addAll(libFiles);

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
        // The stream configuration is checked for null since it may never have been set; the
        // contained packages are closed before the base class.
        if (streamConfig != null) {
            streamConfig.close();
        }
        closePackages(applications);
        closePackages(configurations);
        closePackages(libraries);
        super.close();
    }

    @Override
    public boolean validateHost() throws PackageException {
        return streamConfig.validateHost();
    }

    @Override
    public void analyseTransportNodes() throws PackageException {
        streamConfig.analyseTransportNodes();
    }

    @Override
    public String getPackageTypeString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
