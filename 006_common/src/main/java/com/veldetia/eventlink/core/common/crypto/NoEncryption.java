/*
 * Fallback Encryption that AESUtil uses when its AESEncryption class cannot be loaded or created.
 * encrypt and decrypt return their input unchanged, isEncrypted and getPasswordField report false,
 * and getParameter returns an empty string. generateKey and loadProperties return null, so their
 * callers must handle null; the key-file, home and database methods do nothing.
 */
package com.veldetia.eventlink.core.common.crypto;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

public class NoEncryption implements Encryption {

    public SecretKeySpec generateKey() throws Exception {
        return null;
    }

    public void keyFile() {
    }

    public String encrypt(String plainText, String regenerateKey) {
        return plainText;
    }

    public String decrypt(String encryptedText) {
        return encryptedText;
    }

    public boolean isEncrypted() {
        return false;

    }

    public String getParameter(String component, String parameter) throws DBException {
        return "";
    }

    public void connectDB() throws Exception {

    }

    public void disconnectDB() throws Exception {
    }
    
    public Properties loadProperties() throws Exception {
        return null;
    }
    
    public boolean getPasswordField(String fieldName) {
        return false;
    }

    public void setEventLinkHome(String elHome) {
    }

}
