/*
 * One blocking helper that fetches a URL and parses the reply as a JSON object. Android forbids
 * network access on the main thread, so callers must run it elsewhere. The reader and the
 * connection are both released in finally blocks, even when parsing fails.
 */
package it.taldalor.utility.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtility {

    /**
     * GET of an absolute url; the body is read as UTF-8 and parsed as a JSON object. A reply that
     * is not 2xx throws IOException from getInputStream.
     */
    public static JSONObject getJSONObject(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line breaks, so \n is added back; JSON allows whitespace
                    // between tokens.
                    sb.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            // The top level must be an object: an array reply throws JSONException.
            return new JSONObject(sb.toString());
        } finally {
            // The connection is disconnected on every path, including a read or parse failure.
            connection.disconnect();
        }
    }
}
