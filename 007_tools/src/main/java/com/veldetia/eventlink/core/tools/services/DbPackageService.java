/*
 * Passes listing, export and import on to other classes. The lists come from browsers constructed
 * with a null argument. Each export creates a fresh ELPackage subclass and hands it a Properties
 * key of name and version; node exports add the stream, and stream exports add a finalise flag.
 * Import uses the package type that ELPackage.getPackage picks for the file. Every package is
 * closed in a finally block, whether the call succeeds or throws.
 */
package com.veldetia.eventlink.core.tools.services;

import com.veldetia.eventlink.core.tools.maintenance.ApplicationBrowser;
import com.veldetia.eventlink.core.tools.maintenance.ConfigurationBrowser;
import com.veldetia.eventlink.core.tools.maintenance.DbDataHandler;
import com.veldetia.eventlink.core.tools.maintenance.LibraryBrowser;
import com.veldetia.eventlink.core.tools.maintenance.MissingDataResolver;
import com.veldetia.eventlink.core.tools.packages.ApplicationPackage;
import com.veldetia.eventlink.core.tools.packages.ConfigurationPackage;
import com.veldetia.eventlink.core.tools.packages.ELPackage;
import com.veldetia.eventlink.core.tools.packages.LibraryPackage;
import com.veldetia.eventlink.core.tools.packages.NodePackage;
import com.veldetia.eventlink.core.tools.packages.StreamConfigPackage;
import com.veldetia.eventlink.core.tools.packages.StreamPackage;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.ImportOptions;
import com.veldetia.eventlink.services.LibDto;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Packages straight from the EventLink database: the lists come from the package browsers, the
 * exports and the import from the package classes, which find a package by its name and version.
 * PackageException and AlreadyInstalledException reach the caller.
 */
public class DbPackageService implements PackageService {

    @Override
    public List<AppDto> getApps() {
        // Each call builds a new browser, so nothing is cached between calls.
        return new ApplicationBrowser(null).getApps();
    }

    @Override
    public List<CfgDto> getCfgs() {
        return new ConfigurationBrowser(null).getCfgs();
    }

    @Override
    public List<LibDto> getLibs() {
        return new LibraryBrowser(null).getLibs();
    }

    @Override
    public void exportAppToArchive(long uid, String name, String version, File file) {
        // The archive flag picks exportToArchive with file as the target; the directory variants
        // pass false and use exportToDir.
        export(new ApplicationPackage(), key(name, version), file, true);
    }

    @Override
    public void exportAppToDirectory(long uid, String name, String version, File dir) {
        export(new ApplicationPackage(), key(name, version), dir, false);
    }

    @Override
    public void exportCfgToArchive(long uid, String name, String version, File file) {
        export(new ConfigurationPackage(), key(name, version), file, true);
    }

    @Override
    public void exportCfgToDirectory(long uid, String name, String version, File dir) {
        export(new ConfigurationPackage(), key(name, version), dir, false);
    }

    @Override
    public void exportLibToArchive(long uid, String name, String version, File file) {
        export(new LibraryPackage(), key(name, version), file, true);
    }

    @Override
    public void exportLibToDirectory(long uid, String name, String version, File dir) {
        export(new LibraryPackage(), key(name, version), dir, false);
    }

    @Override
    public void exportNodeToArchive(Long nodeVersionId, String nodeName, String streamName, int streamVersion, File file) {
        // The key's version is the stream's version: node "N" in stream "S" version 3 gives
        // name=N, version=3, stream=S.
        export(new NodePackage(), nodeKey(nodeName, streamName, streamVersion), file, true);
    }

    @Override
    public void exportNodeToDirectory(Long nodeVersionId, String nodeName, String streamName, int streamVersion, File dir) {
        export(new NodePackage(), nodeKey(nodeName, streamName, streamVersion), dir, false);
    }

    @Override
    public void exportStreamCfgToArchive(StreamVersionId streamVersionId, String name, int version, File file,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        // The stream and stream-configuration exports differ only in the package class; both use
        // the same streamKey.
        export(new StreamConfigPackage(), streamKey(name, version, exportInstSpecificParams), file, true);
    }

    @Override
    public void exportStreamCfgToDirectory(StreamVersionId streamVersionId, String name, int version, File dir,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        export(new StreamConfigPackage(), streamKey(name, version, exportInstSpecificParams), dir, false);
    }

    @Override
    public void exportStreamToArchive(StreamVersionId streamVersionId, String name, int version, File file,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        export(new StreamPackage(), streamKey(name, version, exportInstSpecificParams), file, true);
    }

    @Override
    public void exportStreamToDirectory(StreamVersionId streamVersionId, String name, int version, File dir,
            boolean exportInstSpecificParams, boolean exportMetadata) {
        export(new StreamPackage(), streamKey(name, version, exportInstSpecificParams), dir, false);
    }

    /**
     * The package analyses its transport nodes, the resolver settles the hosts, parameters and
     * schedules against the installed data, then the package is installed.
     */
    @Override
    public boolean importPackage(File file, ImportOptions options, MissingDataResolver resolver) {
        // If getPackage throws, no package exists yet, so there is nothing to close.
        ELPackage pkg = ELPackage.getPackage(file);
        try {
            pkg.analyseTransportNodes();
            // The resolver works through a DbDataHandler over this same package object, and
            // resolve completes before that package is installed.
            resolver.setHandler(new DbDataHandler(pkg));
            resolver.resolve();
            // The replace option decides whether an installed package of the same name and version
            // is replaced.
            pkg.importPackage(options.isReplacePackage());
        } finally {
            pkg.close();
        }
        // Always true; every failure surfaces as an exception instead.
        return true;
    }

    /**
     * The package's temporary directory is removed whether the export succeeds or not.
     */
    private static void export(ELPackage pkg, Properties key, File target, boolean archive) {
        try {
            if (archive) {
                pkg.exportToArchive(key, target);
            } else {
                pkg.exportToDir(key, target);
            }
        } finally {
            pkg.close();
        }
    }

    private static Properties key(String name, Object version) {
        // Properties.setProperty throws NullPointerException for a null name.
        Properties key = new Properties();
        key.setProperty("name", name);
        // String.valueOf accepts any version: the string "1.2" stays "1.2", the int 3 becomes "3",
        // and null becomes "null".
        key.setProperty("version", String.valueOf(version));
        return key;
    }

    private static Properties nodeKey(String nodeName, String streamName, int streamVersion) {
        Properties key = key(nodeName, streamVersion);
        key.setProperty("stream", streamName);
        return key;
    }

    /**
     * Without installation-specific parameters their values are finalised (emptied) in the export.
     */
    private static Properties streamKey(String name, int version, boolean exportInstSpecificParams) {
        Properties key = key(name, version);
        // The inverse of the flag: exporting installation-specific parameters sets "no".
        key.setProperty("finalise_parameters", exportInstSpecificParams ? "no" : "yes");
        return key;
    }
}
