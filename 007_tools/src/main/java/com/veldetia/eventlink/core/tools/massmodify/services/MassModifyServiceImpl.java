/*
 * Resolves stream names and version selections into stream detail records, checks modified stream
 * details back in as work streams, and validates packages against caches built from the package
 * service. getStreamDetailList reloads the process stream cache and picks one or more version ids
 * per stream: an explicit version number, or else the monitored stream's active version, or else
 * the entry with the highest stream version id. It then fetches a detail record for each chosen
 * id. validateAndGetPackageDetail is the only caller of initPackagesMap, so it must run before
 * getLibraryVersionId, the is*PackageContainsParam checks and getPackageParams. Until it runs,
 * those methods see empty maps and return null, false or an empty list. massModifyPackageToStreams
 * reports failures through its boolean result instead of throwing.
 */
package com.veldetia.eventlink.core.tools.massmodify.services;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.tools.common.StreamNameVersions;
import com.veldetia.eventlink.core.tools.common.Utils;
import com.veldetia.eventlink.core.tools.dto.LinkedNodeDto;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;
import com.veldetia.eventlink.core.tools.dto.PackageDto;
import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamDto;
import com.veldetia.eventlink.core.tools.dto.WorkStreamResponseDto;
import com.veldetia.eventlink.core.tools.misc.MassModifyException;
import com.veldetia.eventlink.core.tools.services.NodeConfigService;
import com.veldetia.eventlink.core.tools.services.PackageService;
import com.veldetia.eventlink.core.tools.services.StreamService;
import com.veldetia.eventlink.core.tools.services.StreamVersionsService;
import com.veldetia.eventlink.id.LibraryVersionId;
import com.veldetia.eventlink.id.StreamId;
import com.veldetia.eventlink.id.StreamVersionId;
import com.veldetia.eventlink.services.AppDto;
import com.veldetia.eventlink.services.CfgDto;
import com.veldetia.eventlink.services.LibDto;
import com.veldetia.eventlink.services.streams.StreamDto;
import com.veldetia.eventlink.services.streams.StreamVersionDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances keep state between calls: the stream cache and six plain HashMaps are replaced or
 * cleared and refilled by service calls. One instance therefore carries the results of its last
 * validation and stream load.
 */
public class MassModifyServiceImpl implements MassModifyService {
	
    private static final Logger logger = Logger.getLogger(MassModifyServiceImpl.class.getCanonicalName());

    /**
     * The four collaborating services are set only by the constructor, which does not check them
     * for null.
     */
    private StreamService streamService = null;
    private StreamVersionsService streamVersionService = null;
    private PackageService packageService = null;
    private NodeConfigService nodeConfigService = null;

    /**
     * Keyed by stream id and holds process streams only. It stays null until loadStreamCache first
     * runs, and a reload replaces the whole map.
     */
    private Map<StreamId, StreamDto> streamsCache = null;

    // key: "<name>-<version>"
    private Map<String, CfgDto> cfgPkgMap = new HashMap<String, CfgDto>();
    /**
     * The app and lib maps use the same name-version key, built by createPackageNameVersionString.
     * A later package with the same name and version overwrites the earlier entry in its map.
     */
    private Map<String, AppDto> appPkgMap = new HashMap<String, AppDto>();
    private Map<String, LibDto> libPkgMap = new HashMap<String, LibDto>();

    /**
     * The parameter maps are keyed by package uid, not by name-version. They are filled together
     * with the package maps in initPackagesMap and read by the parameter lookup methods.
     */
    private Map<Long, List<NodeParam>> cfgParamsMap = new HashMap<Long, List<NodeParam>>();
    private Map<Long, List<NodeParam>> appParamsMap = new HashMap<Long, List<NodeParam>>();
    private Map<Long, List<NodeParam>> libParamsMap = new HashMap<Long, List<NodeParam>>();

    public MassModifyServiceImpl(StreamService streamService, StreamVersionsService streamVersionService, PackageService packageService, NodeConfigService nodeConfigService) {        
        this.streamService = streamService;
        this.streamVersionService = streamVersionService;
        this.packageService = packageService;
        this.nodeConfigService = nodeConfigService;
    }
    
