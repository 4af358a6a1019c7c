/*
 * Exception built on ELRuntimeException; its single no-argument constructor sets no message or
 * cause.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.common.misc.ELRuntimeException;

public class OrderNotFoundException extends ELRuntimeException {

    private static final long serialVersionUID = 1000L;

    public OrderNotFoundException() {
        super();
    }

}
