package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.core.common.crypto.AESUtil;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.misc.BatchAction;

/**
 * Batch command that encrypts a password given on the command line and prints the result for
 * copying.
 */
public class BatchPasswordEncryption 
implements BatchAction
{

	
	// Values from command line
	protected String providedPassword;
	
	private ArgumentParser  parser;

	
	/**
	 * Parses the command line parameters given from the user
	 * @param args Command line parameters
	 * @throws InitException If parsing fails.
	 */
	   public void parse(
	      String[]  args)
	      throws InitException
	   {
			// The leading spaces in the help text are output verbatim in the usage text.
			StringArgument  command    = new StringArgument("-c",    "       encryptpassword");
			BooleanArgument help       = new BooleanArgument("-h",    "        Describe command line args");
			
			command.setOptFlag("--command");
			help.setOptFlag("--help");

	      try
	      {
	        // Verify arguments
			parser = new ArgumentParser();
	        parser.addArgument(command);
	        parser.addArgument(help);
			
	        
			// The arguments are never passed to the parser, so help.getValue() reflects no user
			// input; validity rests on there being exactly three tokens.
			if (args.length != 3 || help.getValue()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS53022"));
			}
			// The third token is taken as the password to encrypt, whatever form the first two
			// take.
			providedPassword = args[2];
			
	      }
	      catch (IllegalArgumentException  e)
	      {
	         throw new InitException(new ELMessage("SYSTEMTOOLS53020",  e.toString()));
	      }
	   }
	   

	   /**
	    * Executes the batch password encryption action
	    * @return True if the password was encrypted successfully, false if not.
	    */
	   public boolean execute()
	   {
		   
	      try
	      {
	    	  // Encrypt provided password
	    	  String encryptedPassword = AESUtil.encrypt(providedPassword, "");
	    	  // The blank line and the banner set the result apart so it can be copied on its own.
	    	  System.out.println("");
	    	  System.out.println("--- Please copy encrypted string below ---");
	    	  System.out.println(encryptedPassword);
	          return true;
	          
	      }
	      catch (Exception e)
	      {
	         System.out.println(e);
	         return false;
	      }
	   }
	   
	   
	   public String getUsage()
	   {
	      return parser.getUsage();
	   }


	
}
