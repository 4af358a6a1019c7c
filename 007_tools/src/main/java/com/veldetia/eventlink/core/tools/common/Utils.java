package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.LibDto;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Class concerning Cfgs, Apps, Libs and their Names/Versions.
 */
public class Utils {

	/**
	 * Integer.MIN_VALUE marks an undefined stream version; it is public and non-final, so any code
	 * can change it.
	 */
	public static int STREAM_VERSION_NOT_DEFINED = Integer.MIN_VALUE;

	//==========================================================================
	//==========================================================================

	/**
	 * Parses the versions and their subversions from the string into new string with sorted
	 * versions elements in one line.
	 *
	 * @param numbers
	 *            comma separated versions: xx,yy
	 * @param length
	 *            stop length for appending if appended string length is greather than this parameter
	 * @return new formatted versions string
	 */
	public static String parseVersions(String numbers, int length) {
		// Empty or non-numeric parts throw NumberFormatException; spaces around numbers are not
		// trimmed.
		String[] num = numbers.split("\\,");
		int[] intArray = new int[num.length];

		for (int i = 0; i < num.length; i++) {
			intArray[i] = Integer.parseInt(num[i]);
		}

		return parseVersions(intArray,length);
	}
	
	/**
	 * Parses the versions and their subversions from the list into new string with sorted
	 * versions elements in one line.
	 *
	 * @param numbers
	 *            list of versions
	 * @param length
	 *            stop length for appending if appended string length is greather than this parameter
	 * @return new formatted versions string
	 */
	public static String parseVersions(List<? extends Number> numbers, int length) {
		return parseVersions(toIntArray(numbers), length);
	}
	
	/**
	 * Parses the versions and their subversions from the array into new string with sorted
	 * versions elements in one line.
	 *
	 * @param numbers
	 *            array of versions
	 * @param length
	 *            stop length for appending if appended string length is greather than this parameter
	 * @return new formatted versions string
	 */
	public static String parseVersions(int[] numbers, int length) {

		StringBuffer buffer = new StringBuffer();

		// Sorts the caller's array in place, so the caller sees it reordered after the call.
		Arrays.sort(numbers);

		// An empty array gives an empty string.
		if (numbers.length == 0) {
			return buffer.toString();
		}
		int previous = numbers[0];
		int start = previous;
		buffer.append(previous);
		boolean lastPrinted = true;

		if (numbers.length == 1) {
			return buffer.toString();
		}

		for (int i = 1; i < numbers.length; i++) {

			int current = numbers[i];

			// A gap of more than one ends the current run; consecutive numbers only extend it.
			if (current - previous > 1) {
				// A run of three or more numbers is written as start-end, while a run of two is
				// written as a comma pair, e.g. 1,2,3,5 gives "1-3,5" and 1,2,5 gives "1,2,5".
				if (previous - start > 1) {
					buffer.append('-');
				} else {
					buffer.append(',');
				}
				// When the run was longer than one, its last number has not been written yet, so
				// it is written before the new start.
				if (!lastPrinted) {
					buffer.append(previous);
					buffer.append(',');
				}
				buffer.append(current);
				start = current;
				lastPrinted = true;
			} else {
				lastPrinted = false;
			}
			previous = current;
		}
		// Closes the final run, which the loop never writes because no later gap triggers it.
		if (start != numbers[numbers.length - 1]) {
			if (numbers[numbers.length - 1] - start > 1) {
				buffer.append('-');
			} else {
				buffer.append(',');
			}
			buffer.append(numbers[numbers.length - 1]);
		}

		String tmp;

		// When the text is too long, the head is dropped so the highest versions stay, and the
		// result is cut at a separator boundary.
		if (buffer.length() > length) {

			int subsStart = buffer.length() - length;

			// When the cut falls inside a number, it moves forward to the next comma or hyphen, so
			// no partial number is shown and the result may end up shorter than length.
			if (Character.isDigit(buffer.charAt(subsStart - 1))) { //finding first comma after subsStart
				int commaIndex = buffer.indexOf(",", subsStart);
				if (commaIndex == -1) {
					commaIndex = buffer.length();
				}
				int dashIndex = buffer.indexOf("-", subsStart);
				if (dashIndex == -1) {
					dashIndex = buffer.length();
				}
				if (commaIndex < dashIndex) {
					subsStart = commaIndex;
				} else {
					subsStart = dashIndex;
				}
			}

			tmp = buffer.substring(subsStart);

			// A cut exactly on a separator would leave it leading, so it is stripped.
			if (tmp.charAt(0) == ',' || tmp.charAt(0) == '-') {
				tmp = tmp.substring(1); //should not be comma nor hyphen
			}
		} else
			tmp = buffer.toString();

		return tmp;
	}

