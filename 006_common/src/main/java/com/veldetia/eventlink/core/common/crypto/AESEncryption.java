package com.veldetia.eventlink.core.common.crypto;

import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;
import com.veldetia.eventlink.core.common.dblib.DB;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption, loaded by AESUtil. The key is kept Base64 encoded in the key file eventlink.txt
 * of $EVENTLINK_HOME/internal/manager/config; an encrypted text is "{AES}" followed by the Base64
 * of a random IV and the AES/CBC ciphertext. The configuration database is the one that
 * nodemanager.properties in the same directory names.
 */
public class AESEncryption implements Encryption {

    private static final String CONFIG_DIRECTORY = "/internal/manager/config/";

    private static final String KEY_FILE = "eventlink.txt";

    private static final String PROPERTIES_FILE = "nodemanager.properties";

    private static final String PASSWORD_PROPERTY = "nm.dbpassword";

    private static final String PREFIX = "{AES}";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * An AES block is 16 bytes, and the CBC IV is one block. The IV takes the first 16 bytes of
     * the decoded text.
     */
    private static final int IV_LENGTH = 16;

    private String elHome = System.getenv("EVENTLINK_HOME");

    private DB db;

    public void setEventLinkHome(String elHome) {
        this.elHome = elHome;
    }

    /**
     * Returns the key of the key file, writing a new key file first when there is none.
     */
    public SecretKeySpec generateKey() throws Exception {
        // Only a missing key file triggers a new key, so an existing key is kept across calls.
        if (!configFile(KEY_FILE).exists()) {
            keyFile();
        }
        return readKey();
    }

    /**
     * Writes a new random key to the key file; texts encrypted with the old key no longer decrypt.
     */
    public void keyFile() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 128-bit key is 16 bytes, which the key file holds as 24 Base64 characters.
            generator.init(128);
            Files.write(configFile(KEY_FILE).toPath(), Base64.getEncoder().encode(generator.generateKey().getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write the key file " + configFile(KEY_FILE), e);
        }
    }

    /**
     * Crypto calls keyFile itself when the regenerate key flag is "regenkey".
     */
    public String encrypt(String plainText, String regenerateKey) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher picks a random one on every call. The same text then
            // encrypts differently each time, which is why the IV is stored with the text.
            cipher.init(Cipher.ENCRYPT_MODE, generateKey());
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: "secret" is 6 bytes and pads to one 16-byte block, so the text is 32 bytes,
            // 44 Base64 characters after "{AES}".
            byte[] text = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(cipher.getIV(), 0, text, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, text, IV_LENGTH, encrypted.length);
            return PREFIX + Base64.getEncoder().encodeToString(text);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt with the key of " + configFile(KEY_FILE), e);
        }
    }

    /**
     * A text without the "{AES}" prefix is not encrypted and is returned as it is.
     */
    public String decrypt(String encryptedText) {
        // Null comes back as null, and a plain password passes through unchanged.
        if (encryptedText == null || !encryptedText.startsWith(PREFIX)) {
            return encryptedText;
        }
        try {
            byte[] text = Base64.getDecoder().decode(encryptedText.substring(PREFIX.length()));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // readKey never creates a key. A missing key file, bad Base64 or a text from another
            // key (which normally fails the padding check) ends in IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, readKey(), new IvParameterSpec(text, 0, IV_LENGTH));
            return new String(cipher.doFinal(text, IV_LENGTH, text.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot decrypt with the key of " + configFile(KEY_FILE), e);
        }
    }

    /**
     * Whether the database password in nodemanager.properties is encrypted.
     */
    public boolean isEncrypted() {
        try {
            String password = readProperties().getProperty(PASSWORD_PROPERTY);
            // Only the "{AES}" prefix is checked. An unreadable properties file counts as not
            // encrypted.
            return password != null && password.startsWith(PREFIX);
        } catch (ELException e) {
            return false;
        }
    }

    public String getParameter(String component, String parameter) throws DBException {
        try (Connection conn = DBConnectionPoolManager.getConnection(DB.poolID);
                PreparedStatement stmt = conn.prepareStatement("select value from el_params where component = ? and parameter = ?")) {
            stmt.setString(1, component);
            stmt.setString(2, parameter);
            ResultSet result = stmt.executeQuery();
            // A missing row gives an empty string, not null, so callers cannot tell it from an
            // empty value.
            return result.next() ? result.getString(1) : "";
        } catch (DBConnectionPoolException e) {
            throw new DBException(new ELMessage("COMMON98003", e.getMessage()), e);
        } catch (SQLException e) {
            throw new DBException(new ELMessage("COMMON00000", e.toString()), e);
        }
    }

    /**
     * Opens the connection pool on the database of nodemanager.properties.
     */
    public void connectDB() throws Exception {
        Properties properties = loadProperties();
        // nm.dbtype defaults to empty. A missing or non-numeric nm.dbport throws
        // NumberFormatException, and the password here is already decrypted.
        db = new DB(properties.getProperty("nm.dbvendor"), properties.getProperty("nm.dbname"),
                properties.getProperty("nm.dbuser"), properties.getProperty(PASSWORD_PROPERTY),
                properties.getProperty("nm.dbhost"), properties.getProperty("nm.dbtype", ""),
                Integer.parseInt(properties.getProperty("nm.dbport")));
        db.init();
    }

    public void disconnectDB() throws Exception {
        // When not connected this does nothing, so it can be called twice.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Returns nodemanager.properties with its password fields decrypted.
     */
    public Properties loadProperties() throws Exception {
        Properties properties = readProperties();
        for (String name : properties.stringPropertyNames()) {
            if (getPasswordField(name)) {
                // decrypt returns a plain password as it is, so a file with either form loads.
                properties.setProperty(name, decrypt(properties.getProperty(name)));
            }
        }
        return properties;
    }

    public boolean getPasswordField(String fieldName) {
        return PASSWORD_PROPERTY.equals(fieldName);
    }

    private SecretKeySpec readKey() throws IOException {
        byte[] key = Files.readAllBytes(configFile(KEY_FILE).toPath());
        // trim drops a trailing newline in the key file. Base64 is ASCII, so US-ASCII decodes it
        // exactly.
        return new SecretKeySpec(Base64.getDecoder().decode(new String(key, StandardCharsets.US_ASCII).trim()), "AES");
    }

    private Properties readProperties() throws ELException {
        return new PropertiesFile(configFile(PROPERTIES_FILE).getPath()).loadProperties();
    }

    private File configFile(String name) {
        // With EVENTLINK_HOME unset and no setter call, elHome is null and the path begins with
        // "null".
        return new File(elHome + CONFIG_DIRECTORY + name);
    }
}
