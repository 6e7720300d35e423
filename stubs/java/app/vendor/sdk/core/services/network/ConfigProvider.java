// Stand-in for the crash-reporting kit's request factory (vendor SDK, not served): opens plain HttpURLConnections
// with the kit's timeouts.
package app.vendor.sdk.core.services.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigProvider {
    private static final int TIMEOUT_MS = 10000;

    public HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
