package com.veldetia.mc.node;

/** A node that processes the binary files of its input links. A commit follows each file. */
public interface BinaryInputProcessor {

    /**
     * Called once per file, before that file's commit.
     */
    void process(BinaryInput input) throws Exception;
}
