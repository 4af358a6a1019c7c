/*
 * Runs a fresh installation: database, global and host parameters are asked in turn, and they are
 * saved in the same order only after all three have been accepted. A ToolException at any step is
 * printed and ends the run, so a failure while saving leaves the earlier saves in place.
 */
package com.veldetia.eventlink.core.tools.install;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.misc.ToolException;

public class Install {

    private DatabaseParameters dbParams;

    public Install(DatabaseParameters dbParams) {
        this.dbParams = dbParams;
    }

    public void run() {

        try {
            dbParams.askParameters();

            GlobalParameters globalParams = new GlobalParameters(true);
            globalParams.askParameters();

            HostParameters hostParams = new HostParameters();
            hostParams.askParameters();

            dbParams.saveParameters();
            globalParams.saveParameters();
            hostParams.saveParameters();

            System.out.println(ELMessage.getMessage("INSTALLMSG000234"));
        } catch (ToolException e) {
            System.out.println(e);
        }
    }
}
