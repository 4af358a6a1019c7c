package com.veldetia.eventlink.core.tools.misc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Class to hold utility methods.
 *
 */

public class Util {

	private static EntityManagerFactory factory;

	/**
	 * Creates an entity manager for the mass_modify persistence unit.
	 * @return EntityManager
	 */
	public static synchronized EntityManager getEntityManager() {
		// The factory is created on the first call and kept for later calls. The caller only receives the
		// EntityManager.
		if (factory == null) {
			factory = Persistence.createEntityManagerFactory("mass_modify");
		}
		EntityManager entityManager = factory.createEntityManager();
		return entityManager;
	}
	public static Date getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}

	/**
	 * Formats the date as an upper case dd-MMM-yy string
	 * @param date
	 * @return String
	 */
	public static String convertDateToString(Date date) {
		// A new formatter is created per call, since SimpleDateFormat is not thread-safe. The
		// month name follows the default locale. Example: 5 March 2024 gives "05-MAR-24".
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
		return dateFormat.format(date).toUpperCase();

	}

    /** parsing user given parameters */
    public HashMap<String, String> parseUserGivenParameter(String params) {

        HashMap<String, String> userGivenParamHashMap = new HashMap<String, String>();
        // The "".equals check runs first, so a null params does not throw here. Both null and
        // empty give an empty map.
        if (!("".equals(params)) && params != null) {
            // splitting the input string assuming :: as a parameter delimiter
            String[] temp = params.split("::");

            String key, value;
            String temp2[] = null;
            // Iterate through the parameter which takes one value at a time from temp
            for (String param : temp) {
                // key and value in a parameter are separated by an equal sign,
                // so that the value may contain spaces
                temp2 = param.split("=", 2);

                // trim method is used to remove free whitespaces from the left-hand side and
                // right-hand side of the key and value object; a missing value becomes blank
                key = temp2[0].trim();
                value = "";
                if (temp2.length > 1 && temp2[1].length() > 0) {
                    value = temp2[1].trim();
                }
                else {
                    // A parameter with no '=' is stored with a single space as its value, not an
                    // empty string. Example: "flag" stores " ".
                    value = " ";
                }

                // A duplicate key keeps the last value given.
                userGivenParamHashMap.put(key, value);
            }
        }

        return userGivenParamHashMap;
    }

    /** checks whether the flag at the given position matches the expected flag */
    public static boolean parseFlags(String userFlags, int bitPosition, char flag) {

        // Throws StringIndexOutOfBoundsException when bitPosition is not below userFlags.length().
        // A space or any other non-matching character gives false.
        char readFlag = userFlags.charAt(bitPosition);
        if (readFlag == flag) {
            return true;
        }
        else if (readFlag == ' ') {
            return false;
        }
        else
            return false;
    }
}
