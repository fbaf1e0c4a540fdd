/*
 * An OkHttp interceptor that buffers each response body and, for three JSON fault cases, repairs
 * shared session state and replays the request once. A 412 If-Match precondition failure refreshes
 * the basket ETag through a synchronous syncCart. A 401 expired-token fault gets a new bearer
 * token using stored credentials. A 404 missing-basket fault creates a new basket and swaps its id
 * into the URL. The repaired values are kept in static fields of MyActivity (BearerToken,
 * BasketID, BasketETag) and written to SharedPreferences, and every other response is returned
 * with its buffered body.
 */
package com.pelrino.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.MyActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Header;
import retrofit.mime.TypedByteArray;

public class DWInterceptor implements Interceptor {

    /**
     * Used only to open SharedPreferences: the credentials file for the token refresh and the
     * cookieManager file where the basket ETag is saved.
     */
    private Context context;

    public DWInterceptor(Context c){
        this.context = c;
    }

    /**
     * Runs the request once and branches on the status code. Each repair path returns the replayed
     * response directly, and every other path falls through to the final return.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Response response = null;
        ResponseBody rb = null;

        try {
            response = chain.proceed(request);

            MediaType responseMediaType = response.body().contentType();
            // string() consumes the body stream, so a new ResponseBody is built from the same text
            // and content type and returned in its place.
            String responseBodyString = response.body().string();
            rb = ResponseBody.create(responseMediaType, responseBodyString);

            // Only a non-blank body is inspected, so an empty body skips all repair paths and the
            // response is returned as it came.
            if (responseBodyString != null && !responseBodyString.isEmpty() && responseBodyString.trim().length() > 0) {
                if (response.code() == 412) {
                    try {
                        Log.d("pelsavia", "Intercept response :" + responseBodyString);
                        JSONObject object = new JSONObject(responseBodyString);
                        JSONObject fault = object.optJSONObject("fault");

                        if (fault != null) {
                            String faultType = fault.optString("type");
                            String faultMessage = fault.optString("message");

                            Log.d("pelsavia", "PreconditionFailedException " + faultMessage);

                            // Both conditions must hold: the fault type must match exactly and the
                            // message must mention If-Match. Otherwise the 412 is passed through.
                            if (faultType != null && faultType.equals("PreconditionFailedException") && faultMessage != null && faultMessage.contains("If-Match")) {
                                Log.d("pelsavia", "Basket id was " + MyActivity.BasketID);

                                // Refresh the basket ETag and retry with it
                                retrofit.client.Response result = ConnectionManager.checkoutService.syncCart(MyActivity.BearerToken, MyActivity.BasketETag, MyActivity.BasketID);
                                // parseSync stores the new ETag in MyActivity.BasketETag, and the
                                // rebuilt request reads it next, so this call must come first.
                                parseSync(result);

                                // Removing the header first replaces the stale If-Match instead of
                                // adding a second one; all other headers and the body are kept.
                                Request newRequest = request.newBuilder()
                                        .removeHeader("If-Match")
                                        .addHeader("If-Match", MyActivity.BasketETag)
                                        .build();

                                // chain.proceed sends the copy through the rest of the chain, not
                                // back into this method. A request is therefore replayed at most
                                // once, and the replayed response is returned without buffering.
                                return chain.proceed(newRequest);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    // Handles only the ExpiredTokenException fault; any other 401 body falls
                    // through unchanged.
                    try {
                        Log.d("pelsavia", "Intercept response :" + responseBodyString);
                        JSONObject object = new JSONObject(responseBodyString);
                        JSONObject fault = object.optJSONObject("fault");

                        if (fault != null) {
                            String faultType = fault.optString("type");

                            if (faultType != null && faultType.equals("ExpiredTokenException")) {

                                SharedPreferences shared = context.getSharedPreferences("com.pelsavia.WE", Context.MODE_PRIVATE);
                                String email = shared.getString("email", null);
                                String pass = shared.getString("password", null);

                                // getString returns null for a missing key, and string
                                // concatenation turns that into the text null, so a header is
                                // still built when credentials are missing.
                                String cred = email + ":" + pass;
                                String auth = "Basic " + new String(Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP));

                                Log.d("pelsavia", "ExpiredTokenException catched");
                                Log.d("pelsavia", "Request url is : " + response.request().urlString());

                                // The auth body is {"type": "credentials"}, sent with the Basic
                                // header through the synchronous JWT overload.
                                Map<String, String> content = new HashMap<>();
                                content.put("type", "credentials");

                                // Request a new token with the stored credentials and retry
                                retrofit.client.Response responseNewToken = ConnectionManager.publicAccountService.JWT(auth, content);

                                // Keeps the current token if the auth response has no
                                // Authorization header. When several such headers appear, the last
                                // one wins.
                                String newToken = MyActivity.BearerToken;
                                Log.d("pelsavia", "Requesting a new token");

                                for (Header h : responseNewToken.getHeaders()) {
                                    if (h.getName().equalsIgnoreCase("Authorization")) {
                                        newToken = h.getValue();
                                    }
                                }


                                /* SharedPreferences */
                                SharedPreferences.Editor edit = shared.edit();
                                edit.putString("BearerToken", newToken);
                                // commit writes synchronously, so the new token is saved before
                                // the request is replayed.
                                edit.commit();

