package com.veldetia.mc.node;

import java.io.File;
import java.io.InputStream;

/** The current binary input file. */
public interface BinaryInput {

    File getFile();

    /**
     * The content of the same current file that getFile returns.
     */
    InputStream getInput();
}
