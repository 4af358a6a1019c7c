/*
 * Runs a command-line mass update that moves stream nodes from one version of a configuration,
 * application or library package to another. parse reads the options, turns each positional
 * name-version token into a PackageDto and the stream options into StreamNameVersions, and must
 * run before execute or getUsage. execute fetches stream details through MassModifyService, walks
 * every stream, node and package, asks the user per matching node unless forced, and rewrites that
 * node's version ids, parameters and, for configuration packages, output links in place. Only
 * streams with at least one changed node are handed back to the service for saving. The force flag
 * and the input reader are state shared across these calls, and an A answer turns force on for the
 * rest of the run.
 */
package com.veldetia.eventlink.core.tools.batch;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;
import com.veldetia.cs.util.string.StringArgument;
import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.misc.InitException;
import com.veldetia.eventlink.core.tools.common.StreamNameVersions;
import com.veldetia.eventlink.core.tools.dto.LinkDto;
import com.veldetia.eventlink.core.tools.dto.LinkedNodeDto;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;
import com.veldetia.eventlink.core.tools.dto.PackageDto;
import com.veldetia.eventlink.core.tools.dto.PackageDto.PackageType;
import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.massmodify.services.MassModifyService;
import com.veldetia.eventlink.core.tools.massmodify.services.MassModifyServiceImpl;
import com.veldetia.eventlink.core.tools.misc.BatchAction;
import com.veldetia.eventlink.core.tools.misc.MassModifyException;
import com.veldetia.eventlink.core.tools.services.NodeConfigService;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.id.AppVersionId;
import com.veldetia.eventlink.id.CfgVersionId;
import com.veldetia.eventlink.id.LibraryVersionId;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EventLink Tools Batch to mass modify packages that used by applications versions etc..
 */
public class BatchMassModify implements BatchAction
{

	private static Logger logger = Logger.getLogger(BatchMassModify.class.getName());

	/**
	 * Separates key=value pairs in the -params option, so "a=1::b=2" holds two pairs.
	 */
	private static final String PARAMS_SEPARATOR = "::";

	/**
	 * Splits a pair into key and value; only the first one counts, so a value may itself contain
	 * it (see parseUserGivenParameter).
	 */
	private static final String PARAM_KEY_VALUE_SEPARATOR = "=";

	/**
	 * Service used for every lookup and for the final save; built in the constructor and
	 * replaceable through setMassModifyService.
	 */
	private MassModifyService massModify;

	/**
	 * Source of the Y/N/A answers; execute falls back to standard input when it is null, and
	 * closes and clears it when execute ends.
	 */
	private BufferedReader in;

	/**
	 * When true no prompt is shown and every matching node is updated; set from -f in parse and
	 * switched on by an A answer, after which it stays on for later nodes.
	 */
	private boolean force = false;

	/**
	 * Raw -params text, parsed into a map at the start of each execute run.
	 */
	private String params;

	/**
	 * Last trimmed answer read from the input; the prompt loop's exit test reads it.
	 */
	private String answer;

	/**
	 * Kept after parse so getUsage can describe the options, which means getUsage needs parse to
	 * have run first.
	 */
	private ArgumentParser parser;

	/**
	 * List of package name-version arguments given on the command line.
	 */
	private List<String> fileList;

	/**
	 * List of streams that will be included in mass modify.
	 */
	private List<StreamNameVersions> streamNameVersionsList = null;

	/**
	 * List of packages that will be included in mass modify.
	 */
	private List<PackageDto> packageList = null;

	/**
	* Constructor for mass modify batch action
	*/
	public BatchMassModify(StreamService streamService, StreamVersionsService streamVersionService,
	                       PackageService packageService, NodeConfigService nodeConfigService)
	{
		// Wires the four services into the default implementation that does all lookups and the
		// saving.
		massModify = new MassModifyServiceImpl(streamService, streamVersionService, packageService, nodeConfigService);
	}