                                MyActivity.BearerToken = newToken;

                                Log.d("pelsavia", "New token received");

                                Request newRequest = request.newBuilder()
                                        .removeHeader("Authorization")
                                        .addHeader("Authorization", MyActivity.BearerToken)
                                        .build();

                                return chain.proceed(newRequest);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (response.code() == 404) {
                    try {
                        Log.d("pelsavia", "Intercept response :" + responseBodyString);
                        JSONObject object = new JSONObject(responseBodyString);
                        JSONObject fault = object.optJSONObject("fault");

                        if (fault != null) {
                            String faultType = fault.optString("type");
                            String faultMessage = fault.optString("message");

                            Log.d("pelsavia", "Not found exception message is " + faultMessage);

                            if (faultType != null && faultType.equals("NotFoundException") && faultMessage != null) {
                                // Only a NotFoundException whose message contains No basket
                                // triggers a new basket; other 404 faults fall through.
                                if (faultMessage.contains("No basket")) {

                                    Log.d("pelsavia", "Basket id was " + MyActivity.BasketID);

                                    // Both values are cleared first. If parseSuccess then finds
                                    // neither a basket_id nor a quota fault, BasketID stays null
                                    // instead of pointing at the missing basket.
                                    MyActivity.BasketETag = null;
                                    MyActivity.BasketID = null;

                                    // Create a new basket and retry the request against its id
                                    retrofit.client.Response result = ConnectionManager.checkoutService.createBasket(MyActivity.BearerToken, new HashMap<String, String>());
                                    Log.d("pelsavia", "Basket create request after NotFoundException " + Boolean.toString(result == null));
                                    // parseSuccess sets BasketID and BasketETag from the create
                                    // response. If the body has no basket_id, it falls back to an
                                    // existing basket id from a quota-exceeded fault.
                                    parseSuccess(result);

                                    String oldUrl = request.urlString();
                                    // The id segment starts 8 characters after the index of
                                    // baskets (its 7 letters plus the slash) and ends at the next
                                    // slash, the next question mark or the end of the URL. For
                                    // example, .../baskets/abc/items?x=1 with new id xyz becomes
                                    // .../baskets/xyz/items?x=1.
                                    int start = oldUrl.indexOf("baskets") + 8;
                                    int end = start;
                                    while (end < oldUrl.length() && oldUrl.charAt(end) != '/' && oldUrl.charAt(end) != '?') end++;
                                    String url = oldUrl.substring(0, start) + MyActivity.BasketID + oldUrl.substring(end);

                                    // The replay carries the current bearer token and no If-Match
                                    // header at all; the new BasketETag is not added.
                                    Request newRequest = request.newBuilder()
                                            .removeHeader("If-Match")
                                            .removeHeader("Authorization")
                                            .url(url)
                                            .addHeader("Authorization", MyActivity.BearerToken)
                                            .build();

                                    Log.d("pelsavia", "New basket id is " + MyActivity.BasketID);
                                    Log.d("pelsavia", "New basket url is " + url);

                                    return chain.proceed(newRequest);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException i) {
            i.printStackTrace();
            throw i;
        }

        // Every response that was not repaired ends here, with the rebuilt body in place of the
        // one consumed above.
        return response.newBuilder().body(rb).build();
    }

    /**
     * Scans the syncCart response headers for ETag or If-Match, ignoring case, and saves each
     * match to MyActivity.BasketETag and to BasketETag in cookieManager. A later matching header
     * overwrites an earlier one, and with no match the ETag is left as it was.
     */
    private void parseSync(retrofit.client.Response response) {

        /* Set SharedPreferences */
        SharedPreferences shared = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();

        for (Header h : response.getHeaders()) {
            if (h.getName().equalsIgnoreCase("ETag")) {
                String etag = h.getValue();
                edit.putString("BasketETag", etag);
                MyActivity.BasketETag = etag;
                Log.d("pelsavia", "New basket etag : " + etag);
            }
            if (h.getName().equalsIgnoreCase("If-Match")) {
                String etag = h.getValue();
                edit.putString("BasketETag", etag);
                MyActivity.BasketETag = etag;
                Log.d("pelsavia", "New basket etag : " + etag);
            }
        }

        edit.commit();
    }

    /**
     * Reads a create-basket response: the ETag header updates the stored basket ETag, and the
     * body's basket_id becomes MyActivity.BasketID. A missing or empty basket_id sends the
     * response to parseFault instead, which may adopt an existing basket.
     */
    private void parseSuccess(retrofit.client.Response response) {

        /* Set SharedPreferences */
        SharedPreferences shared = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();

        String responseBodyString;

        for (Header h : response.getHeaders()) {
            if (h.getName().equalsIgnoreCase("ETag")) {
                String etag = h.getValue();
                edit.putString("BasketETag", etag);
                MyActivity.BasketETag = etag;
                Log.d("pelsavia", "New basket etag : " + etag);
            }
        }

        try {
            responseBodyString = new String(((TypedByteArray) response.getBody()).getBytes());
            JSONObject JSONObject = new JSONObject(responseBodyString);

            String basketID = JSONObject.optString("basket_id");

            if (basketID != null && !basketID.isEmpty()) {
                MyActivity.BasketID = basketID;
            } else {
                parseFault(response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        edit.commit();
    }

    /**
     * Handles a CustomerBasketsQuotaExceededException fault by taking the first id from its
     * basketIds argument as MyActivity.BasketID and saving any ETag header. Every other fault type
     * is only logged.
     */
    private void parseFault(retrofit.client.Response response) {
        Log.d("pelsavia", "Parse fault");
        String responseBodyString;
        try {
            responseBodyString = new String(((TypedByteArray)response.getBody()).getBytes());
            JSONObject JSONObject = new JSONObject(responseBodyString);

            JSONObject fault = JSONObject.optJSONObject("fault");

            if(fault != null){
                Log.d("pelsavia", "Fault is not null");
                String type = fault.optString("type");
                Log.d("pelsavia", type);
                if(type.equals("CustomerBasketsQuotaExceededException")){
                    JSONObject arguments = fault.optJSONObject("arguments");
                    if(arguments != null){
                        String basketIDs = arguments.optString("basketIds");
                        if(basketIDs != null){
                            // A comma-separated list keeps only its first entry, so b1,b2,b3
                            // becomes b1; a single id is used as it is.
                            if(basketIDs.contains(",")){
                                basketIDs = basketIDs.split(",")[0];
                            }

                            SharedPreferences shared = this.context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = shared.edit();

                            for (Header h : response.getHeaders()) {
                                if (h.getName().equalsIgnoreCase("ETag")) {
                                    String etag = h.getValue();
                                    edit.putString("BasketETag", etag);
                                    MyActivity.BasketETag = etag;
                                    Log.d("pelsavia", "New basket etag : " + etag);
                                }
                            }

                            MyActivity.BasketID = basketIDs;

                            edit.commit();
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