    /* (non-Javadoc)
     * @see com.veldetia.eventlink.core.tools.massmodify.services.MassModifyService#getStreamDetailList(java.util.List)
     */
    @Override
    public List<StreamDetailDto> getStreamDetailList(List<StreamNameVersions> streamNameVersionsList) throws MassModifyException {
    	

        // A null or empty list means every cached process stream is used with its default version.
        // Otherwise only the named streams are used.
        boolean streamNameSpecified = (streamNameVersionsList != null && !streamNameVersionsList.isEmpty());
        List<StreamDetailDto> StreamDetailDtoList = new ArrayList<>();
        
        // Maps each chosen stream version id to its stream version number. Keying by id collapses
        // repeated selections of the same version into one entry. Because this is a HashMap, the
        // returned list does not follow the input order.
        Map<StreamVersionId, Long> streamVersionByVersionIdMap = new HashMap<>();
          
        // this retrieves processStreams only
        loadStreamCache(true);

        if (streamNameSpecified) {
            Collection<StreamDto> streamDtoCollection = streamsCache.values();       
            for (StreamNameVersions streamNameVersions : streamNameVersionsList) { //this is the list of StreamName passed in 
                // Set when any cached stream has this exact name. The inner loop does not break,
                // so every cache entry with that name is processed.
                boolean streamFound = false;         
                for (StreamDto restStreamDto : streamDtoCollection) {
                	// The name comparison is exact and case-sensitive.
                	if (restStreamDto.getName().equals(streamNameVersions.getName())) {
                		streamFound = true;
                		
                		// retrieve all stream versions from this specific stream
                		List<StreamVersionDto> streamVersionDtoList = getStreamVersion(restStreamDto.getStreamId(), restStreamDto.getName());
                		
                		// Each entry of the versions list, expanded by Utils into numbers, is
                		// resolved separately.
                		if (streamNameVersions.getVersions() != null && !streamNameVersions.getVersions().isEmpty())
                		{
                			// there are versions/ranges specified, so we need to go through each of these and get their streamVersionIds
                			for (Number version : Utils.getStreamVersionsAsNumbers(streamNameVersions.getVersions())){
                				StreamVersionId streamVersionId = null;
                				
                            	// A concrete number must exist among the stream's versions. For
                            	// example, asking for 3 on a stream with versions 1 to 5 returns
                            	// version 3's id. Asking for 9 throws code 2 from
                            	// getStreamVersionIdByVersion.
                            	if (version.intValue() != Utils.STREAM_VERSION_NOT_DEFINED) {
                            		streamVersionId = getStreamVersionIdByVersion(streamVersionDtoList, (version.longValue()), restStreamDto.getName());
                            	}
                            	else {
                            		// need to determine the appropriate streamVersion for use in setting valid versions 
                        			// attempt to get the monitored stream version
                					StreamVersionDto monitoredVersion = getMonitoredStreamVersion(streamVersionDtoList);
                					// For the not-defined marker, version is reassigned here, so
                					// the map stores the real number of the chosen entry rather
                					// than the marker value.
                					if(monitoredVersion == null) {
                						// no monitored version, look to get the max streamVersion
                						StreamVersionDto sv = getMaxStreamVersionIdWithVersion(streamVersionDtoList);
                						// sv is not null here because getStreamVersion has already
                						// thrown for a null or empty version list.
                						version = sv.getStreamVersion();
                						streamVersionId = sv.getStreamVersionId();                              						
                					}
                					else {
                						// found a monitored stream
                						version = monitoredVersion.getStreamVersion();
                						streamVersionId = monitoredVersion.getStreamVersionId();   
                					}
                    			
                            	}        
                            	// as long as we have something for streamVersionId, add this to the map (e.g. a streamVersionId and streamVersion
                            	if (streamVersionId != null ) {
                            		logger.finest("Adding stream ["+restStreamDto.getName()+"] versionId " + streamVersionId.getValue() + " as mass modify candidate.");
                            		// If another entry has already put the same id, this
                            		// overwrites its version number with the same or a different
                            		// value.
                            		streamVersionByVersionIdMap.put(streamVersionId, version.longValue());
                            	}
                			}		
                		}
                		else {
                			// no versions/ranges specified, will just use the monitored , or if none, the max streamVersionId
                			StreamVersionDto streamVersion = null;
        					// attempt to get the monitored stream version
        					StreamVersionDto monitoredVersion = getMonitoredStreamVersion(streamVersionDtoList);
        					// With no versions given, the default is the monitored active version,
        					// falling back to the highest stream version id.
        					if(monitoredVersion == null) {
        						// no monitored version, look to get the max streamVersionId
        						streamVersion = getMaxStreamVersionIdWithVersion(streamVersionDtoList);  
        					}	
        					else {
        						streamVersion = monitoredVersion;
        					}
        					logger.finest("Adding stream ["+restStreamDto.getName()+"] versionId " + streamVersion.getStreamVersionId().getValue() + " as mass modify candidate.");
                        	// The chosen entry's own version number is stored alongside its id.
                        	streamVersionByVersionIdMap.put(streamVersion.getStreamVersionId(), new Long(streamVersion.getStreamVersion()));
                		} 
                		
                	}   
                	
                }
                // The first unmatched name throws code 1 with that name. Candidates gathered for
                // earlier names are discarded and no details are fetched.
                if (!streamFound) {
                	StringBuilder s = new StringBuilder();
                	s.append("Unable to retrieve stream record with streamName [");
                	s.append(streamNameVersions.getName());
                	s.append("]");
                	logger.info(s.toString());
                    throw new MassModifyException(1, new String[]{streamNameVersions.getName()});
                }
            }
        }
        else {
        	
            // Every process stream is included. A stream with no versions makes getStreamVersion
            // throw code 1, which aborts the whole call.
            for (StreamDto restStreamDto : streamsCache.values()) {  
            	// retrieve all stream versions from this specific stream
        		List<StreamVersionDto> streamVersionDtoList = getStreamVersion(restStreamDto.getStreamId(), restStreamDto.getName());
        		StreamVersionDto streamVersion = null;
        		
        		// attempt to get the monitored stream version
				StreamVersionDto monitoredVersion = getMonitoredStreamVersion(streamVersionDtoList);
				if(monitoredVersion == null) {
					// no monitored version, look to get the max streamVersionId
					streamVersion = getMaxStreamVersionIdWithVersion(streamVersionDtoList);   		
				}	
				else {
					streamVersion = monitoredVersion;
				}
				logger.finest("Adding stream ["+restStreamDto.getName()+"] versionId " + streamVersion.getStreamVersionId().getValue() + " as mass modify candidate.");
            	streamVersionByVersionIdMap.put(streamVersion.getStreamVersionId(), new Long(streamVersion.getStreamVersion()));
            }
           
        }
       
       
        // sets StreamDetailDtoList and sets streamVersion 
        for (StreamVersionId streamVersionId: streamVersionByVersionIdMap.keySet()) {
        	// Makes one service call per chosen version id.
        	StreamDetailDto streamDetailDto = streamVersionService.getStreamDetail(streamVersionId);
            // Replaces whatever version number the detail came with by the number chosen above.
            streamDetailDto.setStreamVersion(streamVersionByVersionIdMap.get(streamVersionId).longValue());  
            // populate the originalNodeVersionId for each of the nodes
            if(streamDetailDto.getNodes() != null)
            {
                for (LinkedNodeDto node : streamDetailDto.getNodes()) {
                    // Copies each node's current version id into originalNodeVersionId, keeping
                    // the value as it was fetched even if nodeVersionId is changed later.
                    node.setOriginalNodeVersionId(node.getNodeVersionId());
                }
            }
            StreamDetailDtoList.add(streamDetailDto);
        }
        
    	return StreamDetailDtoList;
    }
    
    
    /* (non-Javadoc)
     * @see com.veldetia.eventlink.core.tools.massmodify.services.MassModifyService#massModifyPackageToStreams(java.util.List)
     */
    @Override
    public boolean massModifyPackageToStreams(List<StreamDetailDto> streamDetailDtoList) {
    	// Becomes true once any stream fails, and stays true for the rest of the loop.
    	boolean hasError = false;
    	
        for (StreamDetailDto streamDetailDto : streamDetailDtoList) {
        	// Each stream is checked in independently, so one failure does not stop the rest.
        	try {
        		// Create work stream request and set stream id, name, params and version
                WorkStreamDto workStreamDto = new WorkStreamDto();                
                workStreamDto.setStreamId(streamDetailDto.getStreamId());
                workStreamDto.setStreamName(streamDetailDto.getStreamName());
                workStreamDto.setStreamParams(streamDetailDto.getStreamParams());
                workStreamDto.setStreamVersion(streamDetailDto.getStreamVersion());
                // The new work stream is based on the version id the detail was loaded from.
                workStreamDto.setBasedOnVersion(streamDetailDto.getStreamVersionId());
                
                // set nodes, default host and description
                workStreamDto.setNodes(streamDetailDto.getNodes());
                workStreamDto.setDefaultHost(streamDetailDto.getDefaultHost());
                workStreamDto.setDescription(streamDetailDto.getDescription());
                // Node logging runs only at FINEST level and only when the node list is present.
                if(workStreamDto.getNodes() != null) {
    				for(LinkedNodeDto node:workStreamDto.getNodes()){
    					logger.finest("Checking in node: " + node.toString());
    				}
                }  
                WorkStreamResponseDto response = streamVersionService.checkInWorkstream(workStreamDto);
                // A null response throws code 5. A response with a non-empty code counts as a
                // failure, while a null or empty code counts as success.
                if (response == null) {
                    throw new MassModifyException(5, new Object[]{streamDetailDto.getStreamName(),streamDetailDto.getStreamVersion()});
                }
                else
                if (response.getCode()!= null && response.getCode().length() > 0) {                                    
                    // Two known response codes map to exception codes 4 and 3, the second one
                    // carrying the response errors. Any other code becomes a message-only
                    // exception.
                    if (response.getCode().equals("BASE_STREAM_NOT_FOUND")) {
                        throw new MassModifyException(4, new Object[]{streamDetailDto.getStreamName(), response.getStreamId(), streamDetailDto.getStreamVersion(), response.getCode()});
                    } else if (response.getCode().equals("STREAM_VALIDATION_FAILED")) {
                        throw new MassModifyException(3, new Object[]{streamDetailDto.getStreamName(), streamDetailDto.getStreamVersion(), response.getCode(), response.getErrors()});
                    } 
                    else {
                        throw new MassModifyException ("Unable to check in stream [" + streamDetailDto.getStreamName() + "] version [" + streamDetailDto.getStreamVersion() + "], ResponseCode [" + response.getCode() + "]");
                    }
                    
                }
        	} 
        	catch (MassModifyException mme) {
        		// Only MassModifyException is caught here. Any other runtime exception from the
        		// service leaves the loop and the method.
        		logger.log(Level.SEVERE, "Error occured when modifying stream.", mme);
        		// we do not want to completely exit out for one single stream out of a list of streams
        		// instead we set the 'hasError' and continue processing the next stream
        		hasError = true;
        	}
    	    
        	
        }
        // True only when every stream in the list checked in without a MassModifyException.
        return !hasError;
        
    }


	
    /* (non-Javadoc)
     * @see com.veldetia.eventlink.core.tools.massmodify.services.MassModifyService#validateAndGetPackageDetail(java.util.List)
     */
    @Override
    public List<PackageDto> validateAndGetPackageDetail(List<PackageDto> packageDtoList) throws MassModifyException {
        
    	// this will initialize the list of package maps that associate a 'nameVersion' string with the retrieved package dto
       	// validate the package exists and find out what kind of package it is and also the packageId
    	initPackagesMap();
     	
    	// Rebuilds all six caches first, then resolves each package's new version to a type and
    	// uid, failing on the first unknown package.
    	for (PackageDto packageDto : packageDtoList) {
    		boolean foundNewPkgType = false;
    		// Builds the lookup key; for example, name "core" with new version "2.1" gives
    		// "core-2.1".
    		String newPkgNameVersion = createPackageNameVersionString(packageDto.getPackageName(), packageDto.getNewPackageVersion());
    		String oldPkgNameVersion = null;
    		// The old version is optional and is only checked when present.
    		if(packageDto.getOldPackageVersion() != null) {
    			oldPkgNameVersion = createPackageNameVersionString(packageDto.getPackageName(), packageDto.getOldPackageVersion());
    		}                
              
    		// The maps are searched in the order cfg, app, lib. If the same key exists in several
    		// maps, the first match decides the type.
    		if (cfgPkgMap.containsKey(newPkgNameVersion)) {            	
    			packageDto.setPackageType(PackageDto.PackageType.CFG);
    			// The package id is the uid of the new version, not of the old one.
    			packageDto.setPackageId(cfgPkgMap.get(newPkgNameVersion).getUid());
    			foundNewPkgType = true;
    		} 
    		else if (appPkgMap.containsKey(newPkgNameVersion)) {
    			packageDto.setPackageType(PackageDto.PackageType.APP);       
    			packageDto.setPackageId(appPkgMap.get(newPkgNameVersion).getUid());
    			foundNewPkgType = true;
    		} 
    		else if (libPkgMap.containsKey(newPkgNameVersion)) {
    			packageDto.setPackageType(PackageDto.PackageType.LIB);   
    			packageDto.setPackageId(libPkgMap.get(newPkgNameVersion).getUid());
    			foundNewPkgType = true;
    		}

    		// Code 6 carries the name-version string that was not found.
    		if (!foundNewPkgType) {
    			throw new MassModifyException(6, new String[]{newPkgNameVersion});
    		}
    		else {
    			// check if the supplied old Package name and version exist
    			if (oldPkgNameVersion!= null && !cfgPkgMap.containsKey(oldPkgNameVersion) && !appPkgMap.containsKey(oldPkgNameVersion) && !libPkgMap.containsKey(oldPkgNameVersion)) {
    				// The old version only needs to exist in one of the three maps. It is not
    				// required to have the same type as the new version.
    				throw new MassModifyException(6, new String[]{oldPkgNameVersion});
    			}
    		}
    	}
    	
    	// Returns the same list that was passed in, with its entries updated in place with type
    	// and id.
    	return packageDtoList;
    }
	
	
    private void initPackagesMap() throws MassModifyException {
        // All six maps are cleared, so entries from an earlier call do not survive a refresh.
        cfgPkgMap.clear();
        appPkgMap.clear();
        libPkgMap.clear();

        cfgParamsMap.clear();
        appParamsMap.clear();
        libParamsMap.clear();

        try {
            // Makes one getNodeParams call per package. The uid goes in the argument position for
            // this package kind, and the other two positions are null.
            for (CfgDto dto : packageService.getCfgs()) {
                cfgPkgMap.put(createPackageNameVersionString(dto.getName(), dto.getVersion()), dto);
                List<NodeParam> nodeParams = nodeConfigService.getNodeParams(String.valueOf(dto.getUid()), null, null);
                cfgParamsMap.put(dto.getUid(), nodeParams);
            }
        } catch (Exception e) {
            // Any exception, including one from getNodeParams, becomes code 7 with the category
            // label. Entries added before the failure remain, and the later categories stay empty.
            throw new MassModifyException(7, new String[]{"Configurations", e.getMessage()});
        }

        try {
            // Applications pass their uid as the second argument of getNodeParams.
            for (AppDto dto : packageService.getApps()) {
                appPkgMap.put(createPackageNameVersionString(dto.getName(), dto.getVersion()), dto);
                List<NodeParam> nodeParams = nodeConfigService.getNodeParams(null, String.valueOf(dto.getUid()), null);
                appParamsMap.put(dto.getUid(), nodeParams);
            }
        } catch (Exception e) {
            throw new MassModifyException(7, new String[]{"Applications", e.getMessage()});
        }
              
        try {
            // Libraries pass their uid as the third argument of getNodeParams.
            for (LibDto dto : packageService.getLibs()) {
                libPkgMap.put(createPackageNameVersionString(dto.getName(), dto.getVersion()), dto);
                List<NodeParam> nodeParams = nodeConfigService.getNodeParams(null, null, String.valueOf(dto.getUid()));
                libParamsMap.put(dto.getUid(), nodeParams);
            }
        } catch (Exception e) {
            throw new MassModifyException(7, new String[]{"Libraries", e.getMessage()});
        }
    }

