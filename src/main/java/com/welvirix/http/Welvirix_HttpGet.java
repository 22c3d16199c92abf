package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Class for GET HTTP call to Welvirix
 */
public final class Welvirix_HttpGet {

	/**
	 * Executes GET http call to Welvirix
	 * 
	 * @param uri uri of the call
	 * 
	 * @param requiredParams parameters appended to the uri
	 * 
	 * @param responseFormat expected format of the response
	 * 
	 * @return content of the response from the Welvirix platform
	 * @throws Welvirix_BadRequestException thrown when something goes wrong with the call
	 */
	public static String doHttpGet(final String uri, final HashMap<String, String> requiredParams, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException {
		final HttpGet httpGet = new HttpGet(Welvirix_HttpUtils.generateUriWithParams(uri, requiredParams));
		Welvirix_Http.setHttpRequestHeaders(httpGet);
		final HttpResponse response = Welvirix_Http.executeHttpRequest(httpGet);
		return Welvirix_Http.checkResponse(response, responseFormat);
	}
}
