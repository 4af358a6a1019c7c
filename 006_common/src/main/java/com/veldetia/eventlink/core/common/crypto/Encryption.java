/*
 * Operations that AESUtil forwards to, with the implementation chosen at run time. They cover key
 * handling, string encryption and decryption, a check whether stored passwords are encrypted, and
 * reading parameters from the configuration database. Crypto brackets getParameter with connectDB
 * and disconnectDB.
 */
package com.veldetia.eventlink.core.common.crypto;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

public interface Encryption {
    
    public void setEventLinkHome(String elHome);
    
    public SecretKeySpec generateKey() throws Exception;
    
    public void keyFile();

    public String encrypt(String plainText, String regenerateKey);

    public String decrypt(String encryptedText);
    
    public boolean isEncrypted();
    
    public String getParameter(String component, String parameter) throws DBException;
    
    public void connectDB() throws Exception;
    
    public void disconnectDB() throws Exception;

    public Properties loadProperties() throws Exception;

    public boolean getPasswordField(String fieldName);
    

}
