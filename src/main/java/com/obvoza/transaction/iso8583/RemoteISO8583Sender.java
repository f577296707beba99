/*
 * Sends packed ISO8583 requests through a SocketCommunicator and blocks the calling thread until a
 * matching response arrives or the timeout passes. send writes the request and then polls a shared
 * map of parsed responses under responseLock. handleReadData, the communicator's read callback,
 * parses incoming bytes, stores them in that map and wakes waiting senders. Requests and responses
 * meet on a key built from the response MTI plus an id. The id is made from the values of fields
 * chosen by regular expressions matched against the MTI. The communicator, identifier fields,
 * message factory and a positive timeout must be set before afterPropertiesSet, which checks them.
 */
package com.obvoza.transaction.iso8583;

import com.obvoza.transaction.util.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.pospay.communication.ReadHandler;
import no.pospay.communication.SocketCommunicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Sends ISO8583-messages to a remote peer and waits for the response.
 * This implementation provides:
 * <ul>
 *  <li>Mapping of request/response-messages based on MTI + id-fields</li>
 *  <li>Timeout when waiting for response</li>
 * </ul>
 */
@ManagedResource(objectName = "no.pospay:type=RemoteISO8583Sender",
description = "Send ISO8583 messages to a remote peer")
public class RemoteISO8583Sender implements ISO8583Sender, ReadHandler, InitializingBean {
	private SocketCommunicator communicator;
    /**
     * Keys are compiled from the configured regular expressions and matched against the full
     * four-digit MTI. Values list the fields whose values make up the id.
     */
    private Map<Pattern, List<Integer>> identifierFields;
    private ISO8583MessageFactory messageFactory;
    /**
     * Milliseconds send waits for a response. afterPropertiesSet requires a value of at least 1.
     */
    private long timeout;
    
	/**
	 * Configure comm with required properties.
	 * @param comm configured comm
	 */
	public void setCommunicator(SocketCommunicator comm) {
		this.communicator = comm;
	}
	
	/**
	 * Set fields for mapping response to request.
	 * @param fields mapping MTI-patterns to lists of fields
	 */
    public void setIdentifierFields(Map<String, List<Integer>> fields) {
        // A null map clears the mapping, which afterPropertiesSet then rejects. An invalid
        // expression fails here with PatternSyntaxException from Pattern.compile.
        identifierFields = null;
        if(fields != null) {
            identifierFields = new HashMap<Pattern, List<Integer>>();
            for(Entry<String, List<Integer>> entry : fields.entrySet()) {
                identifierFields.put(Pattern.compile(entry.getKey()), entry.getValue());
            }
        }
    }
    
    public void setMessageFactory(ISO8583MessageFactory messageFactory){
    	this.messageFactory = messageFactory;
    }
    
    public ISO8583MessageFactory getMessageFactory() {
		return messageFactory;
	}
    
    @ManagedAttribute(description = "Set read timeout")
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    
    @ManagedAttribute(description = "Get read timeout")
    public long getTimeout() {
        return timeout;
    }

    /**
     * This implementation has no "max-capacity", simply returns false.
     */
    public boolean isBusy() {
        return false;
    }
    
	/**
	 * Throws a RuntimeException on the first missing or invalid setting, in the order checked.
	 */
	public void afterPropertiesSet() {
		if(null == this.communicator) {
			throw new RuntimeException("communicator not configured");
		}
        if(null == this.identifierFields || this.identifierFields.isEmpty()) {
            throw new RuntimeException("identifierFields not configured");
        }
        if(null == this.messageFactory) {
        	throw new RuntimeException("messageFactory not configured");
        }
        if(this.timeout < 1) {
            throw new RuntimeException("invalid timeout-limit:" + this.timeout);
        }
	}
	
	/**
	 * Protected hooks, so subclasses can change parsing and packing. By default they delegate to
	 * the message factory and to the message itself.
	 */
	protected ISO8583Message createISO8583Message(byte[] readData) throws ISO8583Exception {
		return messageFactory.create(readData);
	}
	
	protected byte[] packISO8583Message(ISO8583Message request) throws ISO8583Exception {
	    return request.pack();
	}

