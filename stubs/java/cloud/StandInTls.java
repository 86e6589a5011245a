/*
 * HTTPS for the stand-in servers, which the app reaches by https:// like the real ones. The key
 * and certificate are the JVM's key store (javax.net.ssl.keyStore): the build makes one for the
 * example host names (target/stand-in-tls.p12), and surefire's argLine names it as the key store
 * and as the trust store, so the app's connections in the tests trust these servers alone.
 */
package cloud;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public final class StandInTls {
    private StandInTls() {
    }

    public static HttpsServer create(String host, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return server;
    }
}
