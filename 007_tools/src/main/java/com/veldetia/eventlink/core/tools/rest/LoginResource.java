/*
 * Logs a user in by posting a URL-encoded username and password form to a single endpoint. It
 * returns the cookies from the response for use on later requests. A failure raises a plain
 * Exception whose message gives the status code or the response body.
 */
package com.veldetia.eventlink.core.tools.rest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;

public class LoginResource {

    private Logger log = Logger.getLogger("com.veldetia.eventlink.core.tools.rest.LoginResource");

    private WebResource webResource;


    public LoginResource(URI uri) {
        ClientConfig config = new DefaultClientConfig();
        config.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", true);
        Client client = Client.create(config);
        // Redirects are not followed, so a redirect response from the login endpoint reaches the
        // status check as it is.
        client.setFollowRedirects(false);
        webResource = client.resource(uri);
    }
    
    
    /**
     * Package-private constructor that takes a ready WebResource in place of building a client.
     */
    LoginResource(WebResource mockWebResource) {
        webResource = mockWebResource;
    }

    public List<NewCookie> login(String userName, String password) throws Exception {
        if (userName == null || password == null) {
            throw new Exception("Login failed. username or password not defined. Check that REST_API_USER and REST_API_PASSWORD environment variables are defined.");
        }
       

        log.fine("Trying to login user: " + userName);
        MultivaluedMap<String, String> formData = new MultivaluedMapImpl();
        formData.add("username", userName);
        formData.add("password", password);
     
        ClientResponse response = webResource.type("application/x-www-form-urlencoded").post(ClientResponse.class, formData);
        // Any status from 200 to 399 passes; for example, 302 counts as success because redirects
        // are not followed.
        if(response.getStatus()<200 || response.getStatus()>=400) {
            String message = String.format("Login failed. error code: %s", response.getStatus());
            log.warning(message);
            throw new Exception(message);
        }
       
        
        // Reads the body as a String, so a 200 response whose text contains "FAILED" still fails
        // the login.
        validateLoginResponse(response);
        
        List<NewCookie> cookies = response.getCookies();
        // Only a null list is rejected; an empty list is returned unchanged.
        if(cookies == null) {
            log.log(Level.WARNING,"Login response is lacking cookies.");
            throw new Exception("Login response is lacking cookies.");
        }
        
       return cookies; 
    }

    private void validateLoginResponse(ClientResponse response) throws Exception {
        String responseStr = response.getEntity(String.class);
        if (responseStr.contains("FAILED")) {
            String message = String.format("Login failed. %s", responseStr);
            log.warning(message);
            throw new Exception(message);
        }
    }
}