    /**
     * Joins name and version with a hyphen; for example, "core" and "2.1" give "core-2.1". pkgName
     * must not be null because the StringBuilder constructor rejects null, while a null version is
     * appended as "null".
     */
    private String createPackageNameVersionString(String pkgName, String pkgBaseVersion) {
        StringBuilder sb = new StringBuilder(pkgName);
        sb.append("-").append(pkgBaseVersion);
        return sb.toString();
    }

    /**
     * Rebuilds the cache from getProcessStreams. A later stream with a duplicate stream id
     * replaces the earlier one.
     */
    private void loadStreamCache(boolean reload) {
        if (reload || streamsCache.isEmpty()) {
            streamsCache = new HashMap<StreamId, StreamDto>();
            List<StreamDto> streamsDtoList = streamService.getProcessStreams();
            for(StreamDto streamDto : streamsDtoList) {
            	streamsCache.put(streamDto.getStreamId(),streamDto);
            }
        }
    }

    /**
     * Throws code 1 for a null or empty result, so callers can rely on a non-empty list.
     */
    private List<StreamVersionDto> getStreamVersion(StreamId streamId, String streamName) throws MassModifyException {
         
    	List<StreamVersionDto> streamVersionDtoList = (streamVersionService.getStreamVersions(streamId));
        if (streamVersionDtoList == null || streamVersionDtoList.isEmpty()) {
        	StringBuilder s = new StringBuilder();
        	s.append("Unable to retrieve StreamVersion record for StreamName [");
        	s.append(streamName);
        	s.append("] with StreamId [");
        	s.append(streamId.getValue());
        	s.append("]");
        	logger.info(s.toString());
            throw new MassModifyException(1, new String[]{streamName});
        }
    
        return streamVersionDtoList;
    	
    }
    