	/**
	 * Converts the comma separated values of integers to list.
	 *
	 * @param values
	 * @return list
	 */
	public static List<Integer> toIntList(String values) {
		List<Integer> list = new ArrayList<Integer>();
		// Same parsing rules as parseVersions(String, int): any blank or non-integer element
		// throws.
		String[] array = values.split("\\,");
		for (String value : array) {
			list.add(Integer.parseInt(value));
		}
		return list;
	}

	/**
	 * Converts the comma separated values of longs to list.
	 *
	 * @param values
	 * @return list
	 */
	public static List<Long> toLongList(String values) {
		List<Long> list = new ArrayList<Long>();
		String[] array = values.split("\\,");
		for (String value : array) {
			list.add(Long.parseLong(value));
		}
		return list;
	}
	
	/**
	 * Converts the list of numbers to an int array.
	 *
	 * @param values
	 * @return array
	 */
	public static int[] toIntArray(List<? extends Number> values) {
		int[] array = new int[values.size()];
		for (int i = 0; i < values.size(); ++i) {
			// Values beyond the int range are truncated by intValue().
			array[i] = values.get(i).intValue();
		}
		return array;
	}

	/**
	 * Assumes that cfgDtos are sorted on Name/Version basis.
	 * Effectively trims the list of multiple versions and leaves an uniquely named element.
	 * @param cfgDtos mutable list of elements from this method.
	 */
	public static List<CfgDto> getUniquelyNamedCfgs(Collection<CfgDto> cfgDtos) {

		List<CfgDto> uniquelyNamedCfgDtos = new ArrayList<CfgDto>();
		HashSet<String> handled = new HashSet<String>();

		// Keeps the first element seen for each name, so the input order decides which version
		// survives; with Name/Version sorting that is the first version per name.
		for (CfgDto cfgDto : cfgDtos) {
			if (!handled.contains(cfgDto.getName())) {
				handled.add(cfgDto.getName());
				uniquelyNamedCfgDtos.add(cfgDto);
			}
		}
		return uniquelyNamedCfgDtos;
	}

	/**
	 * Gets all the configurations with specific name,
	 * e.g. all "operator" configurations but with different versions/patch versions.
	 * List is assumed to be ordered by Name/Version
	 */
	public static List<CfgDto> getSpecificallyNamedCfgs(List<CfgDto> cfgDtos, String name) {

		List<CfgDto> specificallyNamedCfgDtos = new ArrayList<CfgDto>();

		for (CfgDto cfgDto : cfgDtos) {
			// A null name in the list throws, while a null name argument just matches nothing.
			if (cfgDto.getName().equals(name)) {
				specificallyNamedCfgDtos.add(cfgDto);
			}
		}

		return specificallyNamedCfgDtos;
	}

	/**
	 * Assumes that appDtos are sorted on Name/Version basis.
	 * Effectively trims the list of multiple versions and leaves an uniquely named element.
	 *
	 * @param appDtos mutable list of elements from this method.
	 */
	public static List<AppDto> getUniquelyNamedApps(Collection<AppDto> appDtos) {

		List<AppDto> uniquelyNamedAppDtos = new ArrayList<AppDto>();
		HashSet<String> handled = new HashSet<String>();

		// First occurrence per name wins; see getUniquelyNamedCfgs.
		for (AppDto appDto : appDtos) {
			if (!handled.contains(appDto.getName())) {
				handled.add(appDto.getName());
				uniquelyNamedAppDtos.add(appDto);
			}
		}
		return uniquelyNamedAppDtos;
	}

	/**
	 * Gets all the applications with specific name,
	 * i.e. the same application but with different versions/patch versions.
	 * List is assumed to be ordered by Name/Version
	 */
	public static List<AppDto> getSpecificallyNamedApps(List<AppDto> appDtos, String name) {

		List<AppDto> specificallyNamedAppDtos = new ArrayList<AppDto>();

		for (AppDto appDto : appDtos) {
			if (appDto.getName().equals(name)) {
				specificallyNamedAppDtos.add(appDto);
			}
		}

		return specificallyNamedAppDtos;
	}

	/**
	 * Assumes that libDtos are sorted on Name/Version basis.
	 * Effectively trims the list of multiple versions and leaves an uniquely named element.
	 *
	 * @param libDtos mutable list of elements from this method.
	 */
	public static List<LibDto> getUniquelyNamedLibs(Collection<LibDto> libDtos) {

		List<LibDto> uniquelyNamedLibDtos = new ArrayList<LibDto>();
		HashSet<String> handled = new HashSet<String>();

		// First occurrence per name wins; see getUniquelyNamedCfgs.
		for (LibDto libDto : libDtos) {
			if (!handled.contains(libDto.getName())) {
				handled.add(libDto.getName());
				uniquelyNamedLibDtos.add(libDto);
			}
		}
		return uniquelyNamedLibDtos;
	}

