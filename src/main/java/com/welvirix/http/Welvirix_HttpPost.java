package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Class for POST HTTP call to Welvirix
 */
public final class Welvirix_HttpPost {

	/**
	 * Creates HttpPost request object
	 * 
	 * @param uri
	 *            uri of the request
	 * @param jsonBody
	 *            JSON body of the request
	 * @param requiredParams
	 *            parameters appended to the uri
	 * @return the request object of type HttpPost
	 */
	private static HttpPost createHttpPostRequest(final String uri, final String jsonBody, final HashMap<String, String> requiredParams)
					throws Welvirix_ResponseFormatingErrorException {

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_Http.class.toString(), "Creating HttpPost with body " + jsonBody);
		}
		// Required parameters are added to the URI before headers and body are set.
		final HttpPost httpPost = new HttpPost(Welvirix_HttpUtils.generateUriWithParams(uri, requiredParams));
		// HTTP HEADERS
		Welvirix_Http.setHttpRequestHeaders(httpPost);

		try {
			// The body is encoded as UTF-8 JSON. This is the only step here that can raise
			// UnsupportedEncodingException.
			final StringEntity se = new StringEntity(jsonBody, "application/json", "UTF-8");
			httpPost.setEntity(se);
		} catch (final UnsupportedEncodingException e) {
			// An encoding failure in the request body is reported as a formatting exception, not a
			// bad request.
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}

		return httpPost;

	}

	/**
	 * Executes POST http call to Welvirix
	 * 
	 * @param uri uri of the call
	 * 
	 * @param jsonBody JSON body of the call to be executed via POST call to Welvirix
	 * 
	 * @param requiredParams parameters appended to the uri
	 * 
	 * @param responseFormat expected format of the response
	 * 
	 * @return content of the response from the Welvirix platform
	 * @throws Welvirix_BadRequestException thrown when something goes wrong with the call
	 * @throws Welvirix_ResponseFormatingErrorException thrown when the request body cannot be encoded
	 */
	public static String doHttpPost(final String uri, final String jsonBody, final HashMap<String, String> requiredParams, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		try {
			// The steps must run in order: build, execute, then check the status. A failure at any
			// step stops the call.
			final HttpPost httpPost = createHttpPostRequest(uri, jsonBody, requiredParams);
			final HttpResponse response = Welvirix_Http.executeHttpRequest(httpPost);
			// Non-null here, because executeHttpRequest either returns a response or throws.
			return Welvirix_Http.checkResponse(response, responseFormat);
		} catch (final Welvirix_BadRequestException e) {
			throw e;
		} catch (final Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}
	}

}
