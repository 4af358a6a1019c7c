package com.veldetia.eventlink.core.tools.install;

import com.veldetia.eventlink.core.tools.misc.ToolException;

public interface Parameters {
    public void printParameters();

    public void askParameters();

    public void saveParameters() throws ToolException;

    //it returns false if the loaded parameters are not installed (as for adding a new host to the system)
    //it returns true if the loaded paramters are loaded from the database to be updated
    public boolean loadParameters() throws ToolException;

}
