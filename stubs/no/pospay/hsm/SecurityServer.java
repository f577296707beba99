/*
 * Stub: stands in for the maker's no.pospay.hsm library, which no registry serves.
 * The real SecurityServer drives an IBM 4764 host security module, a device; this
 * is a plain software stand-in on the JDK's crypto, so that the library's security
 * code runs. Each key is a triple-DES key derived from its name (a client key's
 * name is its KSN); it keeps no secrets and is no HSM.
 */
package no.pospay.hsm;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import no.pospay.hsm.ibm4764.ClientKey;
import no.pospay.hsm.ibm4764.HISOKey;

public class SecurityServer {

    public static class Data {
        public byte[] data;
        public String warning;
    }

    public static class HostData {
        public byte[] reEncryptedPin;
        public byte[] encryptedData;
        public byte[] mac;
        public String warning;
    }

    public static class ReEncryptedPin {
        public byte[] pin;
        public String warning;
    }

    public void verifyMac(HISOKey macKey, byte[] macBase, byte[] mac, String digestAlgorithm)
            throws SecurityServerException {
        byte[] expected = Arrays.copyOf(generateMac(macKey, macBase, digestAlgorithm), mac.length);
        if (!MessageDigest.isEqual(expected, mac)) {
            throw new WrongMacException("MAC verification failed with key " + macKey.getKeyName());
        }
    }

    public Data encrypt(HISOKey key, byte[] clearData) throws SecurityServerException {
        Data result = new Data();
        result.data = cipher(Cipher.ENCRYPT_MODE, key.getKeyName(), clearData);
        return result;
    }

    public Data decrypt(HISOKey key, byte[] encryptedData) throws SecurityServerException {
        Data result = new Data();
        result.data = cipher(Cipher.DECRYPT_MODE, key.getKeyName(), encryptedData);
        return result;
    }

    public ReEncryptedPin zoneSwitchPin(ClientKey clientKey, HISOKey pinKey, String pan12, byte[] pinBlock)
            throws SecurityServerException {
        ReEncryptedPin result = new ReEncryptedPin();
        byte[] clearPin = clientKey == null ? pinBlock : cipher(Cipher.DECRYPT_MODE, clientKey.getKeyName(), pinBlock);
        result.pin = cipher(Cipher.ENCRYPT_MODE, pinKey.getKeyName(), clearPin);
        return result;
    }

    /**
     * Switches the PIN, encrypts the data and makes the MAC in one call; a null key
     * or null data leaves that part null.
     */
    public HostData zoneSwitchEncrypt(ClientKey clientKey, HISOKey clientPinKey, HISOKey clientMacKey,
            HISOKey macKey, byte[] macBase, String digestAlgorithm, HISOKey pinKey, String pan12,
            byte[] pinBlock, int pinPosition, boolean binaryPin, HISOKey encKey, byte[] clearData,
            int encPosition) throws SecurityServerException {
        HostData result = new HostData();
        if (pinKey != null && pinBlock != null) {
            result.reEncryptedPin = zoneSwitchPin(clientKey, pinKey, pan12, pinBlock).pin;
        }
        if (encKey != null && clearData != null) {
            result.encryptedData = encrypt(encKey, clearData).data;
        }
        if (macKey != null && macBase != null) {
            result.mac = generateMac(macKey, macBase, digestAlgorithm);
        }
        return result;
    }

    /**
     * DESede CBC MAC with a zero IV over the zero-padded base (or its digest): the
     * first four bytes of the last block.
     */
    private byte[] generateMac(HISOKey macKey, byte[] macBase, String digestAlgorithm) throws MacGenerateException {
        try {
            byte[] base = digestAlgorithm == null ? macBase : MessageDigest.getInstance(digestAlgorithm).digest(macBase);
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(macKey.getKeyName()), new IvParameterSpec(new byte[8]));
            byte[] blocks = cipher.doFinal(Arrays.copyOf(base, (base.length + 7) / 8 * 8));
            return Arrays.copyOfRange(blocks, blocks.length - 8, blocks.length - 4);
        } catch (GeneralSecurityException e) {
            throw new MacGenerateException("failed to generate MAC with key " + macKey.getKeyName(), e);
        }
    }

    private byte[] cipher(int mode, String keyName, byte[] data) throws SecurityServerException {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, key(keyName));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SecurityServerException("crypto operation failed with key " + keyName, e);
        }
    }

    private SecretKeySpec key(String keyName) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyName.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 24), "DESede");
    }
}
