// Stand-in for the certification authority's revocation server (stub): serves the CRL files (*.crl)
// of a folder over HTTP on this machine, as the CRL distribution point of the demo CA certificate
// names it (http://localhost:18080/demo-root.crl). The real server can't be had here.
// Start from the project's root: java stubs/CrlServer.java [port] [folder]

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class CrlServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            Path file = folder.resolve(name);
            System.out.println(exchange.getRequestMethod() + " /" + name);
            if (!name.matches("[\\w.-]+\\.crl") || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] crl = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/pkix-crl");
            exchange.sendResponseHeaders(200, crl.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(crl);
            }
        });
        server.start();
        System.out.println("CRL server on http://localhost:" + port + "/, serving " + folder.toAbsolutePath());
    }
}
