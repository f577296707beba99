package com.obvoza.transaction.iso8583.correlation;

import com.obvoza.transaction.iso8583.ISO8583Exception;
import com.obvoza.transaction.iso8583.ISO8583Message;
import com.obvoza.transaction.iso8583.ISO8583MessageFactory;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class is used to create and compare identifiers based on ISO8583 message fields. The identifiers
 * are used to correlate/match input and output messages.
 */
public class MessageCorrelationChecker {
    /**
     * The map passed to setFieldMap is kept as given; messageIdFields holds the same entries
     * converted to int arrays.
     */
    private Map<String, List<Integer>> idFieldMap = null;
    /**
     * Keys are regular expressions that must match the whole MTI (String.matches). Lookup takes
     * the first match in HashMap order, so when patterns overlap, which field list wins is not
     * defined.
     */
    private Map<String, int[]> messageIdFields = null;

    private static final Logger logger = LoggerFactory.getLogger(MessageCorrelationChecker.class);
    private ISO8583MessageFactory messageFactory;
    private String separator = "-";

    public MessageCorrelationChecker(ISO8583MessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    /**
     * Never throws. Returns "" when no pattern matches, the list is empty, or anything fails,
     * including a null MTI.
     */
    public String createMessageId (final ISO8583Message msg) {
        try {
            logger.debug ("Finding correlation fields for " + msg.getMti().getValue());

            int[] fields = null;
            if (messageIdFields != null) {
                for (String regexp : messageIdFields.keySet()) {
                    if (msg.getMti().getValue().matches(regexp)) {
                        fields = messageIdFields.get (regexp);
                        break;
                    }
                }
            }
            if (fields == null || fields.length == 0) {
                logger.debug ("No correlation fields found for mti " + msg.getMti().getValue() + ". Returning empty string");
                return "";
            }

            if (logger.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder ("Generating message correlation id based on fields ");
                for (int f : fields) {
                    sb.append (f + " ");
                }
                logger.debug(sb.toString());
            }
            return createMessageId (msg, fields);

        } catch (Throwable t) {
            logger.warn ("Unexpected exception generating message-id for ISO8583Message - Using empty string", t);
            return "";
        }
    }

    /** Compares two id strings that were generated using this class. This method automatically determines
     * the fields to use for comparison based on the MTI of the provided ISO8583 message.
     *
     * @param msg the ISO8583 message from which the first id string was generated (we don't need that string,
     * we are going to generate it).
     *
     * @param originalId the original id string to compare with the copy of the string generated from msg.
     *
     * @exception SocketTimeoutException thrown if the generated and original id strings do not match.
     */
    public void compareIds (final ISO8583Message msg, final String originalId) throws SocketTimeoutException {
        // An empty original id means no fields were configured or generation failed, so there is
        // nothing to compare.
        if ("".equals (originalId)) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        // Needs setFieldMap to have been called with a non-null map; getIdFields reads
        // messageIdFields without a null check.
        int[] fields = getIdFields (msg.getMti().getValue());
        // A limit of -1 keeps trailing empty elements. With fields {11, 41} holding "000123" and
        // "T1", the id "000123-T1-" splits into ["000123", "T1", ""].
        String[] id1 = createMessageId(msg).split (separator, -1);
        String[] id2 = originalId.split (separator, -1);
        if (id1.length != id2.length) {
            // A mismatch is reported as SocketTimeoutException, the same type a read timeout
            // raises.
            throw new SocketTimeoutException ("Different number of elements in compare strings: " + createMessageId(msg) + " -vs- " + originalId +
                    "(" + id1.length + "," + id2.length + ".");
        }

        logger.debug ("Comparing " + createMessageId(msg) + " with " + originalId + ".");
        // Every differing field is collected first, so one exception lists all differences.
        for (int i = 0; i < fields.length; i++) {
            if (!id1[i].equals (id2[i])) {
                sb.append ("Message id element field " + fields[i] + " differs, msg1: " + id1[i] + ", msg2: " + id2[i] + ". ");
            }
        }   

        if (sb.length() > 0) {
            throw new SocketTimeoutException (sb.toString());
        }
    }


    protected String createMessageId (final ISO8583Message orgMsg, final int[] fields) {
        ISO8583Message msg = null;
        try {
            // The id is built after a pack and unpack round trip, so values are read as the
            // factory parses them. A message that cannot be packed raises
            // IllegalArgumentException, which the public overload turns into "".
            msg = messageFactory.create(orgMsg.pack());
        } catch (ISO8583Exception isoex) {
            throw new IllegalArgumentException ("Can not repack ISO8583Message " + orgMsg, isoex);
        }

        StringBuffer mid = new StringBuffer();
        // Each field is followed by the separator, and an absent field adds one more. So with
        // field 41 missing, the id above becomes "000123--" and the element count changes.
        for (int fieldNo : fields) {
            if (msg.hasField (fieldNo)) {
                mid.append (msg.getString (fieldNo));
            } else {
                mid.append (this.separator);
            }
            mid.append (this.separator);
        }
        return mid.toString();
    }

    /**
     * A null map clears the lookup. Each value is converted through its string form, so lists that
     * hold digit strings at runtime still work. Non-numeric text throws NumberFormatException.
     */
    public void setFieldMap (Map<String,List<Integer>> idFieldMap) {
        this.idFieldMap = idFieldMap;

        if (idFieldMap == null) {
            messageIdFields = null;
        } else {
            messageIdFields = new HashMap<String, int[]>();
            for (String key : idFieldMap.keySet()) {
                List<Integer> values = idFieldMap.get (key);
                int[] intValues = new int[values.size()];
                for (int i = 0; i < intValues.length; i++) {
                    intValues[i] = Integer.parseInt ("" + values.get (i));
                }
                messageIdFields.put (key, intValues);
            }
        }
    }

    /**
     * Returns null when no pattern matches the MTI.
     */
    protected int[] getIdFields (final String mti) {
        for (String regexp : messageIdFields.keySet()) {
            if (mti.matches (regexp)) {
                return messageIdFields.get (regexp);
            }
        }
        return null;
    }

    public void setMessageFactory(ISO8583MessageFactory messageFactory){
        this.messageFactory=messageFactory;
    }
}