    /**
     * Compares stream version ids, not version numbers, and on a tie keeps the first entry. For
     * example, ids 10, 42 and 17 give the entry with 42. It returns null only for an empty list.
     */
    private StreamVersionDto getMaxStreamVersionIdWithVersion(List<StreamVersionDto> streamVersionDtoList) {
    	 StreamVersionDto maxStreamVersionDto = null;
    	 // keep the entry with the highest streamVersionId
    	 for (StreamVersionDto streamVersionDto: streamVersionDtoList) {
    		 if (maxStreamVersionDto == null || (streamVersionDto.getStreamVersionId().getValue() > maxStreamVersionDto.getStreamVersionId().getValue())) {
    			 maxStreamVersionDto = streamVersionDto;
    		 }
    	 }
    	 return maxStreamVersionDto;
    }
    
    /**
     * Calls getMonitoredStreams on every invocation. It returns the first version whose stream id
     * and version id equal a monitored stream's active version id, or null if there is none.
     */
    private StreamVersionDto getMonitoredStreamVersion(List<StreamVersionDto> streamVersionDtoList) {
    	List<StreamDto> monitoredStreams = streamService.getMonitoredStreams();
    	StreamVersionDto monitoredVersion = null;
		for(StreamDto monitoredStream : monitoredStreams){
			logger.finest( "getMonitoredStreamVersion: Checking monitored stream [" + monitoredStream.getName() + "] with streamId " + monitoredStream.getStreamId() + " and activeVersionId " + monitoredStream.getActiveVersionId() );
			for(StreamVersionDto streamVersion : streamVersionDtoList){
				logger.finest( "getMonitoredStreamVersion: against " + streamVersion.getName() + " with streamId " + streamVersion.getStreamId() + " and streamVersionId " + streamVersion.getStreamVersionId() );
				if( monitoredStream.getStreamId().equals(streamVersion.getStreamId()) && monitoredStream.getActiveVersionId().equals(streamVersion.getStreamVersionId())) {
					logger.finest("Mass modify stream candidate found: ["+streamVersion.getName()+"] version " + streamVersion.getStreamVersion());
					monitoredVersion = streamVersion;
					break;
				}
			}
			// Stops scanning the remaining monitored streams once a match is found in the inner
			// loop.
			if(monitoredVersion != null) {
				break;
			}
		}
		return monitoredVersion;
    }
	
