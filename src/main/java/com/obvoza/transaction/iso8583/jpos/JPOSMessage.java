/*
 * Wraps a jPOS ISOMsg bound to an ISOBasePackager, and adds a mask descriptor that is used only
 * when the message is rendered as text. Each constructor sets the packager on the ISOMsg, so that
 * pack and unpack go through it. The setters turn typed values into ISOMsg.set calls: numbers
 * become decimal strings, dates are formatted through ISODate, and nested messages go in as
 * components. Every ISOException they meet is rethrown as ISO8583Exception. pack prepends any raw
 * header bytes stored by setHeader. toString walks fields 0 to 128 into an XML-like dump and masks
 * every field listed in the descriptor.
 */
package com.obvoza.transaction.iso8583.jpos;

import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583FormatException;
import com.obvoza.transaction.iso8583.ISO8583Header;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583UnpackException;
import com.obvoza.transaction.iso8583.MTI;
import com.obvoza.transaction.iso8583.masking.DefaultMasking;
import com.obvoza.transaction.iso8583.masking.ISO8583FieldMaskDescriptor;
import com.obvoza.transaction.iso8583.masking.ISO8583MessageMaskDescriptor;
import com.obvoza.transaction.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jpos.iso.IFA_NUMERIC;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOBinaryField;
import org.jpos.iso.ISODate;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;

/** Wrapper class around the ISOMsg implementation in the jPOS-framework. This class is not necessarily
 * thread-safe, don't pass references around and share the same JPOSMessage. If you want copies, use the
 * available cloneMessage()-method.
 */
public class JPOSMessage implements ISO8583Message {

    /**
     * The wrapped message; every read and write goes through it, and cloneMessage is the way to
     * get an independent copy.
     */
    private ISOMsg jPosMessage;
    /**
     * Bound to the message in the constructors; isNumeric looks field packagers up here, and it is
     * null for messages built by getNestedMessage.
     */
    private ISOBasePackager jPosPackager;
    /**
     * Maps field number to mask descriptor; it is consulted only by the toString rendering, and a
     * null descriptor or a null map means nothing is masked.
     */
    private ISO8583MessageMaskDescriptor maskedFields;

    /**
     * Falls back to the descriptor returned by DefaultMasking.defaultMasking().
     */
    public JPOSMessage (ISOMsg jPosMessage, ISOBasePackager jPosPackager) throws ISOException {
        this (jPosMessage, jPosPackager, DefaultMasking.defaultMasking());
    }

    public JPOSMessage (ISOMsg jPosMessage, ISOBasePackager jPosPackager, ISO8583MessageMaskDescriptor maskedFields) throws ISOException {
        this.maskedFields = maskedFields;
        this.jPosMessage = jPosMessage;
        this.jPosPackager = jPosPackager;
        // Without this binding the ISOMsg has no packager, and pack on it cannot serialize the
        // fields.
        this.jPosMessage.setPackager(this.jPosPackager);
    }

    public JPOSMessage (byte[] messageData, ISOBasePackager jPosPackager, ISO8583MessageMaskDescriptor maskedFields)
            throws ISOException, ISO8583UnpackException {
        this.maskedFields = maskedFields;
        this.jPosPackager = jPosPackager;
        this.jPosMessage = new ISOMsg();
        this.jPosMessage.setPackager(this.jPosPackager);
        try {
            this.jPosPackager.unpack (this.jPosMessage, messageData);
        } catch (ISOException e) {
            // The dump in the message holds whatever fields were filled before unpacking failed,
            // and masked fields are still hidden.
            throw new ISO8583UnpackException ("Failed to unpack message: " + System.getProperty ("line.separator") + this.toString(), e);
        }
    }

    /**
     * Returns null rather than throwing when jPOS raises ISOException, so callers must check the
     * result before calling getValue on it.
     */
    public MTI getMti() {
        try {
            return new MTI (this.jPosMessage.getMTI());
        } catch (ISOException isoex) {
            return null;
        }
    }

