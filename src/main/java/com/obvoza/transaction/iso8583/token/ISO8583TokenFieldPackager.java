/*
 * Base for fixed-width layouts that split a token value into numbered fields and rebuild it field
 * by field. Subclasses register the fields in their constructors. pack runs serialize, which
 * checks the total width and passes the value to every field, then marshal, which joins each
 * field's output. The results stay in the fields and in the initialized flag between calls.
 */
package com.obvoza.transaction.iso8583.token;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract  class ISO8583TokenFieldPackager {
    private Map<Integer, ISO8583TokenField> fields = new LinkedHashMap<Integer, ISO8583TokenField>();

    private boolean initialized = false;

    /**
     * Sum of all registered field widths, which is the exact length serialize accepts; for
     * example, 26 for the C0 layout.
     */
    private int length = 0;

    protected void addElement(int id, int offset, int length, String name, boolean mask) {
        fields.put(id, new ISO8583TokenField(id, offset, length, name, mask));
        this.length += length;
    }

    protected void addPanElement(int id, int offset, int length, String name) {
        fields.put(id, new ISO8583TokenPanField(id, offset, length, name));
        this.length += length;
    }

    public void serialize(String value) {
        // A value of any other length clears the flag, so marshal returns null instead of output
        // left over from an earlier value.
        if (value.length() != length) {
            initialized = false;
            return ;
        }
        // Fields are looked up by id from 1 to size, so ids must run consecutively from 1; a field
        // with any other id is never serialized or marshalled.
        for (int i=0; i<fields.size();i++) {
            ISO8583TokenField field = fields.get(i+1);
            if (field != null) {
                field.serialize(value);
            }
        }

        initialized = true;
    }

    public String marshal() {
        if (!initialized) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<fields.size();i++) {
            ISO8583TokenField field = fields.get(i+1);
            if (field != null) {
                buffer.append(field.marshal());
            }
        }

        return buffer.toString();
    }

    public String pack(String value) {
        serialize(value);
        return marshal();
    }

    /**
     * These getters take a field id, not a position, and return null when no field has that id.
     */
    public Integer getId(int index) {
        ISO8583TokenField field = fields.get(index);
        if (field != null) {
            return field.getId();
        }

        return null;
    }

    public Integer getLength(int index) {
        ISO8583TokenField field = fields.get(index);
        if (field != null) {
            return field.getLength();
        }

        return null;
    }

    public Integer getOffset(int index) {
        ISO8583TokenField field = fields.get(index);
        if (field != null) {
            return field.getOffset();
        }

        return null;
    }

    public String getName(int index) {
        ISO8583TokenField field = fields.get(index);
        if (field != null) {
            return field.getName();
        }

        return null;
    }

    public Boolean getMask(int index) {
        ISO8583TokenField field = fields.get(index);
        if (field != null) {
            return field.getMask();
        }

        return null;
    }

    public String getValue(int index) {
        ISO8583TokenField field = fields.get(index);
        if (field != null) {
            return field.getValue();
        }

        return null;
    }

}
