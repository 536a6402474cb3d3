/*
 * Wraps a Volley JSON request: an optional body is serialized with one shared Jackson mapper, one
 * trailing slash is cut from the URL, and the retry policy is chosen from the HTTP method.
 * Responses are sorted by status code. 400, 401, 403 and any other status except 200, 201 and 204
 * become errors, 201 and 204 succeed with a null result, and a 200 body is decoded as UTF-8. That
 * body is offered first to JsonParser's hand-written parsers and then to the mapper. Parsing
 * failures come back as ParseError and are sent to Crashlytics outside debug mode.
 */
package nl.alvinor.socie.data;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Map;

import nl.alvinor.socie.util.UtilServer;

public class GsonRequest<T>  extends JsonRequest<T> {

    /**
     * Used as the backoff multiplier for retried methods here and in MultipartRequest's retry
     * policy.
     */
    public static final Float BACKOFF_MULTIPLIER = 1f;
    public static final int TIMEOUT_GET = 10000;
    /**
     * Initial timeout in milliseconds for POST, PUT and PATCH, and also for MultipartRequest.
     */
    public static final int TIMEOUT_POST = 0;
    public static final int RETRY_COUNT = 3;
    private static final String TAG = "GsonRequest";
    /**
     * Kept here because deliverResponse calls it directly; the GET constructor passes null as the
     * listener to super, so this field is the only route to it.
     */
    private final Response.Listener<T> listener;
    /**
     * Target type handed to JsonParser.parse and to the mapper fallback in parseNetworkResponse.
     */
    private final Class<T> clazz;
    /**
     * One mapper is shared by every instance, and it is configured once before first use, so its
     * settings apply to all GsonRequests.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    static {
        // Null-valued properties are left out of serialized request bodies.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // All auto-detection is switched off first so that the next line can turn on fields alone,
        // at any visibility; getters and setters are then ignored in both directions.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

        // Dates in request bodies are written as text rather than numeric timestamps.
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // Response properties that have no matching field are skipped instead of failing the
        // parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    /**
     * May be null, in which case getHeaders falls back to Volley's default headers.
     */
    private final Map<String, String> headers;
    /**
     * Both constructors set this to null, so getParams returns null.
     */
    private final Map<String, String> params;
    private String bodyContentType = null;

    /**
     * The body is turned into JSON by the shared mapper before super runs, so a mapper failure
     * surfaces as this constructor's IOException. The URL cut drops a single trailing slash, so
     * "…/items/" becomes "…/items" and "…/items//" becomes "…/items/". A null url throws at
     * endsWith.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Object body, Response.Listener<T> listener, Response.ErrorListener errorListener) throws IOException {
        super(method, (url.endsWith("/") ? url.substring(0, url.length()-1) : url), (body == null ? null : mapper.writeValueAsString(body)), listener, errorListener );
        this.clazz = clazz;
        this.params = null;

        this.listener = listener;
        this.headers = headers;
        // Responses are never cached, so each call reaches the network.
        this.setShouldCache(false);

        // requests that send a body are not retried
        if( method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH ) {
            // Volley's DefaultRetryPolicy takes initial timeout, maximum retries and backoff
            // multiplier in that order; a maximum of -1 leaves no attempt after the first.
            super.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_POST,
                    -1,
                    0f));
        }
        else {
            // Every other method, DELETE included, gets a 10000 ms timeout and 3 retries. Volley
            // adds timeout times multiplier on each retry, so with a multiplier of 1 the timeout
            // goes 10000, 20000, 40000, 80000 ms.
            super.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_GET,
                    RETRY_COUNT,
                    BACKOFF_MULTIPLIER));
        }
    }

    /**
     * GET-only constructor. It uses the shared mapper as configured once for the class.
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener ) {
        // GET-only variant. Since no body is serialized, it declares no IOException.
        super(Request.Method.GET, (url.endsWith("/") ? url.substring(0, url.length()-1) : url), null, null, errorListener );
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.params = null;
        this.setShouldCache(false);

        super.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_GET, RETRY_COUNT, BACKOFF_MULTIPLIER));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map given at construction replaces Volley's headers entirely instead of being
        // merged with them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        // Both constructors route success through the stored listener, so it must not be null.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {

            // Only 400 and the generic non-200 branch are logged to Crashlytics; 401 and 403
            // become errors silently.
            if(response.statusCode == 400) {

                if( !UtilServer.inDebugMode() ) {
                    Crashlytics.log("GsonRequest " + response.statusCode );
                }

                return Response.error(new VolleyError(response));
            }
            else if(response.statusCode == 401) {
                return Response.error( new VolleyError( response ));
            }
            else if(response.statusCode == 403) {
                return Response.error( new VolleyError( response ));
            }
            else if(response.statusCode == 201) {
                // 201 and 204 succeed with a null result without reading the body, so listeners
                // must accept null.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            else if(response.statusCode == 204) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            else if(response.statusCode != 200) {

                if( !UtilServer.inDebugMode() ) {
                    Crashlytics.log("GsonRequest " + response.statusCode );
                }

                return Response.error(new VolleyError(response));
            }

            // The byte array is always decoded as UTF-8, whatever charset the response headers
            // name.
            String resultStr = new String(response.data, "UTF-8");

            // The custom parsers return null both for unsupported types and for empty or invalid
            // arrays. For example, Membership[].class with body "[]" gets null here and is then
            // read by the mapper below as an empty array.
            Object o = JsonParser.parse(clazz, resultStr);

            if(o != null) {
                // Unchecked cast: JsonParser picks its parser from the same clazz, so the array
                // type matches T.
                return Response.success( (T)o, HttpHeaderParser.parseCacheHeaders(response));
            }
            else if(resultStr.length() > 0) {
                // Fallback for every other type, and for a non-empty body the custom parser
                // rejected.
                return Response.success(mapper.readValue(resultStr, clazz), HttpHeaderParser.parseCacheHeaders(response));
            }
            else {
                // An empty 200 body succeeds with null rather than failing in the mapper.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
        catch (JsonParseException je) {
            // JsonParseException and JsonMappingException both extend IOException, so these two
            // handlers must come before the IOException one. Each handler logs the failure,
            // reports it outside debug mode and returns a ParseError to the error listener.
            Log.e(TAG, "JsonParseException: " + je.getMessage());

            if( !UtilServer.inDebugMode() ) {
                Crashlytics.logException(je);
            }

            je.printStackTrace();
            return Response.error(new ParseError(je));
        }
        catch (JsonMappingException me) {
            Log.e(TAG, "JsonMappingException: " + me.getMessage());

            if( !UtilServer.inDebugMode() ) {
                Crashlytics.logException(me);
            }

            me.printStackTrace();
            return Response.error(new ParseError(me));
        }
        catch (IOException ie) {
            Log.e(TAG, "IOException: " + ie.getMessage());

            if( !UtilServer.inDebugMode() ) {
                Crashlytics.logException(ie);
            }

            ie.printStackTrace();
            return Response.error(new ParseError(ie));

        }
        catch( Exception e) {
            // Any other exception raised while parsing also ends as a ParseError instead of
            // escaping the network dispatcher.
            Log.e(TAG, "Exception: " + e.getMessage());

            if( !UtilServer.inDebugMode() ) {
                Crashlytics.logException(e);
            }

            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        if(bodyContentType != null) {
            return bodyContentType;
        }
        return super.getBodyContentType();
    }
}
