/*
 * Lists applications from the configuration database as numbered, fixed-width text rows, and maps
 * a row number back to an application's name or version. The rows are either one per application
 * or one per version of a single named application. The constructor fixes the mode and the
 * matching column title. getData loads the rows through DBConfigLoader and caches them in
 * applications, which getApplicationName and getApplicationVersion then index, so those two need a
 * prior getData call. getApps loads its own list and returns it as AppDto objects without touching
 * that cache.
 */
package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.core.tools.dblib.DBConfigLoader;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.AppDto;

import java.util.ArrayList;
import java.util.List;

public class ApplicationBrowser implements Browser {

    
    private String title;

    private String appName;

    
    /**
     * Rows from the most recent getData call; null until then, and replaced on each call.
     */
    public  List<DBStruct> applications;
    
    /**
     * True when the browser was built with a null name and lists all applications instead of one
     * application's versions.
     */
    private boolean all;
    
    public ApplicationBrowser(String name) {
        
        title = new String();
        
        String id = "ID";
        String pname = "Name";
        String version = "Version";
        String desc = "Description";
        
        // A null name selects the two-column listing of all applications; any other name selects
        // the three-column version listing for that application, and getData formats its rows with
        // the same format string.
        if(name == null) {
            all =true;
            String[] args = {id, pname};
        
            try {
                title = StringUtil.printf("%->5s %->70s", args);
            } catch (InvalidFormatException e) {
                //Ignore formatting error
            }
        }
        else {
            all = false;
            appName = name;
            String[] args = {id, version, desc};
        
            try {
                title = StringUtil.printf("%->5s %->40s %->30s", args);
            } catch (InvalidFormatException e) {
                //Ignore formatting error
            }
        }
    }

    
    public List<AppDto> getApps() {
        List<AppDto> appDtos = new ArrayList<AppDto>();
        List<DBStruct> apps = loadApps();
        
        for (DBStruct app : apps) {
            appDtos.add(toAppDto(app));
        }
        
        return appDtos;
    }
    
    /**
     * Database failures are wrapped in a ToolException, with message code SYSTEMTOOLS55022 when
     * listing all applications and SYSTEMTOOLS55023 when listing one application's versions.
     */
    private List<DBStruct> loadApps() throws ToolException {
        List<DBStruct> apps;
        DBConfigLoader configLoader = new DBConfigLoader();
        
        if(all){
            try {
                apps = configLoader.loadApps();
            } catch (DBException e) {
                throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55022"));
            }
        } else {
            try {
                apps = configLoader.loadApplicationVersions(this.appName);
            } catch (DBException e) {
                throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55023"));
            }
        }
        
        return apps;
        
    }
    
    @Override
    public String getTitle() {
        
        return title;
    }
    
    @Override
    public List<String> getData() throws ToolException {

        DBConfigLoader configLoader = new DBConfigLoader();
        DBStruct application = new DBStruct();
        List<String> lines = new ArrayList<String>();

            if(all){
                try {
                    applications = configLoader.loadApplications();
                } catch (DBException e) {
                    throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55022"));
                }
                int elems = applications.size();
                
                for(int i=0; i < elems; i++) {
                    application = applications.get(i);
                    
                    String[] args = {"" + (i+1), application.getString("AppName")};                    
                    
                    String line = StringUtil.printf("%->5s %->70s", args);
                   
                    lines.add(line);
                }
            } else {
                
                try {
                    applications = configLoader.loadApplicationVersions(this.appName);
                } catch (DBException e) {
                    throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55023"));
                }
                int elems = applications.size();
                
                
                
                for(int i=0; i < elems; i++) {
                    application = applications.get(i);
                    
                    // A missing description is shown as an empty column rather than the text null.
                    String[] args = {"" + (i+1), getApplicationVersionString(application), application.getString("description")== null? "" : application.getString("description")};                    
                    
                    String line = new String();
                    line = StringUtil.printf("%->5s %->40s %->30s", args);
                   
                    lines.add(line);
                }
            }
                return lines;
   } 
    
    public String getApplicationName(int id) {
        
        // Ids are the 1-based row numbers from getData: with five rows, id 5 reads index 4, and id
        // 6, 0 or a negative id returns null.
        if(id > applications.size()) {
            return null;
        }
        
        if(id > 0) {
            DBStruct app = applications.get(id-1);
            return app.getString("AppName");
        }
        
        return null;
    }
    
    public String getApplicationVersion(int id) {
        
        if(id > applications.size()) {
            return null;
        }
        
        if(id > 0) {
            DBStruct app = applications.get(id-1);
            return getApplicationVersionString(app);
        }
        
        return null;
    }

    /**
     * Joins the major, minor and defect numbers with dots and appends the patch after a space only
     * when it is present, so 2, 1, 0 with no patch gives 2.1.0, and patch p3 gives 2.1.0 p3.
     */
    private String getApplicationVersionString(DBStruct app) {
        return    app.getString("appVersionMajor") 
                + "." + app.getString("appVersionMinor")
                + "." + app.getString("appVersionDefect")
                + (app.getString("appVersionPatch") == null? "" :" " + app.getString("appVersionPatch"));
    }
    
    /**
     * Carries the application name, the composed version string, the description and the numeric
     * version id into the transfer object.
     */
    private AppDto toAppDto(DBStruct app) {
        AppDto appDto = new AppDto(app.getString("AppName"), getApplicationVersionString(app), app.getString("Description"), app.getLong("AppVersionId"));
        return appDto;
    }
    
}
