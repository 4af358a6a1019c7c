package com.veldetia.mc.node;

/** What a node sees of its node: links, parameters, home directory and the message log. */
public interface NodeContext {

    String[] getOutputLinks();

    boolean parameterExists(String name);

    String getParameter(String name);

    int getParameterInt(String name);

    String getHomeDirectory();

    void registerThread(Thread thread);

    /**
     * The type goes as its ordinal; the overload below takes a message code and its parameters.
     */
    void writeMessage(MessageType type, String message);

    void writeMessage(String code, String... param);

    Parameters getParameters();
}
