package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * The HTTP client of the online calls. Each call is one POST to the server: the body is what the
 * caller writes (the command with writeUTF, then its arguments) and the answer starts with an int
 * status. The body must be written before the answer is opened.
 */
public class NetworkBase {
    private static String serverUrl;

    /**
     * Takes the server address from the Server-URL application property. Without it every call
     * fails, which each caller reports as its failure message.
     */
    public static void initialize(MIDlet midlet) {
        serverUrl = midlet.getAppProperty("Server-URL");
    }

    public static HttpConnection openConnection() throws java.io.IOException {
        HttpConnection c = (HttpConnection) Connector.open(serverUrl);
        c.setRequestMethod(HttpConnection.POST);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        return c;
    }

    /**
     * The version names the request format; there is one format, so it is not sent.
     */
    public static DataOutputStream openOutputStream(HttpConnection c, int version) throws java.io.IOException {
        return c.openDataOutputStream();
    }

    /**
     * Reads the whole answer at once, so the stream stays readable after closeAll closes the
     * connection (getHighScore hands its stream on after that; the emulator's close drops the
     * socket, while MIDP keeps open streams usable).
     */
    public static DataInputStream openInputStream(HttpConnection c) throws java.io.IOException {
        InputStream in = c.openInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new DataInputStream(new ByteArrayInputStream(answer.toByteArray()));
    }

    /**
     * Closes what is open; any of the three may be null.
     */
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