    /**
     * Matches on the version number and returns the id of the first entry with that number. If
     * none matches, it throws code 2 with the stream name and the number.
     */
    private StreamVersionId getStreamVersionIdByVersion(List<StreamVersionDto> streamVersionDtoList, long streamVersion, String streamName) throws MassModifyException {
        for (StreamVersionDto streamVersionDto : streamVersionDtoList) {
            if (new Long(streamVersionDto.getStreamVersion()).longValue() == streamVersion) {
                return streamVersionDto.getStreamVersionId();
            }
        }
        throw new MassModifyException(2, new String[]{streamName, String.valueOf(streamVersion)}); 
    }


	@Override
	public LibraryVersionId getLibraryVersionId(String libName, String libVersion) {
		// Stays null when the name-version key is unknown, including before
		// validateAndGetPackageDetail has filled the map.
		LibraryVersionId libVersionId = null;
        if (libPkgMap != null) {
        	LibDto lib = libPkgMap.get(createPackageNameVersionString(libName, libVersion));
        	if (lib != null) {
        		// Wraps the library's uid, the same value used as a key in libParamsMap.
        		libVersionId = new LibraryVersionId(lib.getUid());
        	}
        }
    	return libVersionId;
	}

	@Override
	public boolean isCfgPackageContainsParam(Long cfgVersionId, String parameterToChk) {
		// A null parameter name is never treated as contained.
		if (parameterToChk == null) {
			return false;
		}
		
		// The id must be a config uid loaded by initPackagesMap. An unknown id gives false, and
		// names are compared exactly.
		if (cfgParamsMap.containsKey(cfgVersionId)) {
            for (NodeParam nodeParam : cfgParamsMap.get(cfgVersionId)) {
                if (parameterToChk.equals(nodeParam.getName())) {
                    return true;
                }
            }
        }
		
		return false;
	}

