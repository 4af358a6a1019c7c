/*
 * Command-line front end for AESUtil. The first argument picks ENC, DEC, CHK or GET (case ignored)
 * and the second is the text to work on. ENC connects to the configuration database, regenerates
 * the key file when the third argument is regenkey, and prints the encrypted text. DEC prints the
 * decrypted text, CHK prints Y or N, and GET prints the named parameter of the eventlink component
 * between connect and disconnect. Failures end the process with status -1.
 */
package com.veldetia.eventlink.core.common.crypto;

public class Crypto {
    
    public Crypto(){}
        
    /*
     * Main function, encodes/decodes/... the input password.
     * Command line sample:
     * ---------------------
     * java com.veldetia.eventlink.core.common.crypto.Crypto ENC <password>
     * java com.veldetia.eventlink.core.common.crypto.Crypto DEC <encryptedPassword>
     */
    
    public static void main(String[] args){
        String cryptoFlag = "";
        String password = "";
        String regenerateKey = "";
        String encrypted = "Y";
        String nonEncrypted = "N";
                       
        if (args != null && args.length > 0 ){
            cryptoFlag = args[0]; 
            // The second argument must not be blank. With a single argument it stays empty, so
            // DEC, CHK and GET still run.
            if (args.length == 2){
                password = args[1];
                if(password.trim().equals("")){
                    System.out.println("Crypto error ::: invalid second parameter");
                    System.exit(-1);
                }
            } else if (args.length > 2){
                password = args[1];
                if(password.trim().equals("")){
                    System.out.println("Crypto error ::: invalid second parameter");
                    System.exit(-1);
                }
                regenerateKey = args[2];
            } 
 
        } else{
            System.out.println("Crypto error ::: please pass in needed parameters");
            System.exit(-1);
        }

        if(cryptoFlag.equalsIgnoreCase(AESUtil.ENCRYPTION)){ 
            try{
                
                AESUtil.connectDB();
                
                // Regenerate key if necessary
                if(regenerateKey == null || regenerateKey.equals("") || regenerateKey.equals("regenkey")){
                    if (regenerateKey != null && regenerateKey.equals("regenkey")){
                        AESUtil.keyFile();
                    }
                } else{
                    System.out.println("Crypto error ::: invalid parameter of cryptoFlag or password or regen.");
                    System.exit(-1);
                }

                String encryptedPassword = AESUtil.encrypt(password, regenerateKey);
                System.out.println(encryptedPassword);

            } catch(Exception e){
                // Any failure exits without a message, so standard output holds either the
                // encrypted text or nothing.
                System.exit(-1);
            }
            
        } else if (cryptoFlag.equalsIgnoreCase(AESUtil.DECRYPTION)){
            
            // Unlike ENC and GET, decryption runs without connecting to the database.
            String decryptedPassword = AESUtil.decrypt(password);
            System.out.println(decryptedPassword);
            
        } else if (cryptoFlag.equalsIgnoreCase(AESUtil.CHECK_CRYPTO)){
            
            if (AESUtil.isEncrypted()) {
                System.out.println(encrypted);
            } else {
                System.out.println(nonEncrypted);
            }   
            
        } else if (cryptoFlag.equalsIgnoreCase(AESUtil.GET_CRYPTO)){
            
            try{
                
                AESUtil.connectDB();
                String cryptoKeyVelues = AESUtil.getParameter(AESUtil.EVENTLINK, password);
                //Directly print the query result.
                System.out.println(cryptoKeyVelues);
                // Skipped when getParameter throws, because the catch block exits the process.
                AESUtil.disconnectDB();
                
            } catch(Exception e){
                System.exit(-1);
            }
            
        } else{
            System.out.println("Crypto error ::: invalid parameter of cryptoFlag or password.");
            System.exit(-1);

        }
    }
}
