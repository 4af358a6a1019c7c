/*
 * An order with no preparation or analysis work: init and analyse are both empty, so neither adds
 * any phase.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;

@ExcludeObfuscate
public class InvalidOrder extends Order {
    public InvalidOrder() {
    }
   
    @Override
    public void init() throws OrderInitException {
    }

    @Override
    public void analyse() throws OrderException {
    }
}
