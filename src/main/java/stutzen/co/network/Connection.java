package stutzen.co.network;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Connection {
    /**
     * Posts body as JSON to url, with the session (under the header named key1), the API key
     * (under key), the language and the currency as headers; a null one is left out. Returns the
     * answer's body, also for an error status, and throws when nothing answers.
     */
    public String sendHttpPostjson(String url, JSONObject body, String session, String key1, String key, String value,
                                   String lang, String cur, Context context) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            header(con, key1, session);
            header(con, key, value);
            header(con, "X-Language", lang);
            header(con, "X-Currency", cur);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            return answer.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }

    private static void header(HttpURLConnection con, String name, String value) {
        if (value != null) {
            con.setRequestProperty(name, value);
        }
    }
}
