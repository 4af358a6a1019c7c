package com.veldetia.mc.node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Writes binary files to output links. */
public interface BinaryOutputService {

    /**
     * Both methods take the output link by name; failures come as IOException.
     */
    void copyToOutput(File file, String linkName) throws IOException;

    OutputStream openOutput(String linkName) throws IOException;
}
