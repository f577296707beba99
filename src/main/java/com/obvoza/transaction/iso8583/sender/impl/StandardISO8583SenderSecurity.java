/*
 * Applies message security to ISO 8583 messages: MAC checking and field decryption for incoming
 * messages, and PIN re-encryption, field encryption and MAC creation for outgoing ones. Setters
 * supply the settings that decide which steps run. All cryptographic work goes to the configured
 * SecurityServer, while pluggable strategies build MAC bases, pack or unpack the encrypted field
 * and pull the account string used with the PIN block. Outgoing handling places the PIN block,
 * prepares the encrypted field, builds the MAC base and measures field offsets, then makes one
 * combined server call or separate PIN and encryption calls, and writes the results into the
 * message. With dummySecurity set, several incoming security failures are logged instead of
 * thrown.
 */
package com.obvoza.transaction.iso8583.sender.impl;

import com.obvoza.common.util.ddd.Specification;
import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583MACException;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583NotEncryptedException;
import com.obvoza.transaction.iso8583.ISO8583SecurityException;
import com.obvoza.transaction.iso8583.sender.ISO8583EncryptionStrategy;
import com.obvoza.transaction.iso8583.sender.ISO8583MacStrategy;
import com.obvoza.transaction.iso8583.sender.ISO8583Pan12Strategy;
import com.obvoza.transaction.iso8583.sender.ISO8583SenderSecurity;
import com.obvoza.transaction.iso8583.specification.InvalidPinBlockSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import no.pospay.hsm.MacGenerateException;
import no.pospay.hsm.SecurityServer;
import no.pospay.hsm.SecurityServerException;
import no.pospay.hsm.WrongMacException;
import no.pospay.hsm.ibm4764.ClientKey;
import no.pospay.hsm.ibm4764.HISOKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the default implementation for {@link ISO8583SenderSecurity}.
 * 
 */
public class StandardISO8583SenderSecurity implements ISO8583SenderSecurity {
    private static Logger logger = LoggerFactory.getLogger(StandardISO8583SenderSecurity.class);
    /**
     * Shared test for exceptions that signal an invalid PIN block; it is used only to choose the
     * log level when an outgoing server call fails.
     */
    private static final Specification<Throwable> invalidPinBlock = new InvalidPinBlockSpecification();

    private HISOKey pinKey;
    private HISOKey encKey;
    private boolean encryptOutgoing;
    /**
     * Passed to the combined security-server call as its binary-PIN flag; defaults to true.
     */
    private boolean binaryPin = true;
    private boolean allowUnencryptedIncoming;
    /**
     * Field numbers whose presence makes an outgoing message need encryption, and whose presence
     * in an incoming message counts as unencrypted content; null turns both checks off.
     */
    private List<Integer> sensitiveFields;
    /**
     * The default PIN field is 52 and the default encrypted field is 127. encField must be above 0
     * for incoming decryption, and pinField must be above 1 for a supplied PIN block to be placed.
     */
    private int pinField = 52;
    private int encField = 127;
    /**
     * Length of outgoing MACs. Values above 4 resize the server's MAC, while 4 or less writes it
     * as returned; incoming checks always use 4 bytes.
     */
    private int macFieldLength = 4;
    private ISO8583MacStrategy macStrategy;
    private ISO8583EncryptionStrategy encryptionStrategy;
    private ISO8583Pan12Strategy pan12Strategy;
    private SecurityServer securityServer;
    /**
     * Regular expression that the whole MTI value must match for a message to be MACed or checked;
     * null means no message is.
     */
    private String messageTypesToMacRegexp;
    private String macKeyName;
    /**
     * When true, a missing or wrong incoming MAC and incoming security-server errors are only
     * logged; outgoing errors are still thrown.
     */
    private boolean dummySecurity;
    private boolean enableMac;
    /**
     * When false, the PIN position sent to the security server is forced to -1.
     */
    private boolean determinePinPosition = true;


    /**
     * Only the name is kept; a key object is built from it for each message, using the MAC
     * strategy's algorithm.
     */
    public void setMacKeyName(final String name) {
        this.macKeyName = name;
    }


    public String getMacKeyName() {
        return this.macKeyName;
    }


    /**
     * Builds the key object at once; getPinKeyName relies on this having been called first.
     */
    public void setPinKeyName(final String name) {
        pinKey = new HISOKey(name);
    }


