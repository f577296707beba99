/*
 * Models the four-digit ISO8583 message type indicator as a version digit plus three enum parts:
 * class, function and origin. An MTI is built either by parsing a four-character string or from
 * its parts. Both constructors end in validate, so every instance has a one-digit version and
 * non-null parts. Accessors and predicates classify the message. getValue renders the digits back
 * to text, and toString, equals and hashCode build on it. getResponseMTI derives the MTI a reply
 * to a request or advice should carry.
 */
package com.obvoza.transaction.iso8583;

/**
 * MTI contains all fields of an ISO8583
 * message type indicator and provides information
 * based on these.
 */
public class MTI {
    
    /**
     * Allowed values for the first MTI digit. validate accepts only these three, so a leading
     * digit from 2 to 8 is rejected.
     */
    public static final int VERSION_1987 = 0;
    public static final int VERSION_1993 = 1;
    public static final int HISO_ERROR_RESPONSE = 9;
    
    /**
     * Second MTI digit. toString prints the bare digit, so getValue can append the constant
     * directly. valueOf(int) maps a digit back and throws IllegalArgumentException for anything
     * outside 1 to 9, including 0.
     */
    public static enum MessageClass {
        AUTHORIZATION          (1),
        FINANCIAL              (2),
        FILE_ACTIONS           (3),
        REVERSAL               (4),
        RECONCILIATION         (5),
        ADMINISTRATIVE         (6),
        FEE_COLLECTION         (7),
        NETWORK_MANAGEMENT     (8),
        RESERVED               (9);
        
        private int value;
        private MessageClass(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static MessageClass valueOf(int value) {
            switch(value) {
                case  1: return AUTHORIZATION;
                case  2: return FINANCIAL;
                case  3: return FILE_ACTIONS;
                case  4: return REVERSAL;
                case  5: return RECONCILIATION;
                case  6: return ADMINISTRATIVE;
                case  7: return FEE_COLLECTION;
                case  8: return NETWORK_MANAGEMENT;
                case  9: return RESERVED;
                default: throw new IllegalArgumentException("Invalid message class: "+value);
            }
        }
        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }
    
    /**
     * Third MTI digit. The digits 5, 6 and 7 have no constant, so valueOf rejects them as it does
     * any other unlisted value.
     */
    public static enum MessageFunction {
        REQUEST              (0),
        REQUEST_RESPONSE     (1),
        ADVICE               (2),
        ADVICE_RESPONSE      (3),
        NOTIFICATION         (4),
        RESPONSE_ACKNOWLEDGEMENT (8),
        NEGATIVE_ACKNOWLEDGEMENT (9);
        
        private int value;
        private MessageFunction(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static MessageFunction valueOf(int value) {
            switch(value) {
                case 0: return REQUEST;
                case 1: return REQUEST_RESPONSE;
                case 2: return ADVICE;
                case 3: return ADVICE_RESPONSE;
                case 4: return NOTIFICATION;
                case 8: return RESPONSE_ACKNOWLEDGEMENT;
                case 9: return NEGATIVE_ACKNOWLEDGEMENT;
                default: throw new IllegalArgumentException("Invalid message function: "+value);
            }
        }
        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }
    
    /**
     * Fourth MTI digit, values 0 to 5. Each _REPEAT constant is one above its base origin, and
     * getResponseMTI folds it back to that base.
     */
    public static enum MessageOrigin {
        ACQUIRER        (0),
        ACQUIRER_REPEAT (1),
        ISSUER          (2),
        ISSUER_REPEAT   (3),
        OTHER           (4),
        OTHER_REPEAT    (5);
        
        private int value;
        private MessageOrigin(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        public static MessageOrigin valueOf(int value) {
            switch(value) {
                case 0: return ACQUIRER;
                case 1: return ACQUIRER_REPEAT;
                case 2: return ISSUER;
                case 3: return ISSUER_REPEAT;
                case 4: return OTHER;
                case 5: return OTHER_REPEAT;
                default: throw new IllegalArgumentException("Invalid message origin: "+value);
            }
        }
        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }
    
    /**
     * Set only by the constructors and checked by validate, so every instance has a version of 0,
     * 1 or 9 and three non-null parts.
     */
    private int iso8583Version;
    private MessageClass messageClass;
    private MessageFunction messageFunction;
    private MessageOrigin messageOrigin;
    
    /**
     * Parses each of the four characters as one decimal digit, e.g. "0200" gives version 0,
     * FINANCIAL, REQUEST, ACQUIRER. A null indicator fails on length() before the try block and so
     * surfaces as NullPointerException. Any other failure, such as a non-digit or an out-of-range
     * digit, is rethrown as IllegalArgumentException with the original as cause.
     */
    public MTI(String indicator) {
        if(indicator.length() != 4 ){
            throw new IllegalArgumentException("Invalid MTI: \""+indicator+"\"");
        }
        try {
            this.iso8583Version = Integer.parseInt(indicator.substring(0, 1));
            this.messageClass = MessageClass.valueOf(Integer.parseInt(indicator.substring(1, 2)));
            this.messageFunction = MessageFunction.valueOf(Integer.parseInt(indicator.substring(2, 3)));
            this.messageOrigin = MessageOrigin.valueOf(Integer.parseInt(indicator.substring(3, 4)));
            
            validate();
        }
        catch(Exception e) {
            throw new IllegalArgumentException("Invalid MTI: \""+indicator+"\"", e);
        }
    }
    /**
     * Runs the same checks as the parsing constructor, but exceptions from validate reach the
     * caller unwrapped.
     */
    public MTI(int iso8583Version, MessageClass messageClass, MessageFunction messageFunction, MessageOrigin messageOrigin) {
        this.iso8583Version = iso8583Version;
        this.messageClass = messageClass;
        this.messageFunction = messageFunction;
        this.messageOrigin = messageOrigin;
        
        validate();
    }
    