	/**
	 * Gets all the libraries with specific name,
	 * i.e. the same library but with different versions/patch versions.
	 * List is assumed to be ordered by Name/Version
	 */
	public static List<LibDto> getSpecificallyNamedLibs(List<LibDto> libDtos, String name) {

		List<LibDto> specificallyNamedLibDtos = new ArrayList<LibDto>();

		for (LibDto libDto : libDtos) {
			if (libDto.getName().equals(name)) {
				specificallyNamedLibDtos.add(libDto);
			}
		}

		return specificallyNamedLibDtos;
	}

	/**
	 * Converts stream version dtos to numbers; null entries become STREAM_VERSION_NOT_DEFINED.
	 *
	 * @param versions
	 */
	public static List<? extends Number> getStreamVersionsAsNumbers(List<StreamVersionDto> versions) {
		List<Integer> versionIds = new ArrayList<Integer>();
		for (StreamVersionDto version : versions) {
			// A null entry is kept as STREAM_VERSION_NOT_DEFINED, so the result has the same size
			// and order as the input.
			if (version != null)
				versionIds.add(version.getStreamVersion());
			else
				versionIds.add(Integer.valueOf(STREAM_VERSION_NOT_DEFINED));
		}
		return versionIds;
	}

	/**
	 * Gets the stream id of a given stream
	 * @param streamDtos
	 * @param streamName
	 * @return null if the stream can not be found
	 */
	public static StreamId getStreamId(List<StreamDto> streamDtos, String streamName) {
		StreamDto streamDto = findStreamDto(streamDtos, streamName);
		return streamDto == null ? null : streamDto.getStreamId();
	}

	/**
	 * Gets the active version of the stream with <code>streamID</code> from the <code>streamDtos</code>
	 * @param streamDtos list of Stream DTOs
	 * @param streamID unique stream id
	 * @return -1 if the stream can not be found, otherwise the active version
	 */
	public static int getActiveStreamVersion(List<StreamDto> streamDtos, StreamId streamID) {
		StreamDto streamDto = findStreamDto(streamDtos, streamID);
		return streamDto == null ? -1 : streamDto.getActiveVersion();
	}

	/**
	 * Gets the active version of the stream with <code>streamName</code> from the <code>streamDtos</code>
	 * @param streamDtos list of Stream DTOs
	 * @param streamName unique stream name
	 * @return -1 if the stream can not be found, otherwise the active version
	 */
	public static int getActiveStreamVersion(List<StreamDto> streamDtos, String streamName) {
		StreamDto streamDto = findStreamDto(streamDtos, streamName);
		return streamDto == null ? -1 : streamDto.getActiveVersion();
	}

	/**
	 * Finds the stream with id <code>streamId</code> from the <code>streamDtos</code> list and
	 * returns its active version id
	 * @param streamDtos list of streams to search for the id from
	 * @param streamId id of the stream to search
	 * @return the id of the active version of the stream, or null if the stream was not found
	 */
	public static StreamVersionId findActiveStreamVersionId(List<StreamDto> streamDtos, StreamId streamId) {
		StreamDto streamDto = findStreamDto(streamDtos, streamId);
		return streamDto == null ? null : streamDto.getActiveVersionId();
	}

	/**
	 * Checks the system property java.vendor and returns <code>true</code> if it is IBM JRE.
	 * @return true if the current runtime is over the IBM JRE, false otherwise.
	 */
	public static boolean isIbmJre() {
		// The "unknown" default keeps the call from failing when the property is missing; the
		// match ignores case.
		return System.getProperty("java.vendor", "unknown").toLowerCase().contains("ibm");
	}

	//==========================================================================
	//==========================================================================

	private static StreamDto findStreamDto(List<StreamDto> streamDtos, StreamId streamId) {
		for (StreamDto streamDto : streamDtos) {
			// Returns the first match, so duplicate ids resolve to the earlier element.
			if (streamDto.getStreamId().equals(streamId)) {
				return streamDto;
			}
		}
		return null;
	}

	private static StreamDto findStreamDto(List<StreamDto> streamDtos, String streamName) {
		for (StreamDto streamDto : streamDtos) {
			if (streamDto.getName().equals(streamName)) {
				return streamDto;
			}
		}
		return null;
	}
}
