/*
 * Fetches the whole body behind a URL as one UTF-8 string; URL.openStream follows the
 * http.proxyHost and http.proxyPort system properties.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SimpleNetworkConnection {

    private String url;

    public SimpleNetworkConnection(String url) {
        this.url = url;
    }

    // The text of an HTTP GET of the URL.
    public String getSource() throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
