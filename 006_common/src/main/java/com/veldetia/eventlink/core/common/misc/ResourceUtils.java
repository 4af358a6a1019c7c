/*
 * Reads a whole classpath resource into memory; the location is resolved against this class's
 * package unless it starts with a slash, and read failures become ElSystemException.
 */
package com.veldetia.eventlink.core.common.misc;

import com.veldetia.eventlink.core.common.ElSystemException;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class ResourceUtils {

    private ResourceUtils() {
    }

    public static byte[] cpResourceAsBytes(String location) {
        try {
            return IOUtils.toByteArray(ResourceUtils.class.getResourceAsStream(location));
        } catch (IOException e) {
            throw new ElSystemException(e);
        }
    }
}
