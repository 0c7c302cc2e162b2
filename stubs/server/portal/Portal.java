/*
 * Stand-in for the safeguarding web portal, a PHP site that cannot be had here. It serves the
 * pages of eu.weldador.safeguarding.api.Api and the document files from a data folder (stubs/data),
 * over http on port 80 and https on port 443 with the given keystore, to every host name that
 * is pointed at this machine. search.php matches the terms against the documents' titles and
 * descriptions in guidance.json.
 * Alone: java -cp <gson jar> stubs/server/portal/Portal.java stubs/data target/portal.jks
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Portal implements HttpHandler
{
    private final Path data;

    private Portal(Path data)
    {
        this.data = data;
    }

    public static void main(String[] args) throws Exception
    {
        start(args[0], args[1]);
    }

    public static void start(String data, String keystore) throws Exception
    {
        Portal portal = new Portal(Paths.get(data));
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", portal);
        http.start();

        char[] password = "portal1".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore))
        {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", portal);
        https.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/html";
        switch (path)
        {
            case "/latestupdates.php":
                body = Files.readAllBytes(data.resolve("latestupdates.html"));
                break;
            case "/policydocument.php":
                body = Files.readAllBytes(data.resolve("policydocument.html"));
                break;
            case "/policyandguidance.php":
                body = Files.readAllBytes(data.resolve("guidance.json"));
                type = "application/json";
                break;
            case "/search.php":
                String query = exchange.getRequestURI().getRawQuery();
                body = search(URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8"));
                type = "application/json";
                break;
            default:
                Path file = data.resolve(path.substring(1));
                if (!Files.isRegularFile(file))
                {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                body = Files.readAllBytes(file);
                type = "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private byte[] search(String terms) throws IOException
    {
        String json = new String(Files.readAllBytes(data.resolve("guidance.json")), StandardCharsets.UTF_8);
        JsonArray results = new JsonArray();
        for (JsonElement category : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("guidance"))
        {
            for (JsonElement file : category.getAsJsonObject().getAsJsonArray("files"))
            {
                JsonObject document = file.getAsJsonObject();
                String text = document.get("title").getAsString() + " " + document.get("description").getAsString();
                if (text.toLowerCase().contains(terms.toLowerCase()))
                {
                    results.add(document);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("terms", terms);
        result.addProperty("numberofresults", results.size());
        result.add("results", results);
        JsonArray list = new JsonArray();
        list.add(result);
        JsonObject response = new JsonObject();
        response.add("searchresults", list);
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }
}
