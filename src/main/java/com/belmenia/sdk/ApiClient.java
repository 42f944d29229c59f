package com.belmenia.sdk;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * HTTP access to the Carnival API. The JSON methods take paths relative to the base URL; getHTML
 * and followSailthruLink take absolute URLs.
 */
interface ApiClient {

    /**
     * Issues a DELETE with the specified path.
     * @param path relative path
     * @return response as JSON
     * @throws IOException can throw UnknownHostException or if it does not return one of 20x response code
     */
   @NonNull JSONObject delete(String path) throws IOException;

    /**
     * Follows Sailthru link. Closes responses, ignores body
     * @param url sailthru click url
     * @throws IOException can throw UnknownHostException
     */
    void followSailthruLink(String url) throws IOException;

    /**
     * Issues a get request to the specified path and returns the body response as JSON.
     * @param path relative path
     * @return  JSON Object representation of the response
     * @throws IOException can throw UnknownHostException or if it does not return one of 20x response code
     */
    @NonNull JSONObject get(String path) throws IOException;

    /**
     * Acts as a builder. Builds a basic request to the base
     * @return request builder
     */
    Request.Builder getBuilder();

    /**
     * Issues a get request to the specified path and returns the body response as String.
     * @param path an absolute path
     * @return String representation of the response.
     * @throws IOException can throw UnknownHostException
     */
    String getHTML(String path) throws IOException;

    /**
     * Issues PATCH request.
     * @param path relative path
     * @param body request body as JSON
     * @return body response as JSON
     * @throws IOException can throw UnknownHostException or if it does not return one of 20x response code
     */
    @NonNull JSONObject patch(String path, JSONObject body) throws IOException;

    /**
     * Issues POST request with an empty JSON body
     * @param path relative path
     * @return response as JSON
     * @throws IOException can throw UnknownHostException or if it does not return one of 20x response code
     */
    @NonNull JSONObject post(String path) throws IOException;

    /**
     * Issues POST request with a body request
     * @param path relative path
     * @param body request body as JSON
     * @return response as JSON
     * @throws IOException can throw UnknownHostException or if it does not return one of 20x response code
     */
    @NonNull JSONObject post(String path, JSONObject body) throws IOException;

    /**
     * Issues PUT request with a body request
     * @param path relative path
     * @param body request body as JSON
     * @return response as JSON
     * @throws IOException can throw UnknownHostException or if it does not return one of 20x response code
     */
    @NonNull JSONObject put(String path, JSONObject body) throws IOException;
}
