package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for Welvirix specific HTTP commands
 */
public final class Welvirix_Http {

	// meta message format:
	// "meta": {"total_count": 0,"limit": 20,"offset": 0,"code": 400,
	// "errorType": "BadRequest","msgs": ["[longitude] is not a float."]},

	/**
	 * The HttpClient will be shared by all calls.
	 */
	static DefaultHttpClient gpcHttpClient = Welvirix_HttpUtils.createHttpClient();


	// ////////////////////////////////////////////////////////////////////////////////////////
	// METHODS COMMON FOR HTTP REQUESTS
	// ////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Executes HTTP Request and returns the response. Used by both GET and POST
	 * 
	 * @param httpRequest
	 *            HttpPost or HttpGet request
	 * @return HttpResponse from the request
	 * @throws Welvirix_BadRequestException
	 *             thrown when request fails to execute
	 */
	static HttpResponse executeHttpRequest(final HttpRequestBase httpRequest) throws Welvirix_BadRequestException {

		// Logs the full URI, including any query parameters, but only in debug builds.
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_Http.class.toString(), "executing HttpRequest for: " + httpRequest.getURI().toString());
		}
		try {
			// Closing old connections
			gpcHttpClient.getConnectionManager().closeExpiredConnections();
			// The client is shared by all calls. Expired connections are dropped first, then any
			// idle for over 30 seconds, so a request is less likely to reuse a stale socket.
			gpcHttpClient.getConnectionManager().closeIdleConnections(30L, TimeUnit.SECONDS);
			return gpcHttpClient.execute(httpRequest);
		} catch (final Exception e) {
			if (Welvirix_Constants.isDEBUG()) {
				e.printStackTrace();
			}
			// Aborting releases the request's connection back to the shared client. Otherwise a
			// failed call could keep holding it.
			httpRequest.abort();
			// Every failure is reported as Welvirix_BadRequestException. Only the message and
			// stack trace are copied over; the original exception is not set as the cause.
			throw new Welvirix_BadRequestException("Request failure: " + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Set all necessary headers for the request
	 * 
	 * @param request
	 *            the HttpPost or HttpGet request
	 */
	static void setHttpRequestHeaders(final HttpRequestBase request) {
		// TODO: see which headers are necessary here
		// HTTP HEADERS
		request.setHeader("Accept", "application/json");
		request.setHeader("User-Agent", Welvirix_Constants.getClientVersion());
		request.setHeader("Content-Type", "application/json");
		final Locale locale = Locale.getDefault();
		// The default locale "en_US" is sent as "en-US".
		request.setHeader("Lang", locale.toString().replaceAll("_", "-"));
	}

	/**
	 * Checks the response for errors. Looks for http code and extracts response content to String if the code is 200.
	 * 
	 * @param response
	 *            response of the request
	 * @param responseFormat
	 *            expected format of the response; HTML responses are not parsed as JSON
	 * @return string json with content of the response
	 * @throws Welvirix_BadRequestException
	 *             thrown when something goes wrong
	 */
	static String checkResponse(final HttpResponse response, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException {
		// meta field. Used when getting response JSONObject HTTP code
		final String gpcMETAFIELD = "meta";
		// Errors field. Used when getting meta JSONObject
		final String gpcERRORFIELD = "errorType";
		// Messages field. Used when getting meta JSONObject
		final String gpcMESSAGEFIELD = "msgs";

		// Stays null only when the response itself is null.
		String content = null;

		// A null response returns null instead of throwing, so callers must handle null.
		if (response != null) {
			for (final Header header : response.getAllHeaders()) {
				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_Http.class.toString(), "Response header: " + header.toString());
				}
			}

			// //////////////////////////////////////////////////////////////
			// CHECK AND LOAD STATUS CODE
			final int status_code = response.getStatusLine().getStatusCode();

			// first get content
			String errorType = "";
			String errorMsgs = "";
			try {
				// The body is read before the status is checked, so error responses can still
				// supply errorType and msgs. This consumes the entity, so the response cannot be
				// read again.
				content = EntityUtils.toString(response.getEntity());
				JSONObject jsonResponse = null;
				JSONObject meta = null;
				// HTML responses skip JSON parsing, so their errors carry empty errorType and
				// msgs. Any other format needs a "meta" object, and a missing one fails as a
				// parsing problem even on status 200.
				if (responseFormat!=Welvirix_GetCall.Format.HTML){
					jsonResponse = new JSONObject(content);
					meta = jsonResponse.getJSONObject(gpcMETAFIELD);
					if (meta.has(gpcERRORFIELD)) {
						errorType = meta.getString(gpcERRORFIELD);
					}
					if (meta.has(gpcMESSAGEFIELD)) {
						// In the meta format, msgs is an array. Here it is kept as its JSON text,
						// e.g. ["[longitude] is not a float."].
						errorMsgs = meta.getString(gpcMESSAGEFIELD);
					}
				}
			} catch (final ParseException e) {
				throw new Welvirix_BadRequestException("Request content parsing problem: " + e.getMessage(),
								e.getStackTrace());
			} catch (final IOException e) {
				throw new Welvirix_BadRequestException("Request content IO problem: " + e.getMessage(), e.getStackTrace());
			} catch (final JSONException e) {
				throw new Welvirix_BadRequestException("Request content parsing problem: " + e.getMessage(),
								e.getStackTrace());
			}

			// Only 200 returns content. Every other status throws, including other 2xx codes. For
			// example: "Request code 400: BadRequest [...]".
			switch (status_code) {
				case 200:
					// worked, keep processing
					break;
				case 400:
					if (Welvirix_Constants.isDEBUG()) {
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: " + status_code);
					}
					throw new Welvirix_BadRequestException("Request code 400: " + errorType + " [" + errorMsgs + "]", null);
				case 401:
					if (Welvirix_Constants.isDEBUG()) {
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: " + status_code);
					}
					throw new Welvirix_BadRequestException("Request code 401: " + errorType + " [" + errorMsgs + "]", null);
				case 404:
					if (Welvirix_Constants.isDEBUG()) {
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: " + status_code);
					}
					throw new Welvirix_BadRequestException("Request code 404: " + errorType + " [" + errorMsgs + "]", null);
				case 500:
					if (Welvirix_Constants.isDEBUG()) {
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: " + status_code);
					}
					throw new Welvirix_BadRequestException("Request code 500: " + errorType + " [" + errorMsgs + "]", null);
				// Uses the same message format as the named codes, with the numeric status in it.
				default:
					if (Welvirix_Constants.isDEBUG()) {
						Log.d(Welvirix_Http.class.toString(), "Default case for status code reached: " + response.getStatusLine().toString());
					}
					throw new Welvirix_BadRequestException("Request code " + status_code + ": " + errorType + " [" + errorMsgs + "]",
									null);
			}
			// if the code of the response was ok, return content
			return content;
		} else {
			return null;
		}

	}
}
