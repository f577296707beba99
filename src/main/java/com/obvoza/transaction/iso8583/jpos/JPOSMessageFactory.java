/*
 * Builds jPOS-backed ISO 8583 messages from raw bytes, from an MTI or as replies to a request, and
 * masks sensitive fields of existing messages. Packagers are looked up by key, falling back to the
 * default key, and an optional header class, named by a string and loaded by reflection, is split
 * off the front of incoming bytes. A response gets the request's response MTI, then the configured
 * echo fields copied from the request, then any generated fields still missing; the response-code
 * helpers then write field 39. The mask descriptor is handed to each JPOSMessage built with a
 * packager and is also what maskMessage applies.
 */
package com.obvoza.transaction.iso8583.jpos;

import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583Header;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583MessageFactory;
import com.obvoza.transaction.iso8583.MTI;
import com.obvoza.transaction.iso8583.masking.DefaultMasking;
import com.obvoza.transaction.iso8583.masking.ISO8583FieldMaskDescriptor;
import com.obvoza.transaction.iso8583.masking.ISO8583MessageMaskDescriptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class JPOSMessageFactory implements ISO8583MessageFactory {
    private static final int FID_RESPONSE_CODE = 39;

    /**
     * Packagers keyed by name; findPackager falls back to the entry under defaultPackager when a
     * key is not present.
     */
    private Map<String, ISOBasePackager> packagers;
    private ISO8583MessageMaskDescriptor maskedFields;
    /**
     * Field numbers copied from request to response by createResponse; null means nothing is
     * echoed.
     */
    private int[] echoFields;
    /**
     * Maps a regular expression, matched against the whole response MTI, to the field numbers that
     * must exist on a response of that MTI.
     */
    private Map<String, int[]> generatedFields;
    private String approvedResponseCode;
    private String formatErrorResponseCode;
    private String systemMalfunctionResponseCode;
    private String macErrorResponseCode;
    private String internalErrorResponseCode;
	/**
	 * Fully qualified name of an ISO8583Header implementation; when null, messages are parsed and
	 * built with no header.
	 */
	private String headerClassName;
    private String defaultPackager = "default";

    public JPOSMessageFactory(String approvedResponseCode, String formatErrorResponseCode, String systemMalfunctionResponseCode, String macErrorResponseCode, ISOBasePackager packager) {
        this(approvedResponseCode, formatErrorResponseCode, systemMalfunctionResponseCode, macErrorResponseCode, packager, DefaultMasking.defaultMasking());
    }

    public JPOSMessageFactory(String approvedResponseCode, String formatErrorResponseCode, String systemMalfunctionResponseCode, String macErrorResponseCode, Map<String, ISOBasePackager> packagers, String defaultPackager) {
        this(approvedResponseCode, formatErrorResponseCode, systemMalfunctionResponseCode, macErrorResponseCode, packagers, defaultPackager, DefaultMasking.defaultMasking());
    }

    /**
     * Registers the single packager under the key "default", because the field initialiser has
     * already run when this body executes.
     */
    public JPOSMessageFactory(String approvedResponseCode, String formatErrorResponseCode, String systemMalfunctionResponseCode, String macErrorResponseCode, ISOBasePackager packager, ISO8583MessageMaskDescriptor maskDescriptor) {
        this.approvedResponseCode = approvedResponseCode;
        this.formatErrorResponseCode = formatErrorResponseCode;
        this.systemMalfunctionResponseCode = systemMalfunctionResponseCode;
        this.macErrorResponseCode = macErrorResponseCode;
        this.maskedFields = maskDescriptor;

        this.packagers = new HashMap<>();
        this.packagers.put(defaultPackager, packager);
    }

    /**
     * Keeps the given map itself, so later changes to it change which packagers this factory
     * finds.
     */
    public JPOSMessageFactory(String approvedResponseCode, String formatErrorResponseCode, String systemMalfunctionResponseCode, String macErrorResponseCode, Map<String, ISOBasePackager> packagers, String defaultPackager, ISO8583MessageMaskDescriptor maskDescriptor) {
        this.approvedResponseCode = approvedResponseCode;
        this.formatErrorResponseCode = formatErrorResponseCode;
        this.systemMalfunctionResponseCode = systemMalfunctionResponseCode;
        this.macErrorResponseCode = macErrorResponseCode;
        this.packagers = packagers;
        this.defaultPackager = defaultPackager;
        this.maskedFields = maskDescriptor;
    }

    public void setEchoFields(int[] echoFields) {
        this.echoFields = echoFields;
    }

    public void setMaskedFields(ISO8583MessageMaskDescriptor maskedFields) {
        this.maskedFields = maskedFields;
    }

    public void setGeneratedFields(Map<String, int[]> generatedFields) {
        this.generatedFields = generatedFields;
    }
	
	public void setHeaderClassName(String headerClassName) {
		this.headerClassName = headerClassName;
	}

    public void setInternalErrorResponseCode(String internalErrorResponseCode) {
        this.internalErrorResponseCode = internalErrorResponseCode;
    }

    /**
     * Wraps an already-built jPOS message with the default packager and the current mask
     * descriptor, without header handling.
     */
    public ISO8583Message create(ISOMsg jPosMessage) throws ISO8583Exception {
        try {
            return new JPOSMessage(jPosMessage, packagers.get(defaultPackager), this.maskedFields);
        }
        catch (ISOException e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
    }

    @Override
    public ISO8583Message create(byte[] messageData) throws ISO8583Exception {
        return create(messageData, defaultPackager);
    }

    @Override
    public ISO8583Message create(byte[] messageData, String packagerKey) throws ISO8583Exception {
        try {
            ISOBasePackager packager = findPackager(packagerKey);

			if (headerClassName == null) {
				return new JPOSMessage(messageData, packager, maskedFields);				
			} else {
	            // A new header instance is made by reflection for each message, so header objects
	            // are never shared between messages.
	            Class<? extends ISO8583Header> c = Class.forName(headerClassName).asSubclass(ISO8583Header.class);
	            ISO8583Header header = c.newInstance();
	            // unpack reports how many leading bytes the header used; with a 10-byte header on
	            // a 100-byte buffer the remaining 90 bytes go to the packager.
	            int headerLength = header.unpack(messageData);
	            byte[] messageDataWithoutHeader = new byte[messageData.length - headerLength];
	            System.arraycopy(messageData, headerLength, messageDataWithoutHeader, 0, messageDataWithoutHeader.length);			
	            JPOSMessage message = new JPOSMessage(messageDataWithoutHeader, packager, maskedFields);
	            message.setHeader(header);
	            return message;
			}
        }
        catch (ISOException e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
        catch (Exception e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
    }

    @Override
    public ISO8583Message create() throws ISO8583Exception {
        try {
            return new JPOSMessage(new ISOMsg(), packagers.get(defaultPackager), this.maskedFields);
        }
        catch (ISOException e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
    }

    @Override
    public ISO8583Message create(MTI mti) throws ISO8583Exception {
        try {
            return new JPOSMessage(new ISOMsg(mti.getValue()), packagers.get(defaultPackager), this.maskedFields);
        }
        catch (ISOException e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
    }

    @Override
    public ISO8583Message create(String mti) throws ISO8583Exception {
        return create(new MTI(mti));
    }

    @Override
    public ISO8583Message createResponse(ISO8583Message requestMessage) throws ISO8583Exception {
        return createResponse(requestMessage, defaultPackager);
    }

    @Override
    public ISO8583Message createResponse(ISO8583Message requestMessage, String packagerKey) throws ISO8583Exception {
        // Resolved before the try block, so a missing default packager surfaces as its own
        // ISO8583Exception rather than the generic wrapper.
        ISOBasePackager packager = findPackager(packagerKey);

        try {
            if (requestMessage.getMti().isRequest()) {
				JPOSMessage responseMessage;
				if (headerClassName == null) {
                	responseMessage = new JPOSMessage(new ISOMsg(requestMessage.getMti().getResponseMTI().getValue()), packager, this.maskedFields);
				} else {
					Class<? extends ISO8583Header> c = Class.forName(headerClassName).asSubclass(ISO8583Header.class);
		            ISO8583Header header = c.newInstance();
                	responseMessage = new JPOSMessage(new ISOMsg(requestMessage.getMti().getResponseMTI().getValue()), packager, maskedFields);
					responseMessage.setHeader(header);
				}
                // Echo fields are copied before generated fields are added, so a generated field
                // only fills a gap the request did not supply.
                setEchoFields(responseMessage, requestMessage);
                setGeneratedFields(responseMessage);

                return responseMessage;
            } else {
                throw new ISO8583Exception("Cannot create a response for a message which is not a request");
            }
        }
        catch (ISOException e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
        catch (Exception e) {
            throw new ISO8583Exception("Failed to create ISO8583 message", e);
        }
    }

    @Override
    public ISO8583Message createApprovedResponse(ISO8583Message requestMessage) throws ISO8583Exception {
        // Each response-code helper builds the full response first, echo and generated fields
        // included, and only then sets field 39, overwriting any value field 39 got from echoing.
        ISO8583Message responseMessage = createResponse(requestMessage);

        responseMessage.setValue(FID_RESPONSE_CODE, this.approvedResponseCode);

        return responseMessage;
    }

    @Override
    public ISO8583Message createFormatErrorResponse(ISO8583Message requestMessage) throws ISO8583Exception {
        ISO8583Message responseMessage = createResponse(requestMessage);

        responseMessage.setValue(FID_RESPONSE_CODE, this.formatErrorResponseCode);

        return responseMessage;
    }

    @Override
    public ISO8583Message createSystemMalfunctionResponse(ISO8583Message requestMessage) throws ISO8583Exception {
        ISO8583Message responseMessage = createResponse(requestMessage);

        responseMessage.setValue(FID_RESPONSE_CODE, this.systemMalfunctionResponseCode);

        return responseMessage;
    }

    @Override
    public ISO8583Message createMacErrorResponse(ISO8583Message requestMessage) throws ISO8583Exception {
        ISO8583Message responseMessage = createResponse(requestMessage);

        responseMessage.setValue(FID_RESPONSE_CODE, this.macErrorResponseCode);

        return responseMessage;
    }

    @Override
    public ISO8583Message createInternalErrorResponse(ISO8583Message requestMessage) throws ISO8583Exception {
        // When no internal error code was configured, the system malfunction response is sent
        // instead.
        if (this.internalErrorResponseCode != null) {
            ISO8583Message responseMessage = createResponse(requestMessage);

            responseMessage.setValue(FID_RESPONSE_CODE, this.internalErrorResponseCode);

            return responseMessage;
        } else {
            return createSystemMalfunctionResponse(requestMessage);
        }
    }

    @Override
    public ISO8583Message createNestedMessage() throws ISO8583Exception {
        try {
            return new JPOSMessage(new ISOMsg(), null, null);
        }
        catch (ISOException e) {
            throw new ISO8583Exception("Failed to create jPOS message", e);
        }
    }

    @Override
    public ISO8583Message maskMessage(ISO8583Message message) throws ISO8583Exception {
        if (maskedFields != null && maskedFields.getMaskedFields() != null) {
            for (Map.Entry<Integer, ISO8583FieldMaskDescriptor> maskField : maskedFields.getMaskedFields().entrySet()) {
                Integer fieldNumber = maskField.getKey();

                if (message.hasField(fieldNumber)) {
                    message.setValue(fieldNumber, maskField.getValue().mask(message.getValue(fieldNumber)));
                }
            }
        }

        return message;
    }

    /**
     * For example, with packagers {"default": p} a lookup of "other" returns p, while an empty map
     * throws.
     */
    private ISOBasePackager findPackager(String packagerKey) throws ISO8583Exception {
        ISOBasePackager packager = packagers.get(packagerKey);

        if (packager == null) {
            packager = packagers.get(defaultPackager);

            if (packager == null) {
                throw new ISO8583Exception("No default packager specifified for messageFactory");
            }
        }

        return packager;
    }

    /**
     * Binary fields are copied as byte arrays and the rest as strings, so the value keeps the type
     * the request field had.
     */
    private void setEchoFields(ISO8583Message responseMessage, ISO8583Message requestMessage) throws ISO8583Exception {
        if (echoFields != null) {
            for (int echoField : echoFields) {
                if (requestMessage.hasField(echoField)) {
                    if (requestMessage.isBinary(echoField)) {
                        responseMessage.setValue(echoField, (byte[]) requestMessage.getValue(echoField));
                    } else {
                        responseMessage.setValue(echoField, (String) requestMessage.getValue(echoField));
                    }
                }
            }
        }
    }

    private void setGeneratedFields(ISO8583Message message) throws ISO8583Exception {
        // Return immediately if no generated fields are defined
        if (generatedFields == null) {
            return;
        }

        int[] fids = null;

        // The first expression, in the map's iteration order, that matches the whole MTI wins; for
        // example "0[0-9]10" matches "0210" and its field list is used.
        for(String regexp : generatedFields.keySet()) {
            if (message.getMti().getValue().matches(regexp)) {
                fids = generatedFields.get(regexp);

                break;
            }
        }

        // Return if no fields are defined for this message
        if (fids == null) {
            return;
        }

        for(int fid : fids) {
            // Create additional fields if required
            if (!message.hasField(fid)) {
                // Field 7 gets the current time and field 100 the integer 0; every other missing
                // generated field gets an empty string.
                if (fid == 7) {
                    message.setValue(fid, new Date());
                } else if (fid == 100) {
                    message.setValue(fid, 0);
                } else {
                    // By default, just put an empty string
                    message.setValue(fid, "");
                }
            }
        }
    }
}
