/*
 * Declares the operations for applying packages to many streams at once. They turn stream names
 * and versions into stream details and validate requested packages. They also check whether a
 * node's configuration, application or library package holds a given parameter, and read package
 * parameters and node parameters with links.
 */
package com.veldetia.eventlink.core.tools.massmodify.services;

import com.veldetia.eventlink.common.NodeParam;
import com.veldetia.eventlink.core.tools.common.StreamNameVersions;
import com.veldetia.eventlink.core.tools.dto.NodeParamsAndLinksDto;
import com.veldetia.eventlink.core.tools.dto.PackageDto;
import com.veldetia.eventlink.core.tools.dto.StreamDetailDto;
import com.veldetia.eventlink.core.tools.misc.MassModifyException;
import com.veldetia.eventlink.id.LibraryVersionId;

import java.util.List;

public interface MassModifyService {
	
	List<StreamDetailDto> getStreamDetailList(List<StreamNameVersions> streamNameVerList) throws MassModifyException;

	/**
	 * Reports the outcome as a boolean instead of throwing MassModifyException.
	 */
	boolean massModifyPackageToStreams(List<StreamDetailDto> streamDetailList);

	List<PackageDto> validateAndGetPackageDetail(List<PackageDto> packageList) throws MassModifyException;

	LibraryVersionId getLibraryVersionId(String pkgName, String pkgVersion);

	boolean isCfgPackageContainsParam(Long nodeId, String paramName);
	
	boolean isAppPackageContainsParam(Long nodeId, String paramName);
	
	boolean isLibPackageContainsParam(Long nodeId, String paramName);

	List<NodeParam> getPackageParams(PackageDto.PackageType pkgType, Long libraryVersionId);

	/**
	 * Looks up a node by both its stream and its diagram node ID, narrowed by the given parent
	 * node parameter IDs.
	 */
	NodeParamsAndLinksDto getNodeParamsAndLinks(Long streamId, Long diagramNodeId, List<Long> parentNodeParamIds) throws MassModifyException;
}
