/*
 * Builds the app's server addresses from one host. initServerForConnectionManager reads the host
 * into the static field, picks a ServerModel by the saved index, and copies its values into
 * ConnectionManager's static fields. The ServerModel getters build URLs by appending fixed paths
 * to that shared host, so they only give full addresses after initServerForConnectionManager has
 * run. killApplication ends the process, so a changed host or selection takes effect on the next
 * start.
 */
package com.pelrino.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The back-end servers the app can run against. Each entry gives the paths of the app's back ends
 * on a host; the host comes from the setting "server_host" in the "com.pelsavia.WE" preferences,
 * or from the string resource server_host when it is not set.
 */
public class ChangeWeServer {

    private static final String PREFS = "com.pelsavia.WE";
    private static final String SERVER_HOST = "server_host";
    private static final String SELECTED_SERVER = "selected_server";
    /**
     * Shared by every ServerModel and set only in initServerForConnectionManager.
     */
    private static String host;

    /**
     * Indexed by getSelectedServer. The static block adds the single entry, which index 0 selects.
     */
    public static List<ServerModel> serverModelList = new ArrayList<>();

    static {
        serverModelList.add(new ServerModel());
    }

    public static class ServerModel {

        public String getServer() {
            // For host "h" this gives "h/we/"; the other URL getters work the same way with their
            // own paths.
            return host + "/we/";
        }

        public String getPriceEngineBaseUrl() {
            return host + "/price/";
        }

        public String getPriceEngineAuthPassword() {
            return "PRICE_ENGINE_PASSWORD";
        }

        public String getClientBaseId() {
            return "CLIENT_BASE_ID";
        }

        public String getAdyenServerLink() {
            return host + "/adyen/pay";
        }

        public String getHmacKeySpec() {
            return "hmac-test-key";
        }

        public String getEloquaBaseUrl() {
            return host + "/eloqua/";
        }

        public String getEloquaFormName() {
            return "Newsletter_App";
        }

        public String getTwitterRestBaseUrl() {
            return host + "/twitter/1.1/";
        }

        public String getOrderReceiptsEndPoint() {
            return host + "/receipts";
        }

        public String getOrderReceiptsUserName() {
            return "receipts";
        }

        public String getOrderReceiptsPassword() {
            return "receipts";
        }

        public String getOrderReceiptsSecretKey() {
            return "receipts-secret";
        }
    }

    /**
     * Copies the selected server's addresses into ConnectionManager.
     */
    public static void initServerForConnectionManager(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A saved preference takes priority; the string resource is used only when the key was
        // never written.
        host = prefs.getString(SERVER_HOST, ctx.getString(R.string.server_host));
        // The host must be assigned before the getters below are called, because they build their
        // URLs from it.
        ServerModel sm = serverModelList.get(getSelectedServer(ctx));
        ConnectionManager.SERVER = sm.getServer();
        ConnectionManager.PRICE_ENGINE_BASE_URL = sm.getPriceEngineBaseUrl();
        ConnectionManager.PRICE_ENGINE_AUTH_PASSWORD = sm.getPriceEngineAuthPassword();
        ConnectionManager.CLIENT_BASE_ID = sm.getClientBaseId();
        ConnectionManager.ADYEN_SERVER_LINK = sm.getAdyenServerLink();
        ConnectionManager.HMAC_KEY_SPEC = sm.getHmacKeySpec();
        ConnectionManager.eloquaFormName = sm.getEloquaFormName();
        // For host "h" the Eloqua base is "h/eloqua/", so this becomes
        // "h/eloqua/API/REST/1.0/data/contacts?". The trailing "?" lets callers append query
        // parameters.
        ConnectionManager.ELOQUA_GET_USER_ID = sm.getEloquaBaseUrl() + "API/REST/1.0/data/contacts?";
        ConnectionManager.ELOQUA_GET_SUBSCRIPTION = sm.getEloquaBaseUrl() + "API/REST/1.0/data/contact/";
        ConnectionManager.ELOQUA_UPDATE_SUBSCRIPTION = sm.getEloquaBaseUrl() + "e/f2?";
    }

    public static int getSelectedServer(Context ctx) {
        // Returns 0 when no selection has been saved, which picks the first entry.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(SELECTED_SERVER, 0);
    }

    /**
     * Ends the application, so the next start runs WeAplication.onCreate again.
     */
    public static void killApplication(Activity activity) {
        // Finishing the task's activities first closes the screens before the process ends.
        activity.finishAffinity();
        // Ending the process discards host and the copied ConnectionManager fields, so they are
        // read from preferences again on the next start.
        Process.killProcess(Process.myPid());
    }
}
