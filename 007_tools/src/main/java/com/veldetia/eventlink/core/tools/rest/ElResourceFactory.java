package com.veldetia.eventlink.core.tools.rest;

import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Abstracts the creation of Jersey {@link WebResource}s.
 */
public interface ElResourceFactory {
    /**
     * Construct a JSON get request.
     * @return the created request.
     */
    public WebResource.Builder forGetJson();

    /**
     * Construct a JSON get request.
     * @param path the path for the request.
     * @return the created request.
     */
    public WebResource.Builder forGetJson(String path);

    /**
     * Construct a JSON post request.
     * @param path the path for the request.
     * @return the created request.
     */
    public WebResource.Builder forPostJson(String path);

    /**
     * Construct a JSON post request.
     * @return the created request.
     */
    public WebResource.Builder forPostJson();

    /**
     * Construct a file get request.
     * @return the created request.
     */
    public WebResource.Builder forGetFile();

    /**
     * Construct a file get request.
     * @param path the path for the request.
     * @return the created request.
     */
    public WebResource.Builder forGetFile(String path);

    /**
     * Construct a file get request.
     * @param path the path for the request.
     * @param queryParams HTTP get query parameters for the request.
     * @return the created request.
     */
    public WebResource.Builder forGetFile(String path, MultivaluedMapImpl queryParams);

    /**
     * Construct a generic request using a new root resource.
     * @return the created resource.
     */
    public WebResource getGenericResource();

    /**
     * Construct a JSON get request for the root resource.
     * @param queryParams HTTP get query parameters for the request.
     * @return the request builder.
     */
    public WebResource.Builder forGetJson(MultivaluedMap<String, String> queryParams);

    /**
     * Construct a JSON get request.
     * @param path the path for the request.
     * @param queryParams HTTP get query parameters for the request.
     * @return the request builder.
     */
    public WebResource.Builder forGetJson(String path, MultivaluedMap<String, String> queryParams);

    /**
     * Construct a form post request.
     * @param path the path for the request.
     * @return the request builder.
     */
    public WebResource.Builder forPostForm(String path);

    /**
     * Construct a delete request.
     * @param path the path for the request.
     * @return the request builder.
     */
    public WebResource.Builder forDelete(String path);
}
