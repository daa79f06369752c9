package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * The HTTP client of the online calls.
 */
public class NetworkBase {
    private static String serverUrl;

    public static void initialize(MIDlet midlet) {
        serverUrl = midlet.getAppProperty("Server-URL");
    }

    public static HttpConnection openConnection() throws java.io.IOException {
        HttpConnection c = (HttpConnection) Connector.open(serverUrl);
        c.setRequestMethod(HttpConnection.POST);
        return c;
    }

    public static DataOutputStream openOutputStream(HttpConnection c, int version) throws java.io.IOException {
        return c.openDataOutputStream();
    }

    public static DataInputStream openInputStream(HttpConnection c) throws java.io.IOException {
        return c.openDataInputStream();
    }

    public static void closeAll(DataInputStream is, DataOutputStream os, HttpConnection c) {
        try {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }
}
