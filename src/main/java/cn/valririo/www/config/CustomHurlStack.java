package cn.valririo.www.config;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHurlStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // The default HurlStack connection is returned unchanged.
        HttpURLConnection connection = super.createConnection(url);
        return connection;
    }
}
