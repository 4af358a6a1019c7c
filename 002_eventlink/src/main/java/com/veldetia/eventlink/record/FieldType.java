package com.veldetia.eventlink.record;

/**
 * String-valued type node that adds nothing beyond TypeBase's key and value.
 */
public class FieldType extends TypeBase<String> {
    
    public FieldType() {
    }
    
}
