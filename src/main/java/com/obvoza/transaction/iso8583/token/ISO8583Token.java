/*
 * Holds one token: a two-character id, a five-character length text and a value. fromString reads
 * these from text through populate, and the two pack methods rebuild the text from either the raw
 * value or a packager's reformatted value.
 */
package com.obvoza.transaction.iso8583.token;

public class ISO8583Token {
    private static final String TOKEN_EYE_CATCHER = "! ";
    private static final int TOKEN_HEADER_LENGTH = 10;

    private String id;

    private String length;

    private String value;

    private ISO8583Token() {

    }

    public static ISO8583Token fromString(String value) {
        ISO8583Token token = new ISO8583Token();

        // The text must be longer than 10 characters with the eye catcher, or longer than 8
        // without it, so at least one value character follows the id, length and separator. For
        // example, "S800030 x" (9 characters) parses, while "S800030 " (8 characters) gives null.
        if (value.length() <= TOKEN_HEADER_LENGTH - (value.startsWith(TOKEN_EYE_CATCHER) ? 0 : TOKEN_EYE_CATCHER.length())) {
            return null;
        }
        else if (value.startsWith(TOKEN_EYE_CATCHER)) {
            return token.populate(value.substring(TOKEN_EYE_CATCHER.length()));
        } else {
            return token.populate(value);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String pack() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(TOKEN_EYE_CATCHER);
        buffer.append(id);
        buffer.append(length);
        buffer.append(' ');
        buffer.append(value);
        return buffer.toString();
    }

    public String pack(ISO8583TokenFieldPackager definition) {
        StringBuffer buffer = new StringBuffer();
        String handled = definition.pack(value);
        // A null from the packager means the value did not fit the packager's layout, so the whole
        // token is dropped rather than written raw.
        if (handled == null) {
            return "";
        }
        else {
            buffer.append(TOKEN_EYE_CATCHER);
            buffer.append(id);
            buffer.append(length);
            buffer.append(' ');
            buffer.append(handled);
            return buffer.toString();
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("[HisoToken]: ");
        buffer.append(id);
        buffer.append(", length: ");
        buffer.append(length);
        buffer.append(", value: ");
        buffer.append(value);
        return buffer.toString();
    }

    private ISO8583Token populate(String value) {
        // The layout is fixed: id at 0–1, length at 2–6, and index 7 skipped as the separator,
        // which pack writes back as a space.
        id = value.substring(0, 2);
        length = value.substring(2, 7);
        this.value = value.substring(8);

        return this;
    }
}