    public String getPinKeyName() {
        return pinKey.getKeyName();
    }


    public void setEncKeyName(final String name) {
        encKey = new HISOKey(name);
    }


    public String getEncKeyName() {
        return encKey.getKeyName();
    }


    public HISOKey getEncKey() {
        return encKey;
    }


    public void setPinField(final int field) {
        this.pinField = field;
    }


    public int getPinField() {
        return pinField;
    }


    public void setBinaryPin(final boolean binaryPin) {
        this.binaryPin = binaryPin;
    }


    public boolean getBinaryPin() {
        return binaryPin;
    }


    public void setEncField(final int field) {
        this.encField = field;
    }


    public int getEncField() {
        return this.encField;
    }


    public void setMacFieldLength(final int length) {
        this.macFieldLength = length;
    }


    public int getMacFieldLength() {
        return this.macFieldLength;
    }


    public void setEncryptOutgoing(final boolean encryptOutgoing) {
        this.encryptOutgoing = encryptOutgoing;
    }


    public boolean getEncryptOutgoing() {
        return this.encryptOutgoing;
    }


    public void setAllowUnencryptedIncoming(final boolean allowUnencryptedIncoming) {
        this.allowUnencryptedIncoming = allowUnencryptedIncoming;
    }


    public boolean getAllowUnencryptedIncoming() {
        return this.allowUnencryptedIncoming;
    }


    public void setMessageTypesToMacRegexp(final String messageTypesToMacRegexp) {
        this.messageTypesToMacRegexp = messageTypesToMacRegexp;
    }


    public String getMessageTypesToMacRegexp() {
        return messageTypesToMacRegexp;
    }


    public void setDummySecurity(final boolean dummySecurity) {
        this.dummySecurity = dummySecurity;
    }


    public boolean getDummySecurity() {
        return this.dummySecurity;
    }


    /**
     * The list is stored by reference, so later changes by the caller change which fields count as
     * sensitive.
     */
    public void setSensitiveFields(final List<Integer> fields) {
        sensitiveFields = fields;
    }


    public List<Integer> getSensitiveFields() {
        return sensitiveFields;
    }


    public void setISO8583MacStrategy(final ISO8583MacStrategy strategy) {
        macStrategy = strategy;
    }


    public ISO8583MacStrategy getISO8583MacStrategy() {
        return macStrategy;
    }


    public void setISO8583EncryptionStrategy(final ISO8583EncryptionStrategy strategy) {
        encryptionStrategy = strategy;
    }


    public ISO8583EncryptionStrategy getISO8583EncryptionStrategy() {
        return encryptionStrategy;
    }


    public void setISO8583Pan12Strategy(final ISO8583Pan12Strategy strategy) {
        pan12Strategy = strategy;
    }


    public ISO8583Pan12Strategy getISO8583Pan12Strategy() {
        return pan12Strategy;
    }


    public void setSecurityServer(final SecurityServer securityServer) {
        this.securityServer = securityServer;
    }


    public SecurityServer getSecurityServer() {
        return securityServer;
    }


    public void setDeterminePinPosition(final boolean determinePin) {
        determinePinPosition = determinePin;
    }


    public boolean getDeterminePinPosition() {
        return determinePinPosition;
    }


    public void setEnableMac(final boolean enableMac) {
        this.enableMac = enableMac;
    }


    public boolean getEnableMac() {
        return enableMac;
    }


