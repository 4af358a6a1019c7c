package com.veldetia.eventlink.record;

/**
 * String-valued type node that adds nothing beyond TypeBase's key and value.
 */
public class ControlType extends TypeBase<String> {
    
    public ControlType() {
    }
    
}
