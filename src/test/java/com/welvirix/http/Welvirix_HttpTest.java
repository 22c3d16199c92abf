/*
 * Tests Welvirix_Http.checkResponse on hand-built Apache responses: a passing body comes back
 * unchanged, and a failing one throws Welvirix_BadRequestException, whose message is compared.
 */
package com.welvirix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every call's answer goes through. */
@RunWith(RobolectricTestRunner.class)
public class Welvirix_HttpTest {

    private static HttpResponse response(int code, String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, "");
        response.setEntity(new StringEntity(body));
        return response;
    }

    /**
     * Returns the exception's message, or fails the test when checkResponse accepts the response;
     * the final return only satisfies the compiler.
     */
    private static String failure(int code, String body, Welvirix_GetCall.Format format) throws Exception {
        try {
            Welvirix_Http.checkResponse(response(code, body), format);
        } catch (Welvirix_BadRequestException e) {
            return e.getMessage();
        }
        fail("accepted code " + code + ": " + body);
        return null;
    }

    @Test
    public void onlyCode200WithMetaPassesAndErrorsCarryTheServersWords() throws Exception {
        String ok = "{\"meta\":{\"code\":200},\"response\":{}}";
        assertEquals(ok, Welvirix_Http.checkResponse(response(200, ok), Welvirix_GetCall.Format.JSON));
        // An HTML body passes on status 200 without any meta check.
        assertEquals("<p>page</p>", Welvirix_Http.checkResponse(response(200, "<p>page</p>"), Welvirix_GetCall.Format.HTML));

        // Failures read "Request code <status>: <errorType> <msgs>", where msgs is the JSON array
        // wrapped in an extra pair of brackets.
        assertEquals("Request code 404: NotFound [[\"no leaderboard 7\"]]",
                failure(404, "{\"meta\":{\"code\":404,\"errorType\":\"NotFound\",\"msgs\":[\"no leaderboard 7\"]}}", Welvirix_GetCall.Format.JSON));
        // Any status but 200 fails, even 201; with no errorType or msgs, the message has two
        // spaces after the colon and ends in an empty [].
        assertEquals("Request code 201:  []", failure(201, "{\"meta\":{\"code\":201}}", Welvirix_GetCall.Format.JSON));
        // An HTML body is not parsed, so a 500 gives the same empty type and [].
        assertEquals("Request code 500:  []", failure(500, "<p>down</p>", Welvirix_GetCall.Format.HTML));
        // Status 200 without a meta object still fails, with the JSON parser's own text after the
        // prefix.
        assertEquals("Request content parsing problem: No value for meta",
                failure(200, "{\"response\":{}}", Welvirix_GetCall.Format.JSON));
    }
}
