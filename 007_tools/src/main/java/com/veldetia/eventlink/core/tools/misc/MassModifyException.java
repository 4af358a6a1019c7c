/*
 * Checked exception for mass-modify failures that either carries a plain message or builds one
 * from a numeric error code and positional parameters. toString chooses the form. An error number
 * of 0, which the message constructor leaves unset, prints the message. Any other number prints
 * the number and the built text.
 */
package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.eventlink.core.tools.dto.WorkstreamErrorDto;

import java.util.List;

/**
 * The Class MassModifyException.
 *
 */
public class MassModifyException extends Exception
{	
	private static final long serialVersionUID = 1L;

	/** The error msg. */
	private String errorMsg;

	/** The int error. */
	private int intError;

	/** The str message. */
	private String strMessage;

	/**
	 * Instantiates a new mass modify exception.
	 *
	 * @param strMessage the str message
	 */
	public MassModifyException(String strMessage)
	{
		super(strMessage);
		this.strMessage = strMessage;
	}

	/**
	 * Instantiates a new mass modify exception.
	 *
	 * @param intErrNo the int err no
	 * @param parameters the parameters
	 */
	public MassModifyException(int intErrNo, Object[] parameters)
	{
		// Each case reads parameters by fixed position, so the array must hold at least as many
		// elements as the chosen template uses.
		this.intError = intErrNo;
		
		switch (intError)
		{
			case MassModifyConstant.STREAM_NOT_FOUND_EXCEPTION:
				errorMsg = "Stream name [" + parameters[0] + "] not found in database!";
				break;
			case MassModifyConstant.STREAM_WITH_VERSION_NOT_FOUND_EXCEPTION:
				String version = "";
				// A version of "0" drops the version part: {"S","0"} gives "Stream name [S]  not
				// found in database!", while {"S","2"} gives "Stream name [S]  with Version [2]
				// not found in database!".
				if(parameters[1].equals("0")){
					version = "";
				}else{
					version = " with Version [" + parameters[1] + "]"; 
				}
				errorMsg = "Stream name [" + parameters[0] + "] " + version +" not found in database!";
				break;
			case MassModifyConstant.STREAM_VALIDATION_FAILED:
				errorMsg = "Stream validation error [" + parameters[0] + "] version " + parameters[1] + "\n";
				// The error list sits at index 3 and is read only when the array has more than
				// three elements; each error is appended on its own line.
				if(parameters.length > 3){
					List<WorkstreamErrorDto> errors = (List<WorkstreamErrorDto>)parameters[3];
					if(errors != null)
					{
						for (WorkstreamErrorDto error : errors) {
							errorMsg += error.toString();
							errorMsg += "\n";
						}
					}
				}
				break;
			case MassModifyConstant.BASE_STREAM_NOT_FOUND:
				errorMsg = "Base stream [" + parameters[0] + "] version " + parameters[1] + " not found in database!";
				break;
			case MassModifyConstant.WORKSTREAM_SERVICE_NOT_AVAILABLE:
				errorMsg = "Work stream service is not available!";
				break;
			case MassModifyConstant.PACKAGE_ID_NOT_FOUND:
				errorMsg = "Unable to find Package Id from package provided [" + parameters[0] + "]";
				break;
			case MassModifyConstant.PACKAGE_RETRIEVE_ERROR:
				errorMsg = "Error occurred when trying to retrieve " + parameters[0] + " from REST API. Error[" + parameters[1] + "]";
				break;
			case MassModifyConstant.PACKAGE_PARAMETER_NOT_FOUND:
				errorMsg = "Parameter [" + parameters[0] + "] does not exist in package["+parameters[1]+"]";
				break;
			case MassModifyConstant.PACKAGE_PARAMSANDLINKS_RETRIEVE_ERROR:
				errorMsg = "Error occured while trying to retrieve parameters and links from REST API. Error[" + parameters[0] + "]";
				break;
			// Numbers outside 1 to 9 still build an exception, but with a generic text.
			default:
				errorMsg = "Unknown exception";
				break;
		}
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString()
	{
		if (intError == 0)
		{
			strMessage = ("MassModifyException[" + strMessage + "]");
		}
		else
		{
			strMessage = ("MassModifyException[" + intError + " : " + errorMsg + "]");
		}
		return (strMessage);
	}
}
