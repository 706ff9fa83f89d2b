package cn.valririo.www.config;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHurlStack extends HurlStack {

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // The default HurlStack connection; HttpConfig may point it at the local server.
        HttpURLConnection connection = super.createConnection(cn.valririo.www.http.HttpConfig.redirect(url));
        return connection;
    }
}
