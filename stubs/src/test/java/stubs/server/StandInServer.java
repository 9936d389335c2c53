/*
 * Stand-in for the servers the app talks to, which can't be had here: the remote log WebSocket,
 * the usage statistics server, the crash-log server and the carrier's phone number service. It
 * listens on loopback only; tests start it in-process, and main starts it by hand.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class StandInServer {

    public final LogEndpoint log;
    public final StatisticsEndpoint statistics = new StatisticsEndpoint();
    public final CrashLogEndpoint crashLog = new CrashLogEndpoint();
    public final PhoneNumberEndpoint phoneNumber;
    private final HttpServer http;

    /**
     * @param httpPort port of the HTTP endpoints
     * @param wsPort port of the log WebSocket
     * @param appKey the app key the phone number service checks signs against
     * @param phoneNumber the number of the phone this service stands for
     */
    public StandInServer(int httpPort, int wsPort, String appKey, String phoneNumber) throws IOException {
        log = new LogEndpoint(new InetSocketAddress("127.0.0.1", wsPort));
        this.phoneNumber = new PhoneNumberEndpoint(appKey, phoneNumber, "http://127.0.0.1:" + httpPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/mdm/stat/app", statistics);
        http.createContext("/mdm/stat/errorlog", crashLog);
        http.createContext("/GPhoneInfo", this.phoneNumber);
    }

    public void start() {
        http.start();
        log.start();
    }

    public void stop() throws Exception {
        http.stop(0);
        log.stop(1000);
    }

    /** Usage: StandInServer [httpPort wsPort appKey phoneNumber] */
    public static void main(String[] args) throws Exception {
        StandInServer server = args.length == 4
                ? new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3])
                : new StandInServer(18084, 18085, "appkey", "13800000000");
        server.start();
        System.out.println("stand-in server listening on 127.0.0.1");
    }
}
