/*
 * Lets text-based bean configuration produce MTI values by parsing a four-digit string with the
 * MTI constructor.
 */
package com.obvoza.transaction.iso8583;

import java.beans.PropertyEditorSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Property editor for converting configured properties
 * to MTI objects.
 *  
 */
public class MTIEditor extends PropertyEditorSupport {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        try {
            setValue(new MTI(text));
        }
        catch(IllegalArgumentException e) {
            // The failure is logged together with the offending text and then rethrown unchanged,
            // so the caller still sees it.
            logger.error("Failed to create MTI for \""+text+"\"", e);
            throw e;
        }
    }
}