    /**
     * Returns true on the first listed field the message has. It returns false for a null list, an
     * empty list, or when none of the fields is present.
     */
    private boolean hasEncryptedField(final ISO8583Message isoMessage) {
        if (sensitiveFields == null) {
            return false;
        }

        for (final int i : sensitiveFields) {
            if (isoMessage.hasField(i)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Encryption needs both the encryptOutgoing setting and at least one sensitive field in the
     * message.
     */
    private boolean shouldEncryptOutgoing(final ISO8583Message message) {
        return encryptOutgoing && hasEncryptedField(message);
    }


    /**
     * String.matches needs the whole MTI value to match, so a pattern such as 02.0 selects 0200
     * and 0220 but not 0100.
     */
    private boolean shouldHandleMac(final ISO8583Message message) {
        return ((messageTypesToMacRegexp != null) && message.getMti().getValue().matches(messageTypesToMacRegexp));
    }


    /**
     * Field 128 is used when the message can carry it and has it; otherwise field 64 is used.
     * Arrays.copyOf keeps the first 4 bytes, so an 8-byte field yields only its leading 4, and a
     * shorter value is padded with zero bytes. Returns null if the chosen field has no value.
     */
    private byte[] getMac(final ISO8583Message message) {
        final byte[] mac = ((message.getMaxFieldNumber() > 64) && message.hasField(128)) ? (byte[]) message
                .getValue(128) : (byte[]) message.getValue(64);
        return (mac != null) ? Arrays.copyOf(mac, 4) : null;
    }


    /**
     * Uses the same field choice as getMac: field 128 counts only when the maximum field number
     * exceeds 64.
     */
    private boolean hasMac(final ISO8583Message message) {
        return ((message.getMaxFieldNumber() > 64) && message.hasField(128)) || message.hasField(64);
    }


    /**
     * Walks the exception and then each cause in turn, so an invalid-PIN-block error wrapped in
     * other exceptions is still found.
     */
    private boolean checkForInvalidPinBlock(final Throwable t) {
        if (invalidPinBlock.isSatisfiedBy(t)) {
            return true;
        }

        Throwable cause = t.getCause();

        while (cause != null) {
            if (invalidPinBlock.isSatisfiedBy(cause)) {
                return true;
            }

            cause = cause.getCause();
        }

        return false;
    }


    /**
     * Returns, for each requested field, the byte position where it starts in the packed message,
     * or -1 if the field is absent. It works on a clone, so the caller's message is not changed.
     * Fields are removed from the highest number down; right after a requested field is removed,
     * the packed copy holds only the fields before it, so its length is that field's offset.
     */
    public Map<Integer, Integer> findFieldOffsets(final ISO8583Message message, final List<Integer> fieldNumbers)
            throws ISO8583Exception {
        final ISO8583Message copy = (ISO8583Message) message.cloneMessage();
        final HashSet<Integer> requested = new HashSet<Integer>(fieldNumbers);
        final Map<Integer, Integer> offsets = new HashMap<Integer, Integer>();

        for (final Integer field : fieldNumbers) {
            offsets.put(field, -1);
        }

        final List<Integer> fieldsInMessage = new ArrayList<Integer>(message.getFieldNumbers());
        // Descending order is what makes each removal leave only lower-numbered fields in the
        // copy.
        Collections.sort(fieldsInMessage, Collections.reverseOrder());

        for (final Integer field : fieldsInMessage) {
            // Fields 0 and 1 are never removed, so the packed copy keeps them. Any requested field
            // still unfound when the loop reaches this point is absent and keeps -1.
            if (field.intValue() < 2) {
                break;
            }

            copy.unsetValue(field);

            if (requested.contains(field)) {
                int offset = copy.pack().length;

                // For example, a stripped copy that packs to 40 bytes, with a binary field 1,
                // gives an offset of 48.
                if ((field.intValue() < 64) && (message.getMaxFieldNumber() > 64)) {
                    // The original message has a secondary bitmap (8 bytes
                    // binary, 16 hex chars otherwise) which the stripped copy
                    // no longer has.

                    offset += message.isBinary(1) ? 8 : 16;
                }

                offsets.put(field, offset);
                requested.remove(field);

                // Stops once every requested field is found; a field listed twice in fieldNumbers
                // is counted once through the set.
                if (requested.size() == 0) {
                    break;
                }
            }
        }

        return offsets;
    }


    /**
     * Handles mac and decryption of an incoming message.
     * 
     * @param isoMessage
     *            The incoming message.
     * @throws ISO8583SecurityException
     * @throws ISO8583NotEncryptedException
     */
    @Override
    public ISO8583Message handleIncomingMessage(final ISO8583Message isoMessage) throws Exception {
        // Sensitive fields that arrive as plain fields cause the message to be refused unless
        // unencrypted incoming messages are allowed.
        if (!allowUnencryptedIncoming && hasEncryptedField(isoMessage)) {
            throw new ISO8583NotEncryptedException(
                    "unencrypted incoming messages are not allowed for this security setup");
        }

        // An encField of 0 or less disables decryption.
        final boolean willDecrypt = (encField > 0) && isoMessage.hasField(encField);
        final boolean macRequired = enableMac && shouldHandleMac(isoMessage);
        // A MAC is checked only when the message type needs one and field 64 or 128 is present; a
        // type that needs a MAC but lacks one is handled just below.
        final boolean willVerifyMac = macRequired && hasMac(isoMessage);
        SecurityServer.Data securityServerData = null;

        if (macRequired && !willVerifyMac) {
            if (!dummySecurity) {
                throw new ISO8583SecurityException("missing MAC on message");
            }
            logger.error("missing MAC on message (allowed by test-configuration - should never be enabled in production)");
        }

        // The MAC is checked against the message as received, before decryption replaces the
        // encrypted field.
        if (willVerifyMac) {
            logger.debug("verifying MAC...");

            if (macStrategy == null) {
                throw new ISO8583SecurityException("no MAC strategy configured");
            }

            final byte[] macBase = macStrategy.createMacBase(isoMessage);
            final byte[] mac = getMac(isoMessage);
            // The key is built for each message from the stored name and the strategy's algorithm.
            final HISOKey macKey = new HISOKey(macKeyName, macStrategy.getHisoMacKeyAlgorithm());

            // A wrong MAC raises its own exception type, separate from other security-server
            // errors.
            try {
                securityServer.verifyMac(macKey, macBase, mac, macStrategy.getMacDigestAlgorithm());
            } catch (final WrongMacException e) {
                if (!dummySecurity) {
                    throw new ISO8583MACException("wrong MAC on message", e);
                }
                logger.error("incorrect MAC (allowed by test-configuration - should never be enabled in production)");
            } catch (final SecurityServerException e) {
                if (!dummySecurity) {
                    throw new ISO8583SecurityException("security error on message while verifying MAC", e);
                }
                logger.error("security error on message while verifying MAC (allowed by test-configuration - should never be enabled in production)");
            }
        }

        if (willDecrypt) {
            logger.debug("decrypting...");

            try {
                // The decrypted bytes replace the encrypted field, and the strategy then fills the
                // message from them. Under dummySecurity, a failure leaves the field as received.
                securityServerData = securityServer.decrypt(encKey, (byte[]) isoMessage.getValue(encField));

                isoMessage.setValue(encField, securityServerData.data);
                encryptionStrategy.populateMessage(isoMessage, encField);

                // Server warnings are logged as errors without stopping processing.
                if (securityServerData.warning != null) {
                    logger.error(securityServerData.warning);
                }
            } catch (final SecurityServerException e) {
                if (!dummySecurity) {
                    throw new ISO8583SecurityException("security error on message while decrypting", e);
                }
                logger.error("security error on message while decrypting (allowed by test-configuration - should never be enabled in production)");
            }
        }

        return isoMessage;
    }


    /**
     * Handles encryption and MAC creation of an outgoing message.
     * 
     * @param isoMessage
     *            The outgoing message.
     * @throws ISO8583SecurityException
     */
    @Override
    public ISO8583Message handleOutgoingMessage(final ISO8583Message isoMessage, final byte[] ksn, final byte[] pinBlock)
            throws Exception {
        // A PIN block is switched only if the caller supplies one and pinField is above 1.
        final boolean willPinZoneSwitch = (pinField > 1) && (pinBlock != null);

        // Set the client-supplied PIN Block before any further processing

        if (willPinZoneSwitch) {
            // Placed first so the early exit, the account lookup, the MAC base and the offsets all
            // see the supplied block.
            isoMessage.setValue(pinField, pinBlock);
        }

        final boolean willMac = enableMac && shouldHandleMac(isoMessage);
        final boolean willEncrypt = shouldEncryptOutgoing(isoMessage);

        // With no MAC, no encryption and no PIN block, the message is returned unchanged without
        // contacting the security server.
        if (!(willMac || willEncrypt || willPinZoneSwitch)) {
            return isoMessage;
        }

        // Extract account number from ISO8583 Message

        String pan12 = null;

        // The account string is read whenever the PIN field is present, whether the block was
        // supplied here or was already in the message; a missing strategy is then an error.
        if (isoMessage.hasField(pinField)) {
            if (pan12Strategy == null) {
                throw new ISO8583SecurityException("no Pan12 strategy configured");
            }

            pan12 = pan12Strategy.getPan12(isoMessage);
        }

        // Ensure we have encrypted sensitive fields

        if (willEncrypt) {
            // Prepared before the MAC base is built and the offsets are measured, so both see the
            // prepared field.
            encryptionStrategy.prepareMessage(isoMessage, encField, sensitiveFields);
        }

        // Ensure we have valid settings for MAC

        if (willMac && (macStrategy == null)) {
            throw new ISO8583SecurityException("no Mac Strategy configured");
        }

        // Each key or MAC input is null when its step does not run; the client key exists only
        // when a KSN is given.
        final byte[] macBase = willMac ? macStrategy.createMacBase(isoMessage) : null;
        final ClientKey clientKey = ksn != null ? new ClientKey(ksn) : null;
        final HISOKey macKey = willMac ? new HISOKey(macKeyName, macStrategy.getHisoMacKeyAlgorithm()) : null;

        // Both offsets come from one pass over a clone; -1 marks a field that is absent.
        final Map<Integer, Integer> offsets = findFieldOffsets(isoMessage, Arrays.asList(pinField, encField));
        int pinPosition = offsets.get(pinField);
        final int encPosition = offsets.get(encField);

        if (!determinePinPosition) {
            pinPosition = -1;
        }

        // In the case of a zone-switch, all processing happens in one
        // operation.

        SecurityServer.HostData hostData = null;

        // In this case, individual processing

        SecurityServer.ReEncryptedPin reEncryptedPin = null;
        SecurityServer.Data encryptedData = null;

        // Key names and offsets are assembled only when debug logging is on.
        if (logger.isDebugEnabled()) {
            final StringBuilder sb = new StringBuilder(90);

            sb.append("Keys:");

            sb.append(" clientKey=").append((clientKey == null) ? "null" : clientKey.getKeyName());
            sb.append(" macKey=").append((macKey == null) ? "null" : macKey.getKeyName());
            sb.append(" pinKey=").append((pinKey == null) ? "null" : pinKey.getKeyName());
            sb.append(" encKey=").append((encKey == null) ? "null" : encKey.getKeyName());

            logger.debug(sb.toString());

            if (pinPosition != -1) {
                logger.debug("PIN block at position: " + pinPosition);
            }

            if (encPosition != -1) {
                logger.debug("Encrypted data at position: " + encPosition);
            }

            // Shows only characters 0 to 2 and 9 to 11 of the account string, which must therefore
            // be at least 12 characters long.
            if ((pinField > 0) && (pan12 != null)) {
                logger.debug("PAN12 for PIN Block (masked): " + pan12.substring(0, 3) + "******"
                        + pan12.substring(9, 12));
            }
        }

        try {
            // Debug forms: PIN block and MAC base bytes appear as signed decimal lists, so bytes 1
            // and -2 give "[1, -2]"; the encrypted-field clear text appears only as its length;
            // the account string appears only as a mask.
            String pinBlockS = "[";
            String encFieldS = "[";
            String macBaseS = "[";
            // The account number is never logged in clear
            final String pan12S = (pan12 == null) ? "null" : "******";

            if (pinBlock == null) {
                pinBlockS = "null";
            } else if (pinBlock.length == 0) {
                pinBlockS = "[empty]";
            } else {
                for (int i = 0; i < pinBlock.length; i++) {
                    pinBlockS += pinBlock[i] + ((i == (pinBlock.length - 1)) ? "" : ", ");
                }

                pinBlockS += "]";
            }

            // Read after prepareMessage, so when willEncrypt holds it is the prepared clear text.
            final byte[] encClearText = (byte[]) isoMessage.getValue(encField);

            if (encClearText == null) {
                encFieldS = "null";
            } else if (encClearText.length == 0) {
                encFieldS = "[empty]";
            } else {
                // Only the length of the sensitive clear text is logged
                encFieldS += encClearText.length + " bytes]";
            }

            if (macBase == null) {
                macBaseS = "null";
            } else if (macBase.length == 0) {
                macBaseS = "[empty]";
            } else {
                for (int i = 0; i < macBase.length; i++) {
                    macBaseS += macBase[i] + ((i == (macBase.length - 1)) ? "" : ", ");
                }

                macBaseS += "]";
            }

            // When a MAC is needed, one combined call handles the MAC, PIN and encryption and also
            // receives both offsets; otherwise separate PIN and encryption calls are made.
            if (willMac) {
                logger.debug("Call: zoneSwitchEncrypt(" + ((clientKey == null) ? "null" : clientKey.getKeyName())
                        + ", null, null, " + macKey.getKeyName() + ", " + macBaseS + ", "
                        + ((macStrategy == null) ? "null" : macStrategy.getMacDigestAlgorithm()) + ", "
                        + ((pinKey == null) ? "null" : pinKey.getKeyName()) + ", " + pan12S + ", " + pinBlockS + ", "
                        + pinPosition + ", " + (binaryPin ? "true, " : "false, ")
                        + ((encKey == null) ? "null" : encKey.getKeyName()) + ", " + encFieldS + ", " + encPosition
                        + ")");

                hostData = securityServer.zoneSwitchEncrypt(clientKey, null, null, macKey, macBase,
                        macStrategy == null ? null : macStrategy.getMacDigestAlgorithm(), pinKey, pan12, pinBlock,
                        pinPosition, binaryPin, encKey, encClearText, encPosition);
            } else {
                if (willPinZoneSwitch) {
                    logger.debug("Call: zoneSwitchPin(" + ((clientKey == null) ? "null" : clientKey.getKeyName())
                            + ", " + ((pinKey == null) ? "null" : pinKey.getKeyName()) + ", " + pan12S + ", "
                            + pinBlockS + ")");

                    reEncryptedPin = securityServer.zoneSwitchPin(clientKey, pinKey, pan12, pinBlock);
                }

                if (encClearText != null) {
                    logger.debug("Call: encrypt(" + ((encKey == null) ? "null" : encKey.getKeyName()) + ", " + encFieldS
                            + ")");

                    encryptedData = securityServer.encrypt(encKey, encClearText);
                }
            }
        } catch (final MacGenerateException e) {
            // MAC creation failures get their own message, ahead of the general security-server
            // handler.
            logger.error(e.toString());
            throw new ISO8583SecurityException("error creating Mac", e);
        } catch (final SecurityServerException secex) {
            // Invalid-PIN-block failures are logged as warnings and other failures as errors; both
            // are rethrown as security exceptions.
            if (checkForInvalidPinBlock(secex)) {
                logger.warn(secex.toString());
            } else {
                logger.error(secex.toString());
            }

            throw new ISO8583SecurityException("error switching zone", secex);
        } catch (final RuntimeException e) {
            // Runtime exceptions from the server calls are reported as lost contact with the
            // security server.
            logger.error(e.toString());
            throw new ISO8583SecurityException("no contact with security server", e);
        }

        // The re-encrypted PIN comes from whichever call path ran; if neither produced a result,
        // the field keeps the supplied block.
        if (willPinZoneSwitch) {
            if (reEncryptedPin != null) {
                isoMessage.setValue(pinField, reEncryptedPin.pin);
            } else if (hostData != null) {
                isoMessage.setValue(pinField, hostData.reEncryptedPin);
            }
        }

        // The encrypted data likewise comes from the separate call or from the combined call's
        // result.
        if (willEncrypt) {
            if (encryptedData != null) {
                isoMessage.setValue(encField, encryptedData.data);
            } else if (hostData != null) {
                isoMessage.setValue(encField, hostData.encryptedData);
            }
        }

        // The MAC goes in field 64 when the message has no fields above 64, otherwise in field
        // 128. hostData is set here because willMac always takes the combined call. For example,
        // with macFieldLength 8 and a 4-byte MAC, the field gets the 4 MAC bytes followed by 4
        // zero bytes.
        if (willMac) {
            isoMessage.setValue((isoMessage.getMaxFieldNumber() <= 64) ? 64 : 128,
                    (macFieldLength > 4) ? Arrays.copyOf(hostData.mac, macFieldLength) : hostData.mac);
        }

        // Warnings from whichever results exist are logged only after the message has been
        // updated.
        if ((hostData != null) && (hostData.warning != null)) {
            logger.error(hostData.warning);
        }

        if ((reEncryptedPin != null) && (reEncryptedPin.warning != null)) {
            logger.error(reEncryptedPin.warning);
        }

        if ((encryptedData != null) && (encryptedData.warning != null)) {
            logger.error(encryptedData.warning);
        }

        return isoMessage;
    }
}
