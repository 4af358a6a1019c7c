package com.veldetia.eventlink.core.common.crypto;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

/**
 * Static front for the Encryption implementation chosen at first use.
 */
public class AESUtil {
        
    //operation 

    public static final String ENCRYPTION = "ENC";
    
    public static final String DECRYPTION = "DEC";
    
    public static final String CHECK_CRYPTO = "CHK";
    
    public static final String GET_CRYPTO = "GET";
    
    public static final String EVENTLINK = "eventlink";
    
    private Encryption encryption = new NoEncryption();
    
    // Uses AESEncryption when it is available, otherwise falls back to NoEncryption
    private AESUtil(){
        Class c;
        try {
            c = Class.forName("com.veldetia.eventlink.core.common.crypto.AESEncryption");
            encryption = (Encryption) c.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
        
    }
    
    private static AESUtil _instance;
    
    /**
     * Lazy creation is not synchronized, so concurrent first calls may each build an instance.
     */
    private static Encryption getInstance(){
        if(_instance==null){
            _instance = new AESUtil();
        }
        return _instance.getEncryption();
    }
    
    private Encryption getEncryption(){
        return encryption;
    }

     /*
     * Sets the Eventlink home path
     */ 
    
    public static void setEventLinkHome(String elHome) {
        getInstance().setEventLinkHome(elHome);
    }
        
   /**
     * returns the security key
     */
    
    public static SecretKeySpec generateKey() throws Exception {
        return getInstance().generateKey();
    }
    
    /*
    * Creates the keyfile
    */
    
    public static void keyFile(){
        getInstance().keyFile();
    }

    /**
     * Encrypt the input string. Encryption key regeneration is optional.
     */
    
    public static String encrypt(String plainText, String regenerateKey) {
       return getInstance().encrypt(plainText, regenerateKey);
    }

    /**
     * Decrypt the given string
     */
    
    public static String decrypt(String encryptedText) {
        return getInstance().decrypt(encryptedText);
    }
    
    
    /*
     * Check whether the db password is encrypted or not
     */
    
    public static boolean isEncrypted(){
        return getInstance().isEncrypted();
    }
    
    /*
     * This method returns the String parameter using componentname and parametername
     * attributes from the configuration database
     */
    
    public static String getParameter(String component, String parameter) throws DBException{
        return getInstance().getParameter(component, parameter);
    }
    
    /*
     * connectDB method connects to the configuration database
     */
    
    public static void connectDB() throws Exception{
         getInstance().connectDB();
    }
    
    /*
     * disconnectDB method closes the connection to the configuration database
     */
    
    public static void disconnectDB() throws Exception{
         getInstance().disconnectDB();
    }
    
    public static Properties loadProperties() throws Exception {
        return getInstance().loadProperties();
    }
    
    /*
     * this method return whether a field hold a password 
     */
    
    public static boolean getPasswordField(String fieldName){
        return getInstance().getPasswordField(fieldName);
    }
    
}
