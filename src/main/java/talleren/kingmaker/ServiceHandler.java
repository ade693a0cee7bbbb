package talleren.kingmaker;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;

import backend.ServerAddress;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts name/value pairs to the backend as a form and returns the body.
 */
public class ServiceHandler {
    public static final int POST = 2;

    /** method is POST (2), the only one the app uses; returns null when the call fails. */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair pair : params) {
            if (pair.getValue() != null) {
                form.add(pair.getName(), pair.getValue());
            }
        }
        Request request = new Request.Builder().url(ServerAddress.of(url)).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
