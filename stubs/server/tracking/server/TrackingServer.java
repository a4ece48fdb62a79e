/*
 * Stand-in tracking host (the vendor's server can't be had here). A JDK HttpServer on 127.0.0.1
 * that takes POST /tracking/async, decodes the "dataeye-binary-data" body with the project's own
 * PayloadReader into a HistoryRecord, keeps the records it received and answers {"code":0}; a body
 * it can't decode gets HTTP 400 {"code":1}. The app reaches it through the stored tracking host
 * DC_CURRENT_HOST = "127.0.0.1:<port>". By hand:
 *   mvn -q -B test-compile && java -cp target/classes:target/test-classes tracking.server.TrackingServer 8090
 */
package tracking.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tracker.sdk.android.codec.PayloadReader;
import tracker.sdk.android.model.EventRecord;
import tracker.sdk.android.model.HistoryRecord;

public class TrackingServer implements HttpHandler {

    public final HttpServer server;

    /** Every record decoded so far, in the order received. */
    public final List<HistoryRecord> received = new CopyOnWriteArrayList<HistoryRecord>();

    /** Port 0 takes a free one. */
    public TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tracking/async", this);
        server.start();
    }

    /** The value for DC_CURRENT_HOST. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The events of all records received. */
    public List<EventRecord> events() {
        List<EventRecord> events = new ArrayList<EventRecord>();
        for (HistoryRecord record : received) {
            if (record.events != null) {
                events.addAll(record.events);
            }
        }
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = "{\"code\":0}";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = "{\"code\":1,\"msg\":\"POST only\"}";
        } else {
            try {
                PayloadReader reader = new PayloadReader(readAll(exchange.getRequestBody()));
                HistoryRecord record = new HistoryRecord();
                record.readFrom(reader);
                if (reader.in.available() != 0) {
                    throw new IOException("bytes left after the record");
                }
                received.add(record);
                System.out.println("tracking: " + record.appId + " uid " + record.uid + ", "
                        + (record.events == null ? 0 : record.events.size()) + " events");
            } catch (Exception e) {
                status = 400;
                answer = "{\"code\":1,\"msg\":\"undecodable body\"}";
            }
        }
        byte[] data = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("tracking server on " + server.host() + " (store it as DC_CURRENT_HOST)");
    }
}
