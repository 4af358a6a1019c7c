package com.veldetia.eventlink.core.tools.rest;

import com.veldetia.eventlink.core.tools.common.Utils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Base for implementing {@link ElResourceFactory} derivatives.
 */
public abstract  class AbstractResourceFactory implements ElResourceFactory {
    /**
     * Every resource is built from this URI; its scheme decides whether HTTPS settings are
     * applied.
     */
    URI baseUri;

    /**
     * Creates a new instance.
     * @param baseUri the base address of the project REST API. Note that this URI is <em>not</em> that of the RESTful
     *                web service itself, but the API in general.
     */
    public AbstractResourceFactory(URI baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * Derived classes should add the appropriate filters onto the created resource.
     * @param resource the resource onto which the filters shall be added.
     */
    abstract protected void prepareFilters(WebResource resource);

    @Override
    public  WebResource getGenericResource() {
        return createResource();
    }

    @Override
    public  WebResource.Builder forGetJson() {
        return prepareForGetJson(createResource());
    }

    @Override
    public  WebResource.Builder forGetJson(String path) {
        return prepareForGetJson(createResource(path));
    }

    @Override
    public  WebResource.Builder forGetJson(MultivaluedMap<String, String> queryParams) {
        return prepareForGetJson(createResource(queryParams));
    }

    @Override
    public  WebResource.Builder forGetJson(String path, MultivaluedMap<String, String> queryParams) {
        return prepareForGetJson(createResource(path, queryParams));
    }

    @Override
    public  WebResource.Builder forPostForm(String path) {
        WebResource.Builder builder = createResource(path).getRequestBuilder();
        // Form and JSON posts also accept the versioned JSON type, so replies are read as JSON.
        prepareForGetJson(builder);
        return prepareForFormPost(builder);
    }

    @Override
    public  WebResource.Builder forPostJson(String path) {
        WebResource.Builder builder = createResource(path).getRequestBuilder();
        prepareForGetJson(builder);
        return prepareForJsonPost(builder);
    }

    @Override
    public  WebResource.Builder forPostJson() {
        WebResource.Builder builder = createResource().getRequestBuilder();
        prepareForGetJson(builder);
        return prepareForJsonPost(builder);
    }

    @Override
    public WebResource.Builder forDelete(String path) {
        WebResource.Builder builder = createResource(path).getRequestBuilder();
        return builder;
    }

    @Override
    public  WebResource.Builder forGetFile() {
        WebResource resource = createResource();
        return resource.accept(new String[] { "application/vnd.veldetia.eventlink-v1+octet-stream", "application/vnd.veldetia.eventlink-v1+json" });
    }

    @Override
    public  WebResource.Builder forGetFile(String path) {
        WebResource resource = createResource(path);
        return resource.accept(new String[] { "application/vnd.veldetia.eventlink-v1+octet-stream", "application/vnd.veldetia.eventlink-v1+json" });
    }

    @Override
    public  WebResource.Builder forGetFile(String path, MultivaluedMapImpl queryParams) {
        // Query parameters are added after the path, so they go on the final address.
        WebResource resource = createResource(path).queryParams(queryParams);
        return resource.accept(new String[] { "application/vnd.veldetia.eventlink-v1+octet-stream", "application/vnd.veldetia.eventlink-v1+json" });
    }

    /**
     * Attaches the appropriate media types onto the builder for form posts.
     * @param builder the builder onto which the types shall be attached.
     * @return the builder parameter.
     */
    protected WebResource.Builder prepareForFormPost(WebResource.Builder builder) {
        return builder.type(MediaType.MULTIPART_FORM_DATA_TYPE);
    }

    /**
     * Attaches the appropriate media types onto the builder for JSON posts.
     * @param builder the builder onto which the types shall be attached.
     * @return the builder parameter.
     */
    protected WebResource.Builder prepareForJsonPost(WebResource.Builder builder) {
        return builder.type("application/vnd.veldetia.eventlink-v1+json");
    }

    /**
     * Create a resource for the specified path and query parameters.
     * @param path the path for the resource.
     * @param queryParams any HTTP get query parameters for the resource.
     * @return the created resource.
     */
    protected WebResource createResource(String path, MultivaluedMap<String, String> queryParams) {
        return createResource(path).queryParams(queryParams);
    }

    /**
     * Create a root resource with the specified query parameters.
     * @param queryParams any HTTP get query parameters for the resource.
     * @return the created resource.
     */
    protected WebResource createResource(MultivaluedMap<String, String> queryParams) {
        return createResource().queryParams(queryParams);
    }

    /**
     * Create a resource for the specified path.
     * @param path the path for the resource.
     * @return the created resource.
     */
    protected WebResource createResource(String path) {
        return createResource().path(path);
    }

    /**
     * Create a root resource.
     * @return the created resource.
     */
    protected WebResource createResource() {
        ClientConfig clientConfig = new DefaultClientConfig();
        // A null scheme, as in a relative URI, throws a NullPointerException here; the scheme
        // match is case-sensitive.
        boolean ssl = baseUri.getScheme().equals("https") ? true : false;

        prepareConfig(clientConfig, ssl);

        WebResource resource = Client.create(clientConfig).resource(baseUri);

        prepareFilters(resource);

        return resource;
    }

    /**
     * Attaches the appropriate media types onto the builder for JSON gets.
     * @param resource the resource used to create a builder, which shall be modified.
     * @return the builder that was created using the resource.
     */
    protected  WebResource.Builder prepareForGetJson(WebResource resource) {
        return prepareForGetJson(resource.getRequestBuilder());
    }

    /**
     * Attaches the appropriate media types onto the builder for JSON gets.
     * @param builder the builder onto which the types shall be attached.
     * @return the builder parameter.
     */
    protected  WebResource.Builder prepareForGetJson(WebResource.Builder builder) {
        return builder.accept(new String[] { "application/vnd.veldetia.eventlink-v1+json" });
    }

    /**
     * Attaches Jersey and SSL properties onto the client config.
     * @param clientConfig the config to modify.
     * @param ssl whether SSL properties should be added.
     */
    protected void prepareConfig(ClientConfig clientConfig, boolean ssl) {
        clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

        if (ssl) {
            /* Initialize SSL context */
            String sslProtocol = Utils.isIbmJre() ? "SSL_TLS" : "SSL";

            try {
                /* Platform default trust managers and host name verification */
                SSLContext ctx = SSLContext.getInstance(sslProtocol);
                // Null managers and random source mean the platform default key store, trust store
                // and SecureRandom are used.
                ctx.init(null, null, null);

                clientConfig.getProperties().put(
                    HTTPSProperties.PROPERTY_HTTPS_PROPERTIES,
                    new HTTPSProperties(HttpsURLConnection.getDefaultHostnameVerifier(), ctx));
            }
            catch (NoSuchAlgorithmException e) {
                // A missing protocol or failed init is treated as a setup fault and raised
                // unchecked.
                throw new IllegalStateException(e);
            }
            catch (KeyManagementException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
