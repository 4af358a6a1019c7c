package com.veldetia.mc.node;

/**
 * A user's node. The node parameter ApplicationClass names the implementing class, which needs a
 * public no-argument constructor; it implements one of the role interfaces that extend this one.
 */
public interface Application {

    /**
     * The context gives the node its links, parameters and message log.
     */
    void init(NodeContext context) throws Exception;

    void flush() throws Exception;

    void end() throws Exception;

    void pause(int reason) throws Exception;

    void resume(int reason) throws Exception;

    void request(String request) throws Exception;
}
