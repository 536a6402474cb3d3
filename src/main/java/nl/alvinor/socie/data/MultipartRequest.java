/*
 * Sends one byte array as a single multipart/form-data part named "image", optionally
 * Base64-encoded, framed by a fixed boundary. The Authorization header is copied from the params
 * map, and the raw response body is handed back as a string. Errors go straight to the stored
 * error listener.
 */
package nl.alvinor.socie.data;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request<String> {

    /**
     * Fixed for every request; multipart framing requires that this sequence not occur inside the
     * uploaded bytes.
     */
    private final String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
    private final String CRLF = "\r\n";

    private byte[] byteArray;
    private Map<String, String> mRequestParams;
    private boolean toBase64;
    private String fileType;
    private Response.Listener<String> mListener;
    private Response.ErrorListener mErrorListener;

    public MultipartRequest(int method, String url, Map<String, String> mRequestParams, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, byte[] byteArray, String fileType, boolean toBase64) {
        // Cuts a single trailing slash from the URL, as GsonRequest does.
        super(method, (url.endsWith("/") ? url.substring(0, url.length()-1) : url), errorListener);

        this.mListener = listener;
        this.mErrorListener = errorListener;
        this.byteArray = byteArray;
        this.mRequestParams = mRequestParams;
        this.fileType = fileType;
        this.toBase64 = toBase64;

         // Uses the same 0 ms initial timeout and -1 retries as GsonRequest's body methods. With
         // no retry, the multiplier of 1 has no effect.
         super.setRetryPolicy(new DefaultRetryPolicy(GsonRequest.TIMEOUT_POST, -1, GsonRequest.BACKOFF_MULTIPLIER));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // new String without a charset uses the platform default. The cache entry is whatever is
        // already set on the request, not one parsed from the response headers.
        return Response.success( new String(response.data), getCacheEntry());
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Any empty map is swapped for a HashMap, because Volley's default is
        // Collections.emptyMap(), which rejects put.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        // mRequestParams must not be null. If it has no "Authorization" key, the header is stored
        // with a null value.
        headers.put("Authorization", mRequestParams.get("Authorization"));
        headers.put("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
        return headers;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            // populate text payload
            String payload = CRLF + "--"+BOUNDARY+CRLF;
            payload += "Content-Disposition: form-data; ";

            payload += "name=\"image\"; filename=\"filename." + fileType + "\"" +CRLF;
            payload += "Content-Type:image/jpeg" +CRLF + CRLF;
            // The Content-Type is always image/jpeg. For a fileType of "png" the part is named
            // filename.png yet still declared as image/jpeg.
            dos.writeUTF(payload);

            // now populate the byte array of the photo image,
            // base64 encoded if requested
            if( toBase64 ) {
                // Base64.DEFAULT wraps its output with line breaks every 76 characters, and these
                // breaks go into the part body.
                byte[] pixels = Base64.encode(byteArray, Base64.DEFAULT);
                dos.write(pixels, 0, pixels.length);
            }
            else {
                // A null byteArray throws here. Any exception is only printed, and the bytes
                // written so far are still returned.
                dos.write(byteArray, 0, byteArray.length);
            }

            // closing HTTP boundary
            dos.writeBytes(CRLF + "--"+BOUNDARY+"--" +CRLF);

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return bos.toByteArray();
    }
}