    public ISOMsg getJPosMessage() {
        return jPosMessage;
    }

    public String getString(int fieldNumber) {
        return jPosMessage.getString(fieldNumber);
    }

    /**
     * The result uses the two-argument constructor, so it gets no packager and the default masking
     * instead of this message's descriptor; a field that does not hold an ISOMsg fails the cast
     * with ClassCastException, which is not wrapped.
     */
    public JPOSMessage getNestedMessage (final int fieldNumber) throws ISO8583Exception {
        try {
            return new JPOSMessage ((ISOMsg) jPosMessage.getValue (fieldNumber), null);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to get nested message from field " + fieldNumber, e);
        }
    }

    /**
     * A null result can mean either that the field is absent or that jPOS raised ISOException.
     */
    public Object getValue (final int fieldNumber) {
        try {
            return jPosMessage.getValue (fieldNumber);
        } catch (ISOException e) {
            return null;
        }
    }

    public void setMti (final MTI mti) throws ISO8583Exception {
        try {
            jPosMessage.setMTI (mti.toString());
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set MTI ", e);
        }
    }
    public void setValue (final int fieldNumber, final String value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, value);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }
    public void setValue (final int fieldNumber, final byte[] value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, value);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }

    /**
     * Stored as plain decimal text, for example 42 becomes "42", with no padding added here.
     */
    public void setValue (final int fieldNumber, final int value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, "" + value);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }
    public void setValue (final int fieldNumber, final long value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, "" + value);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }
    /**
     * ISODate.getDateTime formats as MMddHHmmss; getTime below gives HHmmss and getDate gives
     * MMdd, all in the default time zone.
     */
    public void setDateTimeValue (final int fieldNumber, final Date value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, ISODate.getDateTime (value));
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }
    public void setTimeValue (final int fieldNumber, final Date value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, ISODate.getTime (value));
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }
    public void setDateValue (final int fieldNumber, final Date value) throws ISO8583Exception {
        try {
            jPosMessage.set (fieldNumber, ISODate.getDate (value));
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set field number " + fieldNumber, e);
        }
    }

    /**
     * Only JPOSMessage instances can be nested, because the underlying ISOMsg is needed as the
     * component.
     */
    public void setValue (int fieldNumber, ISO8583Message message) throws ISO8583Exception {
        if (!(message instanceof JPOSMessage)) {
            throw new ISO8583Exception ("Message must be a JPOS message");
        }
        ISOMsg nestedMessage = ((JPOSMessage)message).getJPosMessage();
        // This changes the field number on the passed message's own ISOMsg, so the caller's object
        // is changed too.
        nestedMessage.setFieldNumber (fieldNumber);
        try {
            jPosMessage.set (nestedMessage);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to set sub-field " + fieldNumber);
        }
    }

    /**
     * A null value is silently ignored. A Date goes to the date-time form (MMddHHmmss), Integer
     * and Long go to decimal text, and any other type raises ISO8583Exception.
     */
    public void setValue (final int fieldNumber, Object value) throws ISO8583Exception {
        if (value == null) {
            return;
        } else if (value instanceof String) {
            setValue (fieldNumber, (String) value);
        } else if (value instanceof byte[]) {
            setValue (fieldNumber, (byte[]) value);
        } else if (value instanceof Date) {
            setDateTimeValue (fieldNumber, (Date) value);
        } else if (value instanceof Integer) {
            setValue (fieldNumber, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            setValue (fieldNumber, ((Long) value).longValue());
        } else if (value instanceof ISO8583Message) {
            setValue (fieldNumber, (ISO8583Message) value);
        } else {
            throw new ISO8583Exception ("Cannot set field with value of type " + value.getClass().getName());
        }
    }

    public void unsetValue(int fieldNumber) {
        jPosMessage.unset(fieldNumber);
    }

    public boolean hasField(final int fieldNumber) {
        return jPosMessage.hasField(fieldNumber);
    }

    public boolean hasFields(final int[] fieldNumbers) {
        return jPosMessage.hasFields(fieldNumbers);
    }

    /**
     * Scans 0 to 128 inclusive, so field 0 (the MTI) is listed when set, and anything above 128 is
     * never reported.
     */
    public List<Integer> getFieldNumbers() {
        List<Integer> fieldNumbers = new ArrayList<Integer>(20);
        for (int i = 0; i <= 128; i++) {
            if (hasField (i)) {
                fieldNumbers.add (i);
            }
        }
        return fieldNumbers;
    }

    public int getMaxFieldNumber() {
        return this.jPosMessage.getMaxField();
    }

    /**
     * Header bytes come first, then the body: a 5-byte header and a 100-byte body give 105 bytes,
     * with the header in indices 0 to 4 and the body in 5 to 104.
     */
    public byte[] pack() throws ISO8583Exception {
        try {
            byte[] message = jPosMessage.pack();
            byte[] header = jPosMessage.getHeader();
            if (header == null) {
                return message;
            } else {
                byte[] combined = new byte [header.length + message.length];
                System.arraycopy (header, 0, combined, 0, header.length);
                System.arraycopy (message, 0, combined, header.length, message.length);
                return combined;
            }
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to pack message", e);
        }
    }

    public String toString() {
        return toString ("");
    }

    /**
     * A field that fails to render adds an error placeholder instead of aborting the whole dump.
     */
    private String toString(final String indent) {
        String newLine = System.getProperty ("line.separator");
        StringBuilder buf = new StringBuilder (256);
        buf.append (indent).append ("<isomsg>").append (newLine);
        for (int i = 0; i <= 128; i++) {
            if (hasField (i)) {
                try {
                    buf.append(toString(indent + "  ", i)).append (newLine);
                } catch (Exception e) {
                    buf.append (indent).append ("  ").append ("  <Error logging field ").append (i).append (": ").append (e.getMessage()).append (">");
                }
            }
        }
        buf.append (indent).append ("</isomsg>");
        return buf.toString();
    }

    /**
     * Order matters. The binary length attribute comes first. Masking then takes precedence over
     * every value branch. Unmasked binary values print the component, nested messages recurse, and
     * everything else prints the normalized string.
     */
    private String toString (final String indent, final int fieldNumber) {
        StringBuilder buf = new StringBuilder (20);
        String newLine = System.getProperty ("line.separator");

        buf.append (indent).append ("<field id=\"").append (fieldNumber).append ("\"");

        // The length is written even for masked binary fields, so the size shows while the content
        // stays hidden.
        if (isBinary (fieldNumber)) {
            buf.append (" type=\"binary\"");
            buf.append (" length=\"");
            try {
                buf.append (((byte[]) jPosMessage.getValue(fieldNumber)).length);
            } catch (ISOException e) {
                buf.append (e);
            }
            buf.append ("\"");
        }

        // Is the field masked?
        if (isMasked(fieldNumber)) {
            ISO8583FieldMaskDescriptor masker = maskedFields.getMaskedFields().get(fieldNumber);
            if (isBinary(fieldNumber)) {
                // The field descriptor decides whether masked bytes appear as hex or only as a
                // masked=true marker.
                if (masker.logBinary()) {
                    buf.append(" masked=\"");
                    try {
                        buf.append(StringUtils.toHexString(masker.mask ((byte[]) jPosMessage.getValue(fieldNumber))));
                    } catch (ISOException e) {
                        buf.append("hidden");
                    }
                    buf.append("\"/>");
                } else {
                    buf.append (" masked=true />");
                }
            } else {
                buf.append(" masked=\"");
                try {
                    // For non-binary fields the mask receives the raw value object, whatever its
                    // type.
                    buf.append(masker.mask(jPosMessage.getValue(fieldNumber)));
                } catch (ISOException e) {
                    buf.append("hidden");
                }
                buf.append("\"/>");
            }
        } else if (isBinary(fieldNumber)) {
            buf.append (" value=\"").append (jPosMessage.getComponent (fieldNumber).toString()).append ("\"/>");
        } else if (isNestedMessage (fieldNumber)) {
            try {
                JPOSMessage nestedMessage = getNestedMessage (fieldNumber);
                // The nested dump is indented one level deeper and closed with its own field tag;
                // its fields use default masking, because getNestedMessage builds it that way.
                buf.append (">" + newLine + nestedMessage.toString (indent + "  "));
                buf.append (newLine).append (indent).append ("</field>");
            } catch (ISO8583Exception e) {
                buf.append (" error=\"").append (getCompleteErrorMessage (e)).append ("\"/>");
            }
        } else {
            try {
                // The cast assumes any component that is neither binary nor nested holds a String;
                // ISOUtil.normalize escapes XML-special characters so the value fits inside the
                // attribute.
                buf.append (" value=\"" + ISOUtil.normalize ((String)jPosMessage.getComponent (fieldNumber).getValue()) + "\"/>");
            } catch (ISOException e) {
                buf.append (" error=\"").append (e.getMessage()).append ("\"/>");
            }
        }
        return buf.toString();
    }

    public boolean isMasked (int fieldNumber) {
        return maskedFields != null && maskedFields.getMaskedFields() != null && maskedFields.getMaskedFields().containsKey (fieldNumber);
    }

    /**
     * An absent field has a null component, which fails the instanceof check, so the result is
     * false.
     */
    public boolean isBinary (int fieldNumber) {
        return jPosMessage.getComponent (fieldNumber) instanceof ISOBinaryField;
    }

    /**
     * Decided by the packager's definition for the field, not by whether the message currently
     * holds a value.
     */
    public boolean isNumeric (int fieldNumber) {
        return jPosPackager.getFieldPackager (fieldNumber) instanceof IFA_NUMERIC;
    }

    public boolean isNestedMessage (int fieldNumber) {
        return jPosMessage.getComponent (fieldNumber) instanceof ISOMsg;
    }

    /**
     * The clone shares this packager and mask descriptor, and the constructor binds the packager
     * to the copied ISOMsg again.
     */
    public Object cloneMessage() throws ISO8583Exception {
        try {
            return new JPOSMessage ((ISOMsg)jPosMessage.clone(), jPosPackager, maskedFields);
        } catch (ISOException e) {
            throw new ISO8583Exception ("Failed to clone message", e);
        }
    }

    /**
     * Wraps failures from cloneMessage in CloneNotSupportedException and keeps the original as its
     * cause.
     */
    public Object clone() throws CloneNotSupportedException {
        try {
            return cloneMessage();
        } catch (ISO8583Exception e) {
            CloneNotSupportedException e2 = new CloneNotSupportedException ("Failed to clone message");
            e2.initCause (e);
            throw e2;
        }
    }

    /**
     * Joins the messages down the cause chain with ": ", for example "A" caused by "B" gives "A:
     * B".
     */
    private String getCompleteErrorMessage(Throwable t) {
        StringBuilder buf = new StringBuilder();
        while (t != null) {
            buf.append (t.getMessage());
            if (t.getCause() != null) {
                buf.append (": ");
            }
            t = t.getCause();
        }
        return buf.toString();
    }

    /**
     * Stores the packed header bytes, which pack() later prepends to the body.
     */
    public void setHeader(ISO8583Header header){
        jPosMessage.setHeader(header.pack());
    }

    public <T extends ISO8583Header> T getHeader(Class<T> headerType) throws ISO8583Exception{
        try{
            // Needs an accessible no-argument constructor; any failure in creating or unpacking
            // the header is rethrown as ISO8583FormatException.
            T header = headerType.newInstance();
            header.unpack(jPosMessage.getHeader());
            return header;
        }catch(Exception e){
            throw new ISO8583FormatException("Could not get header", e);
        }
    }
}
