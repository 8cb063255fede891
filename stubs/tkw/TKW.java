import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A plain stand-in for the external TKW tool (which is not to be had here); it is not TKW.
 * {@code java -jar TKW.jar -simulator|-transmit|-validate <properties file>}; relative folders
 * resolve against the working directory. -simulator listens on the HttpTransport keys (the
 * spinetools ones under Spine, i.e. when tks.spinetools.listenaddr is set), answers each request
 * with an XML acknowledgement of its path, root element and size (a 500 fault when the body is not
 * well-formed XML) and saves the exchange. -transmit POSTs each *.xml of tks.transmitter.source to
 * tks.transmitter.send.url (under Spine to the tks.spinetools.resolver file's URL) and saves each
 * exchange. -validate checks each file of tks.validator.source is well-formed XML and writes
 * validation_report_&lt;time&gt;.html. Exchanges are saved as .log files (.message files in the
 * distribution handler's folder under Spine) laid out as:
 * <pre>
 * POST &lt;url or path&gt;
 * &lt;Header-Name&gt;: &lt;value&gt;          (zero or more lines)
 * ==== REQUEST ====
 * &lt;request body lines&gt;
 * ==== RESPONSE ====
 * &lt;response body lines&gt;
 * </pre>
 */
public class TKW {

    private static final String SPINE_FOLDER = "tks.spinetools.distributionhandler.default.filesavedirectory";
    private static Properties props;
    private static int count;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: java -jar TKW.jar -simulator|-transmit|-validate <properties file>");
            System.exit(2);
        }
        props = new Properties();
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            props.load(in);
        }
        switch (args[0]) {
            case "-simulator" -> simulate();
            case "-transmit" -> transmit();
            case "-validate" -> validate();
            default -> {
                System.err.println("Unknown mode " + args[0]);
                System.exit(2);
            }
        }
    }

    private static String get(String key) {
        return props.getProperty(key, "").trim();
    }

    /** The reply-to or fault-to value, "" when it is NOT_SET. */
    private static String value(String url) {
        return "NOT_SET".equals(url) ? "" : url;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    private static void simulate() throws IOException {
        boolean spine = !get("tks.spinetools.listenaddr").isEmpty();
        String addr = get(spine ? "tks.spinetools.listenaddr" : "tks.HttpTransport.listenaddr");
        int port = Integer.parseInt(get(spine ? "tks.spinetools.listenport" : "tks.HttpTransport.listenport"));
        Path folder = Path.of(get(spine ? SPINE_FOLDER : "tks.savedmessages"));
        String suffix = spine ? ".message" : ".log";
        HttpServer server = HttpServer.create(new InetSocketAddress(addr, port), 0);
        server.createContext("/", exchange -> answer(exchange, folder, suffix));
        server.start();
        System.out.println("Listening on " + addr + ":" + port);
    }

    /**
     * The reply is always a fixed acknowledgement, or a 500 fault when the body is not
     * well-formed, whereas the real TKW simulator picks its responses from the rules file that its
     * simulator rules key names.
     */
    private static void answer(HttpExchange exchange, Path folder, String suffix) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().toString();
        int status = 200;
        String reply;
        try {
            String root = parse(body).getDocumentElement().getTagName();
            reply = "<acknowledgement>\n  <path>" + escape(path) + "</path>\n  <root>" + escape(root)
                    + "</root>\n  <bytes>" + body.length + "</bytes>\n</acknowledgement>";
        } catch (Exception e) {
            status = 500;
            reply = "<fault>\n  <path>" + escape(path) + "</path>\n  <error>" + escape(describe(e))
                    + "</error>\n</fault>";
        }
        reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + reply + "\n";
        Map<String, String> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(", ", v)));
        Path log = folder.resolve(now() + "_" + (++count) + suffix);
        save(log, exchange.getRequestMethod() + " " + path, headers, new String(body, StandardCharsets.UTF_8), reply);
        System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status + ", saved " + log);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void transmit() throws IOException {
        boolean spine = !get("tks.spinetools.resolver").isEmpty();
        String url = spine ? firstLine(Path.of(get("tks.spinetools.resolver"))) : get("tks.transmitter.send.url");
        String replyTo = get("tks.transmitter.replyto.url");
        String faultTo = get("tks.transmitter.faultto.url");
        Path folder = Path.of(get(spine ? SPINE_FOLDER : "tks.sentmessages"));
        HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
        for (Path source : list(Path.of(get("tks.transmitter.source")))) {
            String name = source.getFileName().toString();
            if (!name.endsWith(".xml")) {
                continue;
            }
            String body = Files.readString(source).replace("__SENDTO__", url)
                    .replace("__REPLYTO__", value(replyTo)).replace("__FAULTTO__", value(faultTo));
            Map<String, String> headers = new TreeMap<>(Map.of("Content-Type", "text/xml"));
            if (!value(replyTo).isEmpty()) {
                headers.put("X-ReplyTo", replyTo);
            }
            if (!value(faultTo).isEmpty()) {
                headers.put("X-FaultTo", faultTo);
            }
            String response;
            String outcome;
            try {
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                        .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
                headers.forEach(request::header);
                HttpResponse<String> r = client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                response = r.body();
                outcome = "HTTP " + r.statusCode();
            } catch (Exception e) {
                response = "Connection failed: " + e;
                outcome = response;
            }
            Path log = folder.resolve(name.substring(0, name.length() - 4) + "_" + now() + (spine ? ".message" : ".log"));
            save(log, "POST " + url, headers, body, response);
            System.out.println(name + " -> " + url + ": " + outcome + ", saved " + log);
        }
    }

    /**
     * Only well-formedness is checked, and tks.validator.config is never read, whereas the real
     * TKW validator applies the schema and XPath checks listed in the validation configuration
     * file that this key names.
     */
    private static void validate() throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>Validation report</title></head><body>\n"
                + "<table border=\"1\">\n<tr><th>Message</th><th>Result</th><th>Error</th></tr>\n");
        for (Path message : list(Path.of(get("tks.validator.source")))) {
            if (!Files.isRegularFile(message)) {
                continue;
            }
            String error = "";
            try {
                parse(Files.readAllBytes(message));
            } catch (Exception e) {
                error = describe(e);
            }
            html.append("<tr><td>").append(escape(message.getFileName().toString())).append("</td><td>")
                    .append(error.isEmpty() ? "PASS" : "FAIL").append("</td><td>").append(escape(error)).append("</td></tr>\n");
        }
        html.append("</table>\n</body></html>\n");
        Path reports = Path.of(get("tks.validator.reports"));
        Files.createDirectories(reports);
        Path report = reports.resolve("validation_report_" + now() + ".html");
        Files.writeString(report, html);
        System.out.println(report);
    }

    private static org.w3c.dom.Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        // Fatal errors are thrown rather than also printed to standard error.
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(new ByteArrayInputStream(xml));
    }

    private static String describe(Exception e) {
        return e instanceof SAXParseException p ? "line " + p.getLineNumber() + ": " + p.getMessage() : String.valueOf(e.getMessage());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String firstLine(Path file) throws IOException {
        return Files.readAllLines(file).stream().map(String::trim).filter(l -> !l.isEmpty()).findFirst().orElse("");
    }

    /** The folder's entries sorted by name; none when the folder is missing. */
    private static List<Path> list(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            System.out.println("No folder " + folder.toAbsolutePath());
            return List.of();
        }
        try (Stream<Path> s = Files.list(folder)) {
            return s.sorted().toList();
        }
    }

    private static void save(Path log, String first, Map<String, String> headers, String request, String response) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(first);
        headers.forEach((k, v) -> lines.add(k + ": " + v));
        lines.add("==== REQUEST ====");
        lines.add(request.stripTrailing());
        lines.add("==== RESPONSE ====");
        lines.add(response.stripTrailing());
        Files.createDirectories(log.toAbsolutePath().getParent());
        Files.write(log, lines);
    }
}
