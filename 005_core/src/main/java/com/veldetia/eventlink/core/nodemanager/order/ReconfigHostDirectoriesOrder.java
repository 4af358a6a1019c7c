package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig;

/**
 * Resets the configuration of the host directories.
 * 
 * @see HostDirectoryConfig#reset()
 * 
 */
@ExcludeObfuscate
public class ReconfigHostDirectoriesOrder extends HostOrder
{

    /**
     * This must be set before execute is called. It is reset on each execute.
     */
    private HostDirectoryConfig hdc;

    /**
     * Sets the configuration of the host's working directories.<br>
     * PRECONDITIONS: none POSTCONDITIONS: none
     * 
     * @param hdc <code>HostDirectoryConfig</code> the configuration of the host's working
     *        directories.
     * @see com.veldetia.eventlink.core.nodemanager.config.HostDirectoryConfig
     */
    @ExcludeObfuscate
    public void setHostDirectoryConfig(HostDirectoryConfig hdc)
    {
        this.hdc = hdc;
    }

    /**
     * For this order class, this method has an empty implementation. PRECONDITIONS: none POSTCONDITIONS: none
     */
    @Override
    public void analyse() throws OrderException
    {

    }

    /**
     * Not used for <code>ReconfigHostDirectoriesOrder</code> instances. PRECONDITIONS: none POSTCONDITIONS: none
     */
    @Override
    public void init() throws OrderInitException
    {

    }

    /**
     * Executes the current <code>ReconfigHostDirectoriesOrder</code> instance.<br>
     * The method starts the order and calls <code>HostDirectoryConfig.reset()</code>.
     * Finally, it finishes the order. POSTCONDITIONS: the order is finished successfully, or failed if the
     * reset fails
     * 
     * @exception OrderException indicates an error in the execution of the order.
     * @see HostDirectoryConfig#reset()
     */
    @Override
    public void execute() throws OrderException
    {
        super.start();
        super.printStartTraceLog();

        try
        {
            hdc.reset();
        }
        catch (InitException e)
        {
            // A failed reset ends the order as failed. The InitException's message is wrapped into
            // an OrderException, so finishSuccess is never reached.
            finishFailed();
            throw new OrderException(new ELMessage(e.getMsg(), "NODEMANAGER11009"));
        }

        super.finishSuccess();
    }
}
