/*
 * Parses options that name a stream, either by name or by numeric id, along with a node id and a
 * discard flag, and then asks the stream order service to enable that node. parse must run first:
 * it fills the fields that execute reads and creates the parser that getUsage returns. When a name
 * was given, execute looks it up through the stream service to get a StreamId just before the
 * enable call. When an id was given, the StreamId built during parse is used as is. Every outcome
 * is printed to standard output and also returned as the boolean result.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.NumberArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.core.tools.services.StreamOrders;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.id.StreamId;

import java.util.List;

public class BatchEnableNode implements BatchAction
{
    /**
     * Set only from --name; when it is non-null, execute overwrites streamID with the id found by
     * the name lookup.
     */
    private String streamName;
    private StreamId streamID;
    private int nodeID;
    /**
     * parse always sets this to false, so execute always passes false as the startStream argument
     * of enableNode.
     */
    private boolean startStream;
    private boolean discardNext;
    private ArgumentParser parser;
    private StreamOrders streamOrderService;
    private StreamService streamService;

    public BatchEnableNode(StreamService streamService, StreamOrders streamOrderService)
    {
        this.streamService = streamService;
        this.streamOrderService = streamOrderService;
    }

    /**
     * Exactly one of -n and -i must be present: giving neither or both raises InitException, as
     * does a leftover positional argument or -h. The parser's IllegalArgumentException is
     * rewrapped as InitException carrying its message.
     */
    public void parse(String[] args) throws InitException
    {
        StringArgument command = new StringArgument("-c", "enablenode");
        StringArgument name = new StringArgument("-n", "Name of the stream");
        NumberArgument id = new NumberArgument("-i", "Stream id");
        NumberArgument nodeId = new NumberArgument("-o", "Node id");
        BooleanArgument discard = new BooleanArgument("-d", "Discard next input file");
        BooleanArgument help = new BooleanArgument("-h", "Describe command line args");

        command.setOptFlag("--command");
        name.setOptFlag("--name");
        id.setOptFlag("--id");
        nodeId.setOptFlag("--node");
        discard.setOptFlag("--discard");
        help.setOptFlag("--help");

        try
        {
            parser = new ArgumentParser();
            parser.addArgument(command);
            parser.addArgument(name);
            parser.addArgument(id);
            parser.addArgument(nodeId);
            parser.addArgument(discard);
            parser.addArgument(help);

            List extra = parser.parse(args);

            if (!extra.isEmpty() || help.getValue())
                throw new InitException(new ELMessage("SYSTEMTOOLS53022", extra));

            String ret = name.getValue();

            if (ret != null)
                streamName = ret;

            if (id.getValue() == null)
            {
                if (streamName == null)
                    throw new InitException(new ELMessage("SYSTEMTOOLS53000"));
            }
            else
            {
                if (streamName != null)
                    throw new InitException(new ELMessage("SYSTEMTOOLS53021"));

                // The number is widened or narrowed with longValue, so "-i 42" yields a StreamId
                // built from 42L.
                streamID = new StreamId(id.getValue().longValue());
            }

            // -o is mandatory; its numeric value is narrowed with intValue.
            if (nodeId.getValue() == null)
                throw new InitException(new ELMessage("SYSTEMTOOLS53004"));

            nodeID = nodeId.getValue().intValue();
            startStream = false;
            discardNext = discard.getValue();
        }
        catch (IllegalArgumentException e)
        {
            throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.getMessage()));
        }
    }

    public boolean execute()
    {
        try
        {
            // The name is resolved only when the command runs, not during parse. A null lookup
            // result prints a notice and returns false before enableNode is called.
            if (streamName != null)
            {
                streamID = streamService.getStream(streamName);
                if (streamID == null)
                {
                    System.out.println("No stream with name '" + streamName + "' found.");
                    return false;
                }
            }
            // The service's boolean decides both the printed message and the return value.
            boolean success = streamOrderService.enableNode(streamID, nodeID, startStream, discardNext);
            if (success)
            {
                System.out.println("Enabling node succeeded");
                return true;
            }

            System.out.println("Enabling node failed");
            return false;
        }
        catch (ToolException e)
        {
            System.out.println(e);
            return false;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * parser is assigned only inside parse, so this needs an earlier parse call.
     */
    public String getUsage()
    {
        return parser.getUsage();
    }
}