	@Override
	public boolean isAppPackageContainsParam(Long appVersionId, String parameterToChk) {
		// Same lookup as the config check, against the application parameter map.
		if (parameterToChk == null) {
			return false;
		}
		
		if (appParamsMap.containsKey(appVersionId)) {
            for (NodeParam nodeParam : appParamsMap.get(appVersionId)) {
                if (parameterToChk.equals(nodeParam.getName())) {
                    return true;
                }
            }
        }
		
		return false;
	}

	@Override
	public boolean isLibPackageContainsParam(Long libVersionId, String parameterToChk) {
		// Same lookup as the config check, against the library parameter map.
		if (parameterToChk == null) {
			return false;
		}
		
		if (libParamsMap.containsKey(libVersionId)) {
            for (NodeParam nodeParam : libParamsMap.get(libVersionId)) {
                if (parameterToChk.equals(nodeParam.getName())) {
                    return true;
                }
            }
        }
		
		return false;
	}
	
	@Override
	public List<NodeParam> getPackageParams(PackageDto.PackageType packageType, Long packageVersionId) {
		// Returns a new list, so callers can change it without altering the cache, although the
		// NodeParam objects are shared. An unknown type or id yields an empty list.
		List<NodeParam> packageParams = new ArrayList<NodeParam>();
		
		if (packageType == PackageDto.PackageType.CFG) {
            if (cfgParamsMap.containsKey(packageVersionId)) {
            	packageParams.addAll(cfgParamsMap.get(packageVersionId));
            }
		}
		else if (packageType == PackageDto.PackageType.APP) {
			if (appParamsMap.containsKey(packageVersionId)) {
            	packageParams.addAll(appParamsMap.get(packageVersionId));
            }
		}	
		else if (packageType == PackageDto.PackageType.LIB) {
			if (libParamsMap.containsKey(packageVersionId)) {
            	packageParams.addAll(libParamsMap.get(packageVersionId));
            }
		}	
		return packageParams;
	}

	@Override
	public NodeParamsAndLinksDto getNodeParamsAndLinks(Long cfgVersionId, Long appVersionId, List<Long> libVersionIds) throws MassModifyException {
		// Library ids are passed as strings. A null or empty list is passed as null.
		List<String> libVersionIdList = null;
		if (libVersionIds != null && libVersionIds.size() > 0) {
			libVersionIdList = new ArrayList<String>(libVersionIds.size());
			for (Long libVersionId : libVersionIds) {
				libVersionIdList.add(String.valueOf(libVersionId));
			}
		}
		NodeParamsAndLinksDto nodeParamsLinks = null;
		try {
			// A missing config or application id is sent as "0".
			nodeParamsLinks = nodeConfigService.getNodeParamsAndLinks((cfgVersionId == null ? "0"  : cfgVersionId.toString()), (appVersionId == null ? "0" : appVersionId.toString()), libVersionIdList);
		} catch (Exception e) {
			// Any failure from the node config service becomes code 9 carrying the exception
			// message.
			throw new MassModifyException(9, new String[]{e.getMessage()});
		}
		return nodeParamsLinks;
	}


		
}
