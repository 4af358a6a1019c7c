/*
 * Exposes the current Nodebase input binary as both a File and an InputStream. The handle and file
 * name are fetched once, in the constructor, so every getInput call wraps that same handle in a
 * new NodebaseInputStream.
 */
package com.veldetia.mc.node.impl;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.node.BinaryInput;

import java.io.File;
import java.io.InputStream;

public class BinaryInputImpl implements BinaryInput {

    private int handle;
    private String fileName;

    public BinaryInputImpl() {
        handle = Nodebase.nb_get_input_binary();
        fileName = Nodebase.nb_file_name(handle);
    }

    public File getFile() {
        return new File(fileName);
    }

    public InputStream getInput() {

        return new NodebaseInputStream(handle);
    }

}
