/*
 * Cuts one named slice out of a token's data string and gives it back for output. The id, offset,
 * length, name and mask flag are fixed when the field is built. serialize must run before marshal,
 * because value stays null until then.
 */
package com.obvoza.transaction.iso8583.token;

/**
 * One element of a token's data: its own slice of the data, masked with '*' when
 * it is sensitive.
 */
public class ISO8583TokenField {
    private int id;

    private int offset;

    private int length;

    private String name;

    private boolean mask;

    private String value;

    public ISO8583TokenField(int id, int offset, int length, String name, boolean mask) {
        this.id = id;
        this.offset = offset;
        this.length = length;
        this.name = name;
        this.mask = mask;
    }

    public int getId() {
        return id;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public boolean getMask() {
        return mask;
    }

    public String getValue() {
        return value;
    }

    public void serialize(String tokenData) {
        // For example, offset 6 and length 4 on "4571999912345678" give "9912". A slice running
        // past the data's end makes substring throw.
        value = tokenData.substring(offset, offset + length);
    }

    public String marshal() {
        // Masking keeps the length, so "9912" becomes "****".
        return mask ? value.replaceAll(".", "*") : value;
    }
}
