/*
 * Finds and removes unused library, application and configuration packages over REST.
 * listUnusedPackages fetches the three unused lists, prints them as grouped tables and fills the
 * caller's id lists. deleteUnusedPackages then sends one delete request per id in those lists. The
 * lists are the hand-off between the two calls.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.tools.rest.ElResourceFactory;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.LibDto;
import com.sun.jersey.api.client.GenericType;

import java.util.List;

public class RestCleanupService implements CleanupService {

    private ElResourceFactory resourceFactory;

    /**
     * Anonymous GenericType subclasses keep the full List element type, so Jersey can deserialize
     * each JSON response into typed DTOs.
     */
    private static final GenericType<List<AppDto>> APP_LIST_TYPE = new GenericType<List<AppDto>>() {};
    private static final GenericType<List<LibDto>> LIB_LIST_TYPE = new GenericType<List<LibDto>>() {};
    private static final GenericType<List<CfgDto>> CFG_LIST_TYPE = new GenericType<List<CfgDto>>() {};

    public RestCleanupService(ElResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    @Override
    public boolean listUnusedPackages(List<String> libPackages, List<String> appPackages, List<String> cfgPackages) throws DBException {
        // Three separate GETs, one per package kind; the results go to the shared printing helper.
        List<AppDto> apps = resourceFactory.forGetJson("/app/unused").get(APP_LIST_TYPE);
        List<LibDto> libs = resourceFactory.forGetJson("/lib/unused").get(LIB_LIST_TYPE);
        List<CfgDto> cfgs = resourceFactory.forGetJson("/cfg/unused").get(CFG_LIST_TYPE);
        return listUnusedPackages(libs, apps, cfgs, libPackages, appPackages, cfgPackages);
    }

    /**
     * Prints the unused packages and adds their ids to the id lists; the database implementation
     * prints them the same way.
     */
    static boolean listUnusedPackages(List<LibDto> libs, List<AppDto> apps, List<CfgDto> cfgs, List<String> libPackages,
            List<String> appPackages, List<String> cfgPackages) {
        // When all three lists are empty, nothing is printed and false is returned.
        if (apps.size() > 0 || libs.size() > 0 || cfgs.size() > 0) {
            String line;
            System.out.println("Unused Packages are: ");
            // A group's heading and column header are printed only if that group has entries.
            // Groups appear in the order libraries, applications, configurations.
            if (libs.size() > 0) {
                System.out.println("\nLibrary Packages");
                System.out.println("ID    Name                                Version");
            }
            for (LibDto lib : libs) {
                Object[] libArgs = new Object[]{Long.toString(lib.getUid()), lib.getName(), lib.getVersion()};
                line = StringUtil.printf("%->5s %->35s %->15s", libArgs);
                System.out.println(line);
                // Each uid is appended as a decimal string to the caller's list, which must be
                // modifiable; nothing is cleared first.
                libPackages.add(Long.toString(lib.getUid()));
            }
            if (apps.size() > 0) {
                System.out.println("\nApplication Packages");
                System.out.println("ID    Name                                Version");
            }
            for (AppDto app : apps) {
                Object[] appArgs = new Object[]{Long.toString(app.getUid()), app.getName(), app.getVersion()};
                line = StringUtil.printf("%->5s %->35s %->15s", appArgs);
                System.out.println(line);
                appPackages.add(Long.toString(app.getUid()));
            }
            if (cfgs.size() > 0) {
                System.out.println("\nConfiguration Packages");
                System.out.println("ID    Name                                Version");
            }
            for (CfgDto cfg : cfgs) {
                Object[] cfgArgs = new Object[]{Long.toString(cfg.getUid()), cfg.getName(), cfg.getVersion()};
                line = StringUtil.printf("%->5s %->35s %->15s", cfgArgs);
                System.out.println(line);
                cfgPackages.add(Long.toString(cfg.getUid()));
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deleteUnusedPackages(List<String> libPackages, List<String> appPackages, List<String> cfgPackages) throws DBException {
        // Deletes run for applications first, then libraries, then configurations, which differs
        // from the printing order. A null or empty list is skipped. The id goes into the path as
        // given, so "42" becomes /app/42.
        if (appPackages != null && !appPackages.isEmpty()) {
            for (String id : appPackages) {
                resourceFactory.forDelete("/app/" + id).delete();
            }
        }
        if (libPackages != null && !libPackages.isEmpty()) {
            for (String id : libPackages) {
                resourceFactory.forDelete("/lib/" + id).delete();
            }
        }
        if (cfgPackages != null && !cfgPackages.isEmpty()) {
            for (String id: cfgPackages) {
                resourceFactory.forDelete("/cfg/" + id).delete();
            }
        }
    }
}