    /**
     * The version must be 0, 1 or 9, so getValue always renders it as one digit. Null parts are
     * rejected here because getValue, hashCode and the switch-based predicates dereference them.
     */
    private void validate() {
        switch(iso8583Version) {
            case VERSION_1987: /* fall through */
            case VERSION_1993: /* fall through */
            case HISO_ERROR_RESPONSE:
                //OK
                break;
            default:
                throw new IllegalArgumentException("Invalid ISO8583 version for MTI: "+iso8583Version);
        }
        if(messageClass == null) {
            throw new IllegalArgumentException("MTI requires messageClass to be non-null");
        }
        if(messageFunction == null) {
            throw new IllegalArgumentException("MTI requires messageFunction to be non-null");
        }
        if(messageOrigin == null) {
            throw new IllegalArgumentException("MTI requires messageOrigin to be non-null");
        }
    }
    
    public int getIso8583Version() {
        return iso8583Version;
    }
    public MessageClass getMessageClass() {
        return messageClass;
    }
    public MessageFunction getMessageFunction() {
        return messageFunction;
    }
    public MessageOrigin getMessageOrigin() {
        return messageOrigin;
    }

    /**
     * Each class predicate compares against one constant. FILE_ACTIONS, FEE_COLLECTION and
     * RESERVED have no predicate of their own.
     */
    public boolean isAuthorization() {
        return messageClass == MessageClass.AUTHORIZATION;
    }
    
    public boolean isFinancial() {
        return messageClass == MessageClass.FINANCIAL;
    }
    
    public boolean isReversal() {
        return messageClass == MessageClass.REVERSAL;
    }
    
    public boolean isReconciliation() {
        return messageClass == MessageClass.RECONCILIATION;
    }
    
    public boolean isNetworkManagement() {
        return messageClass == MessageClass.NETWORK_MANAGEMENT;
    }
    
    public boolean isAdministrative() {
        return messageClass == MessageClass.ADMINISTRATIVE;
    }
    
    /**
     * True only for the three odd-valued origins 1, 3 and 5.
     */
    public boolean isRepeat(){
    	switch(this.messageOrigin){
    	case ACQUIRER_REPEAT:
    	case ISSUER_REPEAT:
    	case OTHER_REPEAT:
    		return true;
    		default:
    			return false;
    	}
    }
    
    /**
     * ADVICE counts as a request, so isRequest and isAdvice are both true for it. NOTIFICATION and
     * the two acknowledgement functions are neither request nor response.
     */
    public boolean isRequest() {
        switch(messageFunction) {
            case REQUEST:
            case ADVICE:
                return true;
            default:
                return false;
        }
    }
    
    public boolean isResponse() {
        switch(messageFunction) {
            case REQUEST_RESPONSE:
            case ADVICE_RESPONSE:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Covers both ADVICE and ADVICE_RESPONSE, so it overlaps with isRequest and with isResponse.
     */
    public boolean isAdvice() {
        switch(messageFunction) {
            case ADVICE:
            case ADVICE_RESPONSE:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Concatenates the four digits. Each enum's toString yields its digit and validate keeps the
     * version to one digit, so the result is always four characters, e.g. "1420".
     */
    public String getValue() {
        return new StringBuilder(4).append(iso8583Version)
                                   .append(messageClass)
                                   .append(messageFunction)
                                   .append(messageOrigin)
                                   .toString();
    }
    
    /**
     * A response MTI is returned unchanged. Otherwise REQUEST maps to REQUEST_RESPONSE and ADVICE
     * to ADVICE_RESPONSE, any other function throws IllegalStateException, and the repeat flag is
     * dropped from the origin. For example, "0201" becomes "0210" and "1421" becomes "1430".
     */
    public MTI getResponseMTI() {
        if(isResponse()) {
            //already OK
            return this;
        }
        MessageFunction responseMessageFunction;
        switch(messageFunction) {
            case REQUEST:
                responseMessageFunction = MessageFunction.REQUEST_RESPONSE;
                break;
            case ADVICE:
                responseMessageFunction = MessageFunction.ADVICE_RESPONSE;
                break;
            default:
                throw new IllegalStateException("Unknown message function " + messageFunction);
        }
        MessageOrigin responseMessageOrigin;
        switch(messageOrigin) {
            case ACQUIRER_REPEAT:
            case ACQUIRER:
                responseMessageOrigin = MessageOrigin.ACQUIRER;
                break;
            case ISSUER_REPEAT:
            case ISSUER:
                responseMessageOrigin = MessageOrigin.ISSUER;
                break;
            case OTHER_REPEAT:
            case OTHER:
                responseMessageOrigin = MessageOrigin.OTHER;
                break;
            default:
                throw new IllegalStateException("Unknown message Origin " + messageOrigin);

        }
        // Built through the public constructor, so validate runs again on the new instance.
        return new MTI(iso8583Version, messageClass, responseMessageFunction, responseMessageOrigin);
    }
    
    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Compares the rendered four-digit strings. A null or non-MTI argument fails the instanceof
     * test and returns false.
     */
    @Override
    public boolean equals(Object other) {
        if(!(other instanceof MTI)) {
            return false;
        }
        return ((MTI) other).getValue().equals(getValue());
    }
    /**
     * Packs the four digits into separate bytes, e.g. "0200" gives 2<<16 = 131072. Every part is
     * below 256, so equal strings always give equal hashes, as equals requires.
     */
    @Override
    public int hashCode() {
        return (iso8583Version << 24) +
               (messageClass.getValue() << 16) +
               (messageFunction.getValue() << 8) +
               messageOrigin.getValue();
    }
    
    
}