	@Override
	public ISO8583Message send(ISO8583Message request) throws ISO8583Exception {
	    // Packing and id building come first, so a bad request fails before anything is written.
	    byte[] sendData = packISO8583Message(request);
	    String messageId = getMessageId(request);
	    // The key uses the expected response MTI. For example, request 0200 with id "123_@_" waits
	    // for "0210123_@_", which handleReadData builds as the received MTI followed by its id.
	    String responseKey = request.getMti().getResponseMTI() + messageId;
	    // Local absolute deadline. It shadows the field of the same name, which stays the relative
	    // timeout.
	    long timeout = System.currentTimeMillis() + this.timeout;
	    
	    if(logger.isInfoEnabled()) {
	        logger.info("Sending message to host:"+System.getProperty("line.separator")+
	                    messageId + System.getProperty("line.separator") +
	                    request);
	    }
	    
		try {
			// The message id is passed as the communicator's key. A ConnectException is kept apart
			// as ISO8583ConnectException, and other IO failures become a plain ISO8583Exception.
			this.communicator.writeData(messageId, ByteBuffer.wrap(sendData));
		}
		catch(ConnectException e) {
			throw new ISO8583ConnectException(e.getMessage(), e);
		} catch(IOException ioe) {
		    throw new ISO8583Exception("unable to write request", ioe);
		}
		
		if(logger.isDebugEnabled()){
            logger.debug("Sent " + sendData.length + " bytes of data to <host address not accessible>");
            logger.debug("DUMP RAW: '"+StringUtils.toPrintableString(sendData)+"'");
            logger.debug("DUMP HEX: "+StringUtils.toHexString(sendData));
        }
        
        synchronized (responseLock) {
            try {
                // Each wait is capped at WAIT_TIMEOUT, so the deadline is rechecked even when no
                // notifyAll arrives. The matching response is removed from the map, so it is
                // handed out only once.
                while (System.currentTimeMillis() < timeout) {
                    Response response = responses.remove(responseKey);
                    if (null != response) {
                        return response.message;
                    }
                    responseLock.wait(WAIT_TIMEOUT);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        
        //remove old responses from map..
        removeExpiredResponses();
        
        // Before this throw, entries older than 30 seconds are purged from the map. That cleanup
        // runs only when a send times out, so unclaimed responses stay in the map until then.
        throw new ISO8583TimeoutException("no response received in "+this.timeout+"ms");
	}

    /**
     * Runs on the communicator's read path. Every exception is logged rather than propagated, so a
     * bad packet leaves the waiting sender to time out instead of failing.
     */
    public void handleReadData(Object key, ByteBuffer data) {
        ISO8583Message response = null;
        try {
            byte[] readData = null;
            int dataLength = data.limit();
            // The backing array is used directly only when it holds exactly the message bytes.
            // Otherwise, after rewind, the bytes from position 0 up to the limit are copied out.
            if(data.hasArray() && data.arrayOffset() == 0 && data.array().length == dataLength) {
                readData = data.array();
            }
            else {
                readData = new byte[dataLength];
                data.rewind();
                data.get(readData);
            }
            if(logger.isDebugEnabled()) {
                logger.debug("Received " + dataLength + " bytes of data from <host address not accessible>");
                logger.debug("DUMP RAW: '" + StringUtils.toPrintableString(readData) + "'");
                logger.debug("DUMP HEX: " + StringUtils.toHexString(readData));
            }
            response = createISO8583Message(readData);
            // A String key is used as the id as given. Any other key makes the id come from the
            // response's own configured fields.
            String id = (key instanceof String ? (String)key : getMessageId(response));
            if(logger.isInfoEnabled()) {
                logger.info("Received message from host:"+System.getProperty("line.separator")+
                            id + System.getProperty("line.separator") +
                            response);
            }

            synchronized (responseLock) {
                String respKey = response.getMti().getValue() + id;
                // A second response with the same key replaces the first, which is then lost to
                // any waiter.
                if (responses.containsKey(respKey)) {
                    logger.warn("response-message with duplicate key " + id
                            + " received, discarding older response");
                }

                responses.put(respKey, new Response(response));
                // notifyAll wakes every waiting sender, and each one rechecks the map only for its
                // own key.
                responseLock.notifyAll();
            }
        } catch(IllegalArgumentException e) {
            logger.error("response-message missing required identifier-fields: " + response, e);
        } catch (ISO8583Exception e) {
            logger.warn("unable to parse ISO8583-data for response-message", e);
        } catch(Exception e) {
        	logger.error("unable to handle response-data for message: " + response, e);
        }
    }
    
    /**
     * The method for getting associate id from the specified request or response
     * message.
     * This implementation uses a pattern-match on message MTI. If a match is found
     * the field-list is iterated and the field-value is added to a string.
     * @param message ISO8583 message to create id for
     * @return unique id as string
     * @throws IllegalArgumentException if message mti is unknown
     */
    protected String getMessageId(ISO8583Message message) throws IllegalArgumentException {
        // The first pattern, in the map's iteration order, that matches the whole MTI wins.
        // HashMap defines no order, so with overlapping patterns the chosen field list is not
        // predictable.
        String messageMti = message.getMti().getValue();
        List<Integer> fields = null;
        for(Entry<Pattern, List<Integer>> field : identifierFields.entrySet()) {
            Matcher m = field.getKey().matcher(messageMti);
            if(m.matches()) {
                fields = field.getValue();
                break;
            }
        }
        if(null == fields) {
            throw new IllegalArgumentException("unknown MTI, " + message.getMti());
        }
        StringBuilder id = new StringBuilder(50);
        
        // Each value is trimmed and followed by "_@_". For example, fields [11, 41] with values
        // "000123" and "TERM01 " give "000123_@_TERM01_@_". With useTimeForMissingIdField set, a
        // missing field contributes the current time in milliseconds instead of throwing.
        for(Integer f : fields) {
            if(!message.hasField(f)) {
            	if(!useTimeForMissingIdField){
            		throw new IllegalArgumentException("missing required id-field: "+f);
            	}else{
            		id.append(System.currentTimeMillis());
            	}
            }else{
            	id.append(message.getValue(f).toString().trim());
            }
            id.append("_@_");
        }
        return id.toString();
    }
    
    /**
     * Removes all responses whose expire time (30 sec after receipt) has passed. This
     * method is not really efficient but should normally only remove one message
     * per invocation...
     */
    private void removeExpiredResponses() {
        // Removing an entry inside the for-each would invalidate the iterator, so each pass
        // removes at most one entry, breaks and rescans. The lock is released between passes.
        // Removing k of n entries costs about k times n checks.
        int numRemoved = 0;
        boolean removed;
        do {
            removed = false;
            synchronized (responseLock) {
                for(Entry<String, Response> resp : responses.entrySet()) {
                    if(resp.getValue().expireTime < System.currentTimeMillis()) {
                        responses.remove(resp.getKey());
                        removed = true;
                        numRemoved++;
                        break;
                    }
                }
            }
        } while(removed);
        logger.debug("removed " + numRemoved + " expired responses from the response-map");
    }

    /**
     * Shared between sender threads and the read callback. Every access to it is inside
     * synchronized (responseLock).
     */
    private final Map<String, Response> responses = new HashMap<String, Response>();
    private final Object responseLock = new Object();

    private static final class Response {
        public final ISO8583Message message;
        public final long expireTime;

        public Response(ISO8583Message m) {
            this.message = m;
            // Stamped at receipt, 30 seconds ahead. Only removeExpiredResponses reads it.
            this.expireTime = System.currentTimeMillis() + 30000;
        }
    }
    
    private static final Logger logger = LoggerFactory.getLogger(RemoteISO8583Sender.class);
    /**
     * Upper bound in milliseconds for a single wait inside send.
     */
    private static final long WAIT_TIMEOUT = 100L;
    /**
     * Off by default, so a missing id field throws IllegalArgumentException.
     */
    private boolean useTimeForMissingIdField = false;
    
    public void setUseTimeForMissingIdField(boolean useTimeForMissingIdField){
    	this.useTimeForMissingIdField = useTimeForMissingIdField;
    }
}
