/*
 * Posts the device's push token to the app's push server, together with app, locale, install,
 * billing, social and device details. registerDevice starts an AsyncTask whose doInBackground
 * builds the endpoint URL and JSON body and performs a blocking HTTP POST off the main thread.
 * onPostExecute then hands the response body, or null on any failure, to the RegistrationCallback
 * on the main thread.
 */
package selsatec.bible.free.english.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AppUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum PushRegistrar {
    INSTANCE;

    /**
     * A fresh task is created per call because an AsyncTask instance can execute only once.
     */
    void registerDevice(String gcmId, RegistrationCallback callback) {
        RegisterTask task = new RegisterTask(gcmId, callback);
        task.execute();

    }

    /**
     * execute is called without arguments, so the varargs stay empty; the token and callback come
     * in through the constructor.
     */
    static class RegisterTask extends AsyncTask<String, Void, String> {

        private final String token;
        private final RegistrationCallback callback;

        RegisterTask(String gcmId, RegistrationCallback callback) {
            this.token = gcmId;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            AppUtils appUtils = AppUtils.INSTANCE;
            Context appContext = BibleApp.getAppContext();
            // Billing info and the ad-removal flag are read from the named preferences file,
            // defaulting to "" and 0 when absent.
            SharedPreferences appPref = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String billInfo = appPref.getString("purchaseInfo", "");
            int adRemoved = appPref.getInt("removeAds", 0);
            // The base address comes from a string resource with "push" appended.
            String serverUrl = appContext.getResources().getString(R.string.xdkcqsTwk) + "push";

            if(!serverUrl.endsWith("\\") && !serverUrl.endsWith("/")) {
                serverUrl = serverUrl + "/";
            }
            if(serverUrl.startsWith("http://")) {
                serverUrl = "https://" + serverUrl.substring("http://".length());
            } else if(!serverUrl.startsWith("https://")) {
                serverUrl = "https://" + serverUrl;
            }

            JSONObject json = new JSONObject();
            try {
                // The key names are fixed by what the server reads. The debug and emulator flags
                // are sent as 1 or 0, and both version and ver_name carry the same getVersion
                // value.
                json.put("gcm_regid", this.token);
                json.put("name", appUtils.getAppName());
                json.put("package", appContext.getPackageName());
                json.put("version", appUtils.getVersion());
                json.put("language", Locale.getDefault().toString());
                json.put("country", appUtils.getCountry(appContext));
                json.put("ver_code", appUtils.getAppVersion(appContext));
                json.put("ver_name", appUtils.getVersion());
                json.put("source", appUtils.getInstallSource(appContext));
                json.put("billing", billInfo);
                json.put("fb", appUtils.getSocialStatus(1, appContext));
                json.put("tw", appUtils.getSocialStatus(2, appContext));
                json.put("ig", appUtils.getSocialStatus(3, appContext));
                json.put("wa", appUtils.getSocialStatus(4, appContext));
                json.put("ch", appUtils.getSocialStatus(5, appContext));
                json.put("ads", adRemoved);
                json.put("uid", appUtils.getUserId(appContext));
                json.put("ref", appPref.getString("installRef", "0"));
                json.put("debug", appUtils.isDebug(appContext) ? 1:0);
                json.put("emulator", appUtils.isEmulator(appContext)?1:0);
                // Create http request to the push server
                BasicHttpParams httpParams = new BasicHttpParams();
                // Both connecting and waiting for data give up after 10 seconds, which ends in the
                // outer catch with a null result.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                // The JSON text becomes the request body, labelled with a JSON content type
                // header.
                StringEntity entity = new StringEntity(json.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                String fullUrl = serverUrl + "api-user/";
                HttpPost mHttpPost = new HttpPost(fullUrl);
                // Assign JSON data
                mHttpPost.setEntity(entity);
                // Server response
                HttpResponse mHttpResponse = httpClient.execute(mHttpPost);
                String serverResponse = null;
                // If reading the body fails, the method still shuts the client down and returns
                // null.
                try {
                    serverResponse = EntityUtils.toString(mHttpResponse.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each task builds its own client, so shutting down its connection manager frees
                // only this request's connections.
                httpClient.getConnectionManager().shutdown();
                return serverResponse;

            } catch (Exception e) {
                // Any failure while building the JSON or sending the request is printed, and the
                // task returns null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; result is the raw response body or null.
            callback.onRegistered(result);
        }
    }
}