	/**
	 * Parses arguments provided from command-line
	 * 
	 * @throws InitException
	 */
	@Override
	public void parse(String[] args) throws InitException
	{

		// The long leading spaces in these descriptions pad them into columns in the usage text.
		StringArgument SAcommand = new StringArgument("-c", "                        massmodify");
		BooleanArgument SAforce = new BooleanArgument(
		    "-f",
		    "                        Automatically updates to all matching streams without confirmation prompt.");
		StringArgument SAstreamName = new StringArgument("-streamName", "                Stream name");
		StringArgument SAstreamVersion = new StringArgument("-streamVersion", "        Stream version");
		StringArgument SAtargetPackageVersion = new StringArgument("-targetPackageVersion",
		    "package version in nodes that intended to update");
		StringArgument SAparams = new StringArgument("-params", "                New paramter value");
		BooleanArgument SAhelp = new BooleanArgument("-h", "                        Describe command line args");

		try
		{

			parser = new ArgumentParser();

			parser.addArgument(SAcommand);
			parser.addArgument(SAforce);
			parser.addArgument(SAstreamName);
			parser.addArgument(SAstreamVersion);
			parser.addArgument(SAtargetPackageVersion);
			parser.addArgument(SAparams);
			parser.addArgument(SAhelp);

			// Tokens not bound to an option come back from the parser, e.g. "mypkg-1.2.3" from "-c
			// massmodify mypkg-1.2.3"; they become the package list.
			fileList = (parser).parse(args);
			List extra = (parser).parse(args);
			// With no positional package token, or with -h, parsing ends with the usage message.
			if ((extra.isEmpty()) || (SAhelp.getValue()))
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS53022"));
			}

			// Validation fills packageList, streamNameVersionsList, force and params from the
			// parsed values.
			validatePassInArguments(SAforce, SAstreamName, SAstreamVersion, SAtargetPackageVersion, SAparams);

		}
		catch (NumberFormatException ex)
		{
			// A NumberFormatException from the parser still leads to the same validation of
			// whatever was parsed.
			validatePassInArguments(SAforce, SAstreamName, SAstreamVersion, SAtargetPackageVersion, SAparams);
		}
		catch (IllegalArgumentException e)
		{
			// Parser rejections surface as an InitException carrying the parser's exception text.
			throw new InitException(new ELMessage("SYSTEMTOOLS53020", e.toString()));
		}
	}

	/**
	 * Executes the mass modify action.
	 */
	@Override
	public boolean execute()
	{
		try
		{
			System.out.println("\n\nMass Modifying is in progress. Please wait...\n");
			// Streams come from the names and versions set up in parse; this list is null when
			// -streamName was not given.
			List<StreamDetailDto> streamDetailList = massModify.getStreamDetailList(streamNameVersionsList);

			// A reader given through setBufferedReaderIn takes precedence over standard input.
			if (in == null)
			{
				in = new BufferedReader(new InputStreamReader(System.in));
			}

			// Nothing to update counts as success, so the run returns true without touching any
			// package; the reader is still closed in finally.
			if (streamDetailList.isEmpty())
			{
				System.out.println("No Stream Detail found. Exiting mass modify...");
				return true;
			}

			// From here on the validated package details are used rather than the raw packageList;
			// their type and id drive every later step.
			List<PackageDto> newPackageInfoList = massModify.validateAndGetPackageDetail(packageList);

			if (!force)
			{
				System.out.println("\nPlease confirm your option at below for mass modify with Y, N or A :\n");
			}

			// Parsed once per run and shared by every node, e.g. "-params a=1::b=2" gives {a=1,
			// b=2}.
			Map<String, String> userGivenParameter = parseUserGivenParameter(params);

			// A set, so a stream changed on several nodes or by several packages is saved once;
			// saving order follows the set, not the fetched list.
			Set<StreamDetailDto> modifiedStreamDetails = new HashSet<StreamDetailDto>();

			// Every stream, node and package combination is checked; 2 streams of 3 nodes each
			// with 2 packages make 12 checks, but only nodes that use the package are prompted.
			for (StreamDetailDto streamDetail : streamDetailList)
			{
				List<LinkedNodeDto> linkedNodeDtoList = streamDetail.getNodes();
				for (LinkedNodeDto linkedNodeDto : linkedNodeDtoList)
				{
					for (PackageDto newPackageDto : newPackageInfoList)
					{
						// Each user-given parameter must exist in the new package; a missing one
						// throws and ends the whole run before anything is saved.
						chkParamsExistsInNewPackage(newPackageDto, userGivenParameter);
						// The description is overwritten for each package checked, so the stream
						// ends up described with the last package in the list.
						streamDetail.setDescription(
						    "Mass modified with " + newPackageDto.getPackageName() + "-" + newPackageDto.getNewPackageVersion());
						boolean streamModified = askAndModifyPackage(in, streamDetail, linkedNodeDto, newPackageDto,
						    userGivenParameter);
						if (streamModified)
						{
							modifiedStreamDetails.add(streamDetail);
						}
					}
				}
			}
			
			// The fetched list is reused as the result holder and now holds only streams with a
			// changed node.
			streamDetailList.clear();
			streamDetailList.addAll(modifiedStreamDetails);
			// The service's answer becomes the result of execute.
			return massModify.massModifyPackageToStreams(streamDetailList);

		}
		catch (MassModifyException mme)
		{
			// Any failure, including end of input or incompatible output links from
			// askAndModifyPackage, is logged and reported as false; nothing is saved because
			// saving is the last step.
			logger.severe(mme.toString());
			return false;
		}
		catch (Exception e)
		{
			logger.severe(e.toString());
			return false;
		}
		finally
		{
			// Closing here also closes a reader given through setBufferedReaderIn; clearing the
			// field makes the next run open a new reader on standard input.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
				finally
				{
					in = null;
				}
			}
		}
	}

	/**
	 * Returns usage of this action.
	 */
	@Override
	public String getUsage()
	{
		return parser.getUsage();
	}

	/*
	 * Validates input arguments for validity.
	 */
	private void validatePassInArguments(BooleanArgument SAforce, StringArgument SAstreamName,
	                                     StringArgument SAstreamVersion, StringArgument SAtargetPackageVersion,
	                                     StringArgument SAparams) throws InitException
	{

		// At least one package name-version token is required.
		if (fileList.size() < 1)
		{
			throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
		}

		// Rebuilt on every parse, so a second parse replaces the earlier packages.
		packageList = new ArrayList<PackageDto>();
		String[] targetPackageVersionArray = null;

		String targetPackageVersionOpt = SAtargetPackageVersion.getValue();
		if (targetPackageVersionOpt != null && !targetPackageVersionOpt.trim().isEmpty())
		{
			// Comma-separated old versions pair by index with the package tokens; fewer is allowed
			// and leaves the rest with no old version, more is rejected.
			targetPackageVersionArray = targetPackageVersionOpt.split(",");

			if (targetPackageVersionArray.length > fileList.size())
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS72006"));
			}
		}

		// j is reused by both version digit checks below; fileListCounter is the index that pairs
		// each package with its target version.
		int j = 0;
		int fileListCounter = 0;
		for (String packageNameVersion : fileList)
		{
			String packageName = null;
			String packageVersion = null;
			if (!packageNameVersion.contains("-"))
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
			}
			// Split at the first dash, so the name cannot contain one: "my-pkg-1.2.3" yields name
			// "my" and version "pkg-1.2.3", which then fails the digit check on "pkg-1".
			packageName = packageNameVersion.substring(0, packageNameVersion.indexOf('-'));
			packageVersion = packageNameVersion.substring(packageNameVersion.indexOf('-') + 1);

			if (packageName == null || packageName.trim().isEmpty())
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
			}

			if (packageVersion == null || packageVersion.trim().isEmpty())
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
			}

			// A version must have three dot-separated parts, e.g. "1.2.3", "1.2.3_4" or "1.2.3-4";
			// one without a dot is rejected at the else below.
			if (packageVersion.contains("."))
			{
				String[] versionArray = packageVersion.split("\\.");
				if (versionArray.length != 3)
				{
					throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
				}

				// A third part like "3_4" passes when its leading part is digits, and the first
				// underscore in the version becomes a dash, so "1.2.3_4" is stored as "1.2.3-4".
				if (versionArray[2].matches("^\\d+_(.+)$"))
				{
					String[] defectPatchArray = versionArray[2].split("_");

					if (defectPatchArray.length < 2 || !isInteger(defectPatchArray[0]))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
					}

					packageVersion = packageVersion.replaceFirst("_", "-");
				}
				else if (versionArray[2].matches("^\\d+-(.+)$"))
				{
					String[] defectPatchArray = versionArray[2].split("-");

					if (defectPatchArray.length < 2 || !isInteger(defectPatchArray[0]))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
					}
				}
				else if (!isInteger(versionArray[2]))
				{
					// A plain third part must be digits; since isInteger accepts an empty string,
					// "1..3" passes here, while "1.2." splits into two parts and fails the count
					// check.
					throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
				}

				// The first two parts must be digits as well.
				for (j = 0; j < 2; j++)
				{
					if (!isInteger(versionArray[j]))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
					}
				}
			}
			else
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS72001"));
			}

			PackageDto packageDto = new PackageDto();
			packageDto.setPackageName(packageName);
			packageDto.setNewPackageVersion(packageVersion);

			// Only packages with a paired target get an old version; the others keep null, which
			// askAndModifyPackage treats as matching any current version.
			if (targetPackageVersionArray != null && targetPackageVersionArray.length > fileListCounter)
			{
				String targetVersion = targetPackageVersionArray[fileListCounter];

				// Each target follows the same three-part rules as the new version, with the same
				// underscore-to-dash rewrite, but failures report SYSTEMTOOLS72000.
				if (!targetVersion.contains("."))
				{
					throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
				}

				String[] targetVersionArray = targetVersion.trim().split("\\.");

				if (targetVersionArray.length != 3)
				{
					throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
				}

				if (targetVersionArray[2].matches("^\\d+_(.+)$"))
				{
					String[] targetDefectPatchArray = targetVersionArray[2].split("_");

					if (targetDefectPatchArray.length < 2 || !isInteger(targetDefectPatchArray[0]))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
					}

					targetVersion = targetVersion.replaceFirst("_", "-");
				}
				else if (targetVersionArray[2].matches("^\\d+-(.+)$"))
				{
					String[] targetDefectPatchArray = targetVersionArray[2].split("-");

					if (targetDefectPatchArray.length < 2 || !isInteger(targetDefectPatchArray[0]))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
					}
				}
				else if (!isInteger(targetVersionArray[2].trim()))
				{
					throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
				}

				for (j = 0; j < 2; j++)
				{
					if (!isInteger(targetVersionArray[j].trim()))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72000"));
					}
				}

				// The old version is what a node must currently use for this package to be
				// offered.
				packageDto.setOldPackageVersion(targetVersion);
			}

			packageList.add(packageDto);

			fileListCounter++;
		}

		String streamNameOpt = SAstreamName.getValue();
		String streamVersionOpt = SAstreamVersion.getValue();

		// Stream versions pair by index with the comma-separated stream names, just as target
		// versions pair with packages; names without a version get no version list.
		if (streamNameOpt != null && !streamNameOpt.trim().isEmpty())
		{
			String[] targetStreamNameArray = streamNameOpt.split(",");
			String[] targetStreamVersionArray = null;

			if (streamVersionOpt != null && !streamVersionOpt.trim().isEmpty())
			{
				targetStreamVersionArray = streamVersionOpt.split(",");

				// More versions than names is rejected.
				if (targetStreamVersionArray.length > targetStreamNameArray.length)
				{
					throw new InitException(new ELMessage("SYSTEMTOOLS72004"));
				}
			}

			// Catches a comma list that splits to a single name, e.g. "s1," where split drops the
			// trailing empty entry.
			if (streamNameOpt.contains(",") && targetStreamNameArray.length < 2)
			{
				throw new InitException(new ELMessage("SYSTEMTOOLS72002"));
			}

			streamNameVersionsList = new ArrayList<StreamNameVersions>();

			int streamNameCounter = 0;
			for (String streamName : targetStreamNameArray)
			{
				StreamNameVersions streamNameVersions = new StreamNameVersions();
				streamNameVersions.setName(streamName.trim());

				if (targetStreamVersionArray != null && targetStreamVersionArray.length > streamNameCounter)
				{
					String targetVersion = targetStreamVersionArray[streamNameCounter].trim();

					// Versions must be digits and not "0"; an empty entry, such as the middle one
					// in "3,,5", passes isInteger.
					if (!isInteger(targetVersion) || "0".equals(targetVersion))
					{
						throw new InitException(new ELMessage("SYSTEMTOOLS72003"));
					}

					List<StreamVersionDto> streamVersions = new ArrayList<StreamVersionDto>();
					// An empty entry stores a null version in the list rather than a
					// StreamVersionDto.
					if ("".equals(targetVersion))
					{
						streamVersions.add(null);
					}
					else
					{
						// The version DTO carries only the stream name and version number.
						streamVersions.add(new StreamVersionDto(null, null, streamName.trim(), null,
						    Integer.parseInt(targetVersion), false, null));
					}
					streamNameVersions.setVersions(streamVersions);
				}

				streamNameVersionsList.add(streamNameVersions);

				streamNameCounter++;
			}
		}
		else if (streamVersionOpt != null && !streamVersionOpt.trim().isEmpty())
		{
			// Versions given without any stream name cannot be paired and are rejected.
			throw new InitException(new ELMessage("SYSTEMTOOLS72002"));
		}

		if (null != SAforce)
		{
			force = SAforce.getValue();
		}

		// An empty -params value keeps whatever params already holds; any other value replaces it.
		if (SAparams != null && !"".equals(SAparams.getValue()))
		{
			params = SAparams.getValue();
		}
	}

	/*
	 * Method to check whether a parameter value is integer or not
	 */
	private boolean isInteger(String s)
	{
		// An empty string counts as an integer; the stream version check relies on this to let
		// empty list entries through.
		if ("".equals(s))
		{
			return true;
		}
		// Only ASCII digits match, with no sign or point: "007" is true, "-1" and "1.0" are false;
		// the pattern is compiled on each call.
		String expression = "^[0-9]+$";
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(s);

		if (matcher.matches())
		{
			return true;
		}
		return false;
	}

	/**
	 * Turns "k1=v1::k2=v2" into a map with trimmed keys and values; null or empty input gives an
	 * empty map.
	 */
	private HashMap<String, String> parseUserGivenParameter(String params)
	{
		logger.finest("Parsing user given parameter. params value [" + params + "]");

		HashMap<String, String> userGivenParamHashMap = new HashMap<String, String>();

		if (params != null && !params.isEmpty())
		{
			// "a=1::b=x=y::c" splits into three pairs.
			String[] keyValuePairArray = params.split(PARAMS_SEPARATOR);

			String[] keyValueArray = null;

			for (String keyValue : keyValuePairArray)
			{
				// For "b=x=y" the split gives three pieces, so the value is rebuilt by removing
				// "b=" from the front, keeping "x=y"; a pair with no "=", such as "c", maps to an
				// empty value, and a later duplicate key overwrites an earlier one.
				keyValueArray = keyValue.split(PARAM_KEY_VALUE_SEPARATOR);
				userGivenParamHashMap.put(keyValueArray[0].trim(),
				    keyValueArray.length > 1 ? keyValue.replaceFirst(keyValueArray[0] + PARAM_KEY_VALUE_SEPARATOR, "").trim()
				        : "");
			}

		}
		else
		{
			logger.finest("params value not given. Parsing request ignored.");
		}

		logger.finest("Key-value pair parsed : [" + userGivenParamHashMap + "]");

		return userGivenParamHashMap;
	}

	/**
	 * Decides whether the node uses the package being applied, asks the user unless force is set,
	 * and applies the change; returns true only when the node was changed.
	 */
	private boolean askAndModifyPackage(BufferedReader in, StreamDetailDto streamDetail, LinkedNodeDto linkedNodeDto,
	                                    PackageDto newPackageDto, Map<String, String> userGivenParameter)
	    throws IOException, MassModifyException
	{
		boolean askToUpgrade = false;
		String oldPackageVersion = null;
		Long oldPackageVersionId = null;

		// A node matches when its package of the same type has the same name and, if a target old
		// version was given, the same current version; the node's id for that version is kept for
		// the link and parameter lookups.
		if (newPackageDto.getPackageType() == PackageType.CFG && linkedNodeDto.getCfgName() != null)
		{
			if (linkedNodeDto.getCfgName().equals(newPackageDto.getPackageName()) && (newPackageDto
			    .getOldPackageVersion() == null
			    || linkedNodeDto.getCfgVersion().equals(newPackageDto.getOldPackageVersion())))
			{
				askToUpgrade = true;
				oldPackageVersion = linkedNodeDto.getCfgVersion();
				oldPackageVersionId = linkedNodeDto.getConfigVersionId().getValue();
			}
		}
		else if (newPackageDto.getPackageType() == PackageType.APP && linkedNodeDto.getAppVersionId() != null)
		{
			// An application match needs an app version id, which modifyPackage later dereferences
			// for APP packages.
			if (linkedNodeDto.getAppName().equals(newPackageDto.getPackageName()) && (newPackageDto.getOldPackageVersion() == null
			    || linkedNodeDto.getAppVersion().equals(newPackageDto.getOldPackageVersion())))
			{
				askToUpgrade = true;
				oldPackageVersion = linkedNodeDto.getAppVersion();
				oldPackageVersionId = linkedNodeDto.getAppVersionId().getValue();
			}
		}
		else if (newPackageDto.getPackageType() == PackageType.LIB && linkedNodeDto.getLibraryVersions() != null)
		{
			// Every library is checked with no early exit, so if two libraries match, the last
			// one's version and id are used.
			for (LinkedNodeDto.Lib currentLib : linkedNodeDto.getLibraries())
			{
				if (currentLib.getName().equals(newPackageDto.getPackageName()) && (newPackageDto
				    .getOldPackageVersion() == null || currentLib.getVersion().equals(newPackageDto.getOldPackageVersion())))
				{
					askToUpgrade = true;
					oldPackageVersion = currentLib.getVersion();
					// Library ids come from a service lookup by name and version, unlike CFG and
					// APP, which read the node's own ids.
					oldPackageVersionId = massModify.getLibraryVersionId(currentLib.getName(), currentLib.getVersion())
					    .getValue();
				}
			}
		}

		// A node that does not use this package is left alone and reports false.
		if (!askToUpgrade)
		{
			return false;
		}

		boolean isModified = false;

		// Without force, the user is prompted until Y, N or A is given. An empty answer repeats the
		// prompt; end of input ends the run.
		if (!force)
		{
			do
			{
				System.out.println("\nUpgrade stream \"" + streamDetail.getStreamName() + "\" version "
				    + streamDetail.getStreamVersion() + ", node \"" + linkedNodeDto.getName() + "\" which is using package \""
				    + newPackageDto.getPackageName() + "-" + oldPackageVersion + "\"?");

				// Answers are trimmed and compared ignoring case, so " y " counts as Y.
				answer = in.readLine();

				if (answer == null)
				{
					throw new MassModifyException("End of input reached. Mass modify unable to proceed further.");
				}

				if (answer != null)
				{
					answer = answer.trim();
				}

				if (answer == null || answer.equals(""))
				{
					System.out.println("Invalid option. Please answer either Y, N or A.");
				}
				else if (!answer.equalsIgnoreCase("N") && !answer.trim().equalsIgnoreCase("Y") && !answer.equalsIgnoreCase("A"))
				{
					System.out.println("Invalid option. Please answer either Y, N or A.");
				}
				else if (answer.equalsIgnoreCase("N"))
				{
					// N leaves the node unchanged and returns false.
					break;
				}
				else if (answer.equalsIgnoreCase("Y"))
				{
					// For configuration packages the output links are checked first; incompatible
					// links throw, which ends the whole execute run with false.
					if (newPackageDto.getPackageType() == PackageType.CFG
					    && !updateNodeOutputLinks(oldPackageVersionId, newPackageDto, linkedNodeDto))
					{
						throw new MassModifyException("Node output links has been removed or renamed in package "
						    + newPackageDto.getPackageName() + "-" + newPackageDto.getNewPackageVersion()
						    + ". Mass modify unable to proceed further.");
					}
					modifyPackage(newPackageDto, linkedNodeDto, userGivenParameter, oldPackageVersionId);
					isModified = true;
				}
				else if (answer.equalsIgnoreCase("A"))
				{
					if (newPackageDto.getPackageType() == PackageType.CFG
					    && !updateNodeOutputLinks(oldPackageVersionId, newPackageDto, linkedNodeDto))
					{
						throw new MassModifyException("Node output links has been removed or renamed in package "
						    + newPackageDto.getPackageName() + "-" + newPackageDto.getNewPackageVersion()
						    + ". Mass modify unable to proceed further.");
					}
					// A answers yes for this node and every later one in this run, since force is
					// a field that stays set.
					force = true;
					modifyPackage(newPackageDto, linkedNodeDto, userGivenParameter, oldPackageVersionId);
					isModified = true;
				}
			}
			while (answer == null || answer.equals("") || !answer.equalsIgnoreCase("N")
			    && !answer.trim().equalsIgnoreCase("Y") && !answer.equalsIgnoreCase("A"));
		}
		else
		{
			// The forced path applies the same link check and change as a Y answer.
			if (newPackageDto.getPackageType() == PackageType.CFG
			    && !updateNodeOutputLinks(oldPackageVersionId, newPackageDto, linkedNodeDto))
			{
				throw new MassModifyException("Node output links has been removed or renamed in package "
				    + newPackageDto.getPackageName() + "-" + newPackageDto.getNewPackageVersion()
				    + ". Mass modify unable to proceed further.");
			}
			modifyPackage(newPackageDto, linkedNodeDto, userGivenParameter, oldPackageVersionId);
			isModified = true;
		}
		return isModified;
	}

	/**
	 * Builds parameter maps for the new package and for every package the node currently uses,
	 * swaps the node's version id and version for the new package, then rebuilds the node's
	 * parameters from those maps.
	 */
	private void modifyPackage(PackageDto newPackageDto, LinkedNodeDto linkedNodeDto, Map<String, String> userGivenParameter,
	                           Long oldPackageVersionId)
	{

		boolean needUpdateParam = false;
		Map<String, NodeParam> newPkgParamMap = new HashMap<String, NodeParam>();
		// Parameters of the new package, keyed by name; modifyNodeParam may hand these objects to
		// the node and set their values.
		for (NodeParam nodeParam : massModify.getPackageParams(newPackageDto.getPackageType(), newPackageDto.getPackageId()))
		{
			newPkgParamMap.put(nodeParam.getName(), nodeParam);
		}

		Map<String, NodeParam> oldCfgPkgParamMap = new HashMap<String, NodeParam>();
		Map<String, NodeParam> oldAppPkgParamMap = new HashMap<String, NodeParam>();
		// oldPkgParamMap ends up holding only the parameters of the package version being
		// replaced; the other maps cover every package the node uses.
		Map<String, NodeParam> oldPkgParamMap = new HashMap<String, NodeParam>();
		List<Map<String, NodeParam>> oldLibsPkgMapList = new ArrayList<Map<String, NodeParam>>();

		for (NodeParam nodeParam : massModify.getPackageParams(PackageType.CFG, linkedNodeDto.getConfigVersionId().getValue()))
		{
			oldCfgPkgParamMap.put(nodeParam.getName(), nodeParam);
		}

		// Fills oldPkgParamMap only when the replaced id is the node's current config id, which
		// holds for the id askAndModifyPackage read from the node.
		if (newPackageDto.getPackageType() == PackageType.CFG
		    && oldPackageVersionId.equals(linkedNodeDto.getConfigVersionId().getValue()))
		{
			oldPkgParamMap.putAll(oldCfgPkgParamMap);
		}

		if (linkedNodeDto.getAppVersionId() != null)
		{
			for (NodeParam nodeParam : massModify.getPackageParams(PackageType.APP, linkedNodeDto.getAppVersionId()
			    .getValue()))
			{
				oldAppPkgParamMap.put(nodeParam.getName(), nodeParam);
			}
		}

		// getAppVersionId is dereferenced only for APP packages, and askAndModifyPackage matches
		// those only when the node has one.
		if (newPackageDto.getPackageType() == PackageType.APP
		    && oldPackageVersionId.equals(linkedNodeDto.getAppVersionId().getValue()))
		{
			oldPkgParamMap.putAll(oldAppPkgParamMap);
		}

		if (linkedNodeDto.getLibraryVersions() != null)
		{
			for (LibraryVersionId libVersionId : linkedNodeDto.getLibraryVersions())
			{
				Map<String, NodeParam> libPkgParamMap = new HashMap<String, NodeParam>();
				for (NodeParam nodeParam : massModify.getPackageParams(PackageType.LIB, libVersionId.getValue()))
				{
					// For a library swap only the library whose id equals the replaced id feeds
					// oldPkgParamMap; every library still gets its own map, in the node's library
					// order.
					if (newPackageDto.getPackageType() == PackageType.LIB && oldPackageVersionId.equals(libVersionId.getValue()))
						oldPkgParamMap.put(nodeParam.getName(), nodeParam);
					libPkgParamMap.put(nodeParam.getName(), nodeParam);
				}
				oldLibsPkgMapList.add(libPkgParamMap);
			}
		}

		// Old ids are captured before the swap below, since modifyNodeParam must look up
		// parameters in the packages the node used before.
		Long oldConfigVersionId = linkedNodeDto.getConfigVersionId().getValue();
		Long oldAppVersionId = linkedNodeDto.getAppVersionId() == null ? null : linkedNodeDto.getAppVersionId()
		    .getValue();
		Long oldLibVersionId = null;
		if (newPackageDto.getPackageType() == PackageType.CFG)
		{
			linkedNodeDto.setConfigVersionId(new CfgVersionId(newPackageDto.getPackageId()));
			linkedNodeDto.setCfgVersion(newPackageDto.getNewPackageVersion());
			needUpdateParam = true;
		}
		else if (newPackageDto.getPackageType() != PackageType.APP)
		{
			// Any type other than CFG and APP is handled here as a library swap.
			oldLibVersionId = oldPackageVersionId;
			// Only the first library matching by name and target version is swapped, in the
			// library list and in the id list at the position of the replaced id; with no match
			// needUpdateParam stays false and the parameters are left as they were.
			for (LinkedNodeDto.Lib lib : linkedNodeDto.getLibraries())
			{
				if (lib.getName().equals(newPackageDto.getPackageName()) && (newPackageDto.getOldPackageVersion() == null
				    || lib.getVersion().equals(newPackageDto.getOldPackageVersion())))
				{

					int index = 0;
					for (LibraryVersionId vId : linkedNodeDto.getLibraryVersions())
					{
						if (vId.getValue().equals(oldPackageVersionId))
						{
							linkedNodeDto.getLibraryVersions().set(index, new LibraryVersionId(newPackageDto.getPackageId()));
							break;
						}
						index++;
					}

					lib.setVersion(newPackageDto.getNewPackageVersion());
					needUpdateParam = true;
					break;
				}
			}
		}
		else
		{
			linkedNodeDto.setAppVersionId(new AppVersionId(newPackageDto.getPackageId()));
			linkedNodeDto.setAppVersion(newPackageDto.getNewPackageVersion());
			needUpdateParam = true;
		}

		if (needUpdateParam)
			modifyNodeParam(newPackageDto.getPackageType(), linkedNodeDto, userGivenParameter, newPkgParamMap, oldCfgPkgParamMap,
			    oldAppPkgParamMap, oldLibsPkgMapList, oldPkgParamMap, oldConfigVersionId, oldAppVersionId, oldLibVersionId);
	}

	/**
	 * Compares the output links of the replaced and new configuration versions and returns false
	 * when any old link is missing from the new version; links only in the new version are added
	 * to the node as disabled.
	 */
	private boolean updateNodeOutputLinks(Long oldConfigVersionId, PackageDto newPackageDto, LinkedNodeDto linkedNodeDto)
	    throws MassModifyException
	{
		NodeParamsAndLinksDto oldParamsAndLinks = massModify.getNodeParamsAndLinks(oldConfigVersionId, null, null);
		NodeParamsAndLinksDto newParamsAndLinks = massModify.getNodeParamsAndLinks(newPackageDto.getPackageId(), null, null);
		boolean isOk = true;

		// Examples: old [a,b] with new [a,b,c] passes and adds c disabled; old [a,b] with new
		// [a,c] fails; old [a] with new [] fails; both empty passes.
		if ((oldParamsAndLinks.getOutputLinks() == null || oldParamsAndLinks.getOutputLinks().isEmpty())
		    && (newParamsAndLinks.getOutputLinks() == null || newParamsAndLinks.getOutputLinks().isEmpty()))
		{
			isOk = true;
		}
		else if ((oldParamsAndLinks.getOutputLinks() == null || oldParamsAndLinks.getOutputLinks().isEmpty())
		    && newParamsAndLinks.getOutputLinks() != null && newParamsAndLinks.getOutputLinks().size() > 0)
		{
			isOk = true;

			for (String newOutputLink : newParamsAndLinks.getOutputLinks())
			{
				addDisabledNodeOutputLink(newOutputLink, linkedNodeDto);
			}

			StringBuilder message = new StringBuilder();
			message.append("Package ");
			message.append(newPackageDto.getPackageName());
			message.append("-");
			message.append(newPackageDto.getNewPackageVersion());
			message.append(" contains new output link. The output link has been disabled.");

			logger.info(message.toString());
			System.out.println(message.toString());
		}
		else if (oldParamsAndLinks.getOutputLinks() != null && oldParamsAndLinks.getOutputLinks().size() > 0
		    && (newParamsAndLinks.getOutputLinks() == null || newParamsAndLinks.getOutputLinks().isEmpty()))
		{
			isOk = false;
		}
		else if (oldParamsAndLinks.getOutputLinks().size() > newParamsAndLinks.getOutputLinks().size())
		{
			isOk = false;
		}
		else if (oldParamsAndLinks.getOutputLinks().size() < newParamsAndLinks.getOutputLinks().size())
		{
			isOk = true;
			// Every old link must survive; new ones are then added disabled.
			for (String oldOutputLink : oldParamsAndLinks.getOutputLinks())
			{
				if (!newParamsAndLinks.getOutputLinks().contains(oldOutputLink))
				{
					isOk = false;
					break;
				}
			}

			if (isOk)
			{
				for (String newOutputLink : newParamsAndLinks.getOutputLinks())
				{
					if (!oldParamsAndLinks.getOutputLinks().contains(newOutputLink))
					{
						addDisabledNodeOutputLink(newOutputLink, linkedNodeDto);
					}
				}

				StringBuilder message = new StringBuilder();
				message.append("Package ");
				message.append(newPackageDto.getPackageName());
				message.append("-");
				message.append(newPackageDto.getNewPackageVersion());
				message.append(" contains new output link. The output link has been disabled.");

				logger.info(message.toString());
				System.out.println(message.toString());
			}
		}
		else if (oldParamsAndLinks.getOutputLinks().size() == newParamsAndLinks.getOutputLinks().size())
		{
			isOk = true;
			// Equal sizes with every old link present means the same links, so nothing is added.
			for (String oldOutputLink : oldParamsAndLinks.getOutputLinks())
			{
				if (!newParamsAndLinks.getOutputLinks().contains(oldOutputLink))
				{
					isOk = false;
					break;
				}
			}
		}
		else
		{
			isOk = true;

			StringBuilder message = new StringBuilder();
			message.append("Package ");
			message.append(newPackageDto.getPackageName());
			message.append("-");
			message.append(newPackageDto.getNewPackageVersion());
			message.append(" contains unknown changes on output link.");

			logger.warning(message.toString());
		}

		return isOk;
	}

	/**
	 * Appends a disabled link to the node's own output link list, which must be non-null; the
	 * change is saved with the stream later.
	 */
	private void addDisabledNodeOutputLink(String outputLink, LinkedNodeDto linkedNodeDto)
	{
		List<LinkDto> outputLinks = linkedNodeDto.getOutputLinks();

		LinkDto disabledOutputLink = new LinkDto(outputLink);
		disabledOutputLink.setDisabled(true);

		logger.finest("Adding disabled ouput link " + disabledOutputLink + " to node " + linkedNodeDto.getName());

		outputLinks.add(disabledOutputLink);
	}

	/**
	 * Rebuilds the node's parameter list in place after a package swap. Each existing parameter is
	 * kept, replaced by another package's definition or dropped; user values and attribute updates
	 * follow a precedence of configuration over application over library, and parameters new to
	 * the package are appended.
	 */
	private void modifyNodeParam(PackageType newPackageType, LinkedNodeDto node, Map<String, String> userGivenParameter,
	                             Map<String, NodeParam> newPkgParamMap, Map<String, NodeParam> oldCfgPkgParamMap,
	                             Map<String, NodeParam> oldAppPkgParamMap,
	                             List<Map<String, NodeParam>> oldLibsPkgMapList, Map<String, NodeParam> oldPkgParamMap,
	                             Long oldConfigVersionId, Long oldAppVersionId, Long oldLibVersionId)
	{
		List<NodeParam> modifiedNodeParamList = new ArrayList<NodeParam>();

		List<NodeParam> nodeParamList = node.getParams();

		// A node with no parameter list keeps none, and no new package parameters are added.
		if (nodeParamList == null)
		{
			return;
		}

		Set<String> oldParam = new HashSet<String>();

		for (NodeParam nodeParam : nodeParamList)
		{
			String parameter = nodeParam.getName();
			// A parameter the new package defines keeps the node's own object, value included,
			// when the old packages at or above this type's precedence had it; otherwise the new
			// package's definition replaces it, e.g. on a CFG swap for a parameter that came only
			// from a library.
			if (newPkgParamMap.keySet().contains(parameter))
			{
				boolean foundInOldCfg = massModify.isCfgPackageContainsParam(oldConfigVersionId, parameter);
				boolean foundInOldApp = oldAppVersionId == null ? false
				    : massModify.isAppPackageContainsParam(oldAppVersionId, parameter);
				boolean foundInOldLib = oldLibVersionId == null ? false
				    : massModify.isLibPackageContainsParam(oldLibVersionId, parameter);

				if (newPackageType == PackageType.CFG && foundInOldCfg)
				{
					modifiedNodeParamList.add(nodeParam);
				}
				else if (newPackageType == PackageType.APP && (foundInOldCfg || foundInOldApp))
				{
					modifiedNodeParamList.add(nodeParam);
				}
				else if (newPackageType == PackageType.LIB && (foundInOldCfg || foundInOldApp || foundInOldLib))
				{
					modifiedNodeParamList.add(nodeParam);
				}
				else
				{
					modifiedNodeParamList.add(newPkgParamMap.get(nodeParam.getName()));
				}
			}
			else if (!oldPkgParamMap.keySet().contains(nodeParam.getName()))
			{
				// Not in the new package and not in the replaced package: it belongs to another
				// package and is kept.
				modifiedNodeParamList.add(nodeParam);
			}
			else if (newPackageType == PackageType.CFG)
			{
				// Removed by the new configuration: the app's definition is used if it has one,
				// else the first library map that has it, else the parameter is dropped.
				if (!oldAppPkgParamMap.containsKey(nodeParam.getName()))
				{
					for (Map<String, NodeParam> oldLibMap : oldLibsPkgMapList)
					{
						if (oldLibMap.containsKey(nodeParam.getName()))
						{
							modifiedNodeParamList.add(oldLibMap.get(nodeParam.getName()));
							break;
						}
					}
				}
				else
				{
					modifiedNodeParamList.add(oldAppPkgParamMap.get(nodeParam.getName()));
				}
			}
			else if (newPackageType == PackageType.APP)
			{
				// Removed by the new application: kept as is if the configuration defines it, else
				// taken from the first library that has it, else dropped.
				if (!oldCfgPkgParamMap.containsKey(nodeParam.getName()))
				{
					for (Map<String, NodeParam> oldLibMap : oldLibsPkgMapList)
					{
						if (oldLibMap.containsKey(nodeParam.getName()))
						{
							modifiedNodeParamList.add(oldLibMap.get(nodeParam.getName()));
							break;
						}
					}
				}
				else
				{
					modifiedNodeParamList.add(nodeParam);
				}
			}
			else if (newPackageType == PackageType.LIB)
			{
				// Removed by the new library: kept only if the configuration or application
				// defines it.
				if (oldCfgPkgParamMap.containsKey(nodeParam.getName()) || oldAppPkgParamMap.containsKey(nodeParam.getName()))
				{
					modifiedNodeParamList.add(nodeParam);
				}
			}

			// A user value is applied only where the new package has the parameter and no
			// higher-precedence package defines it; the configuration checked is the node's
			// current one, which for a CFG swap is already the new one.
			if (null != userGivenParameter.get(nodeParam.getName()) && newPkgParamMap.get(nodeParam.getName()) != null)
			{
				boolean updateValue = false;
				if (newPackageType == PackageType.CFG)
				{
					updateValue = true;
				}
				else if (newPackageType == PackageType.APP
				    && !massModify.isCfgPackageContainsParam(node.getConfigVersionId().getValue(), nodeParam.getName()))
				{
					updateValue = true;
				}
				else if (newPackageType == PackageType.LIB
				    && !massModify.isCfgPackageContainsParam(node.getConfigVersionId().getValue(), nodeParam.getName())
				    && (node.getAppVersionId() == null
				        || !massModify.isAppPackageContainsParam(node.getAppVersionId().getValue(), nodeParam.getName())))
				{
					updateValue = true;
				}

				if (updateValue)
				{
					// Sets the value on every kept entry with that name, which may be the node's
					// object or the new package's.
					for (NodeParam modifiedParam : modifiedNodeParamList)
					{
						if (modifiedParam.getName().equals(nodeParam.getName()))
						{
							modifiedParam.setValue(userGivenParameter.get(nodeParam.getName()));
						}
					}
				}
			}

			// Attributes follow the same precedence rule as user values.
			boolean updateNodeParamAttributes = false;

			if (newPackageType == PackageType.CFG)
			{
				updateNodeParamAttributes = true;
			}
			else if (newPackageType == PackageType.APP
			    && !massModify.isCfgPackageContainsParam(node.getConfigVersionId().getValue(), nodeParam.getName()))
			{
				updateNodeParamAttributes = true;
			}
			else if (newPackageType == PackageType.LIB
			    && !massModify.isCfgPackageContainsParam(node.getConfigVersionId().getValue(), nodeParam.getName())
			    && (node.getAppVersionId() == null
			        || !massModify.isAppPackageContainsParam(node.getAppVersionId().getValue(), nodeParam.getName())))
			{
				updateNodeParamAttributes = true;
			}

			if (updateNodeParamAttributes)
			{
				// Copies flags, dependency, value check and type from the new package onto the
				// node's existing object, leaving its name and value as they were.
				NodeParam np = newPkgParamMap.get(nodeParam.getName());
				if (null != np)
				{
					nodeParam.setParameterFlags(np.getParameterFlags());
					nodeParam.setDependentOnParam(np.getDependentOnParam());
					nodeParam.setDependentValues(np.getDependentValues());
					nodeParam.setValueCheckRegexp(np.getValueCheckRegexp());
					nodeParam.setValueType(np.getValueType());
					nodeParam.setValueTypeAttribute(np.getValueTypeAttribute());
				}
			}

			oldParam.add(nodeParam.getName());
		}

		// Parameters the node never had are appended from the new package, taking a user value
		// when one was given.
		for (String newNodeParam : newPkgParamMap.keySet())
		{
			if (!oldParam.contains(newNodeParam))
			{
				modifiedNodeParamList.add(newPkgParamMap.get(newNodeParam));
				if (userGivenParameter.containsKey(newNodeParam))
				{
					newPkgParamMap.get(newNodeParam).setValue(userGivenParameter.get(newNodeParam));
				}
			}
		}

		// The list object is reused, so anyone holding node.getParams() sees the new contents.
		nodeParamList.clear();
		nodeParamList.addAll(modifiedNodeParamList);
	}

	/**
	 * Throws MassModifyException naming the first user-given parameter that the new package
	 * version lacks, using the lookup for its package type; with no user parameters nothing is
	 * checked.
	 */
	private void chkParamsExistsInNewPackage(PackageDto newPackageDto, Map<String, String> userGivenParameter)
	    throws MassModifyException
	{
		String paramNotFound = null;
		if (newPackageDto.getPackageType() == PackageType.CFG)
		{
			for (String parameterToChk : userGivenParameter.keySet())
			{
				if (!massModify.isCfgPackageContainsParam(newPackageDto.getPackageId(), parameterToChk))
				{
					paramNotFound = parameterToChk;
					break;
				}
			}
		}
		else if (newPackageDto.getPackageType() == PackageType.APP)
		{
			for (String parameterToChk : userGivenParameter.keySet())
			{
				if (!massModify.isAppPackageContainsParam(newPackageDto.getPackageId(), parameterToChk))
				{
					paramNotFound = parameterToChk;
					break;
				}
			}
		}
		else if (newPackageDto.getPackageType() == PackageType.LIB)
		{
			for (String parameterToChk : userGivenParameter.keySet())
			{
				if (!massModify.isLibPackageContainsParam(newPackageDto.getPackageId(), parameterToChk))
				{
					paramNotFound = parameterToChk;
					break;
				}
			}
		}

		if (null != paramNotFound)
		{
			throw new MassModifyException(8, new String[] { paramNotFound,
			    newPackageDto.getPackageName() + "-" + newPackageDto.getNewPackageVersion() });
		}
	}

	/**
	 * These protected accessors and setters expose parse results and let a different reader,
	 * service or params text be set before execute.
	 */
	protected List<StreamNameVersions> getStreamNameVersionsList()
	{
		return streamNameVersionsList;
	}

	protected List<PackageDto> getPackageList()
	{
		return packageList;
	}

	protected void setParams(String params)
	{
		this.params = params;
	}

	protected void setMassModifyService(MassModifyService massModifyService)
	{
		this.massModify = massModifyService;
	}

	protected void setBufferedReaderIn(BufferedReader in)
	{
		this.in = in;
	}
}
