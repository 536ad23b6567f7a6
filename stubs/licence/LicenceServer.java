package licence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A stand-in for the licence server that ActivationScreen.requestActivation asks (the [ACTIVEURL] of
 * /bin/active.bin). It is a small HTTP server on 127.0.0.1 only, and it always refuses: every GET gets a
 * 200 reply whose body carries "hRet=1" (never 0, so the activation never succeeds) and "status=" with the
 * refusal code (never 1301, the code for "already bought"), each line ending in \r as the game parses it.
 * It answers after a second, as a server across a phone network would, so the game's "please wait" shows.
 *
 * Run beside the emulator: java -cp ... licence.LicenceServer [port [status]]; or start it in a test with
 * LicenceServer.start(port) and stop() it afterwards.
 */
public class LicenceServer implements Runnable {
    /** The port that /bin/active.bin's [ACTIVEURL] names. */
    public static final int DEFAULT_PORT = 17139;
    /** The refusal code the stand-in answers with. */
    public static final String DEFAULT_STATUS = "1201";
    /** How long the stand-in takes to answer, as a server across a phone network does (the game shows its
     *  "please wait" message meanwhile). */
    public static final int ANSWER_DELAY_MS = 1000;

    private final ServerSocket socket;
    private final String status;
    private volatile int requests;

    private LicenceServer(int port, String status) throws IOException {
        if ("1301".equals(status)) {
            throw new IllegalArgumentException("1301 means already bought; the stand-in only refuses");
        }
        this.socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        this.status = status;
    }

    /** Starts the stand-in on 127.0.0.1:port in a daemon thread. */
    public static LicenceServer start(int port) throws IOException {
        return start(port, DEFAULT_STATUS);
    }

    public static LicenceServer start(int port, String status) throws IOException {
        LicenceServer server = new LicenceServer(port, status);
        Thread thread = new Thread(server, "licence-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String getStatus() {
        return status;
    }

    /** How many requests the stand-in has answered. */
    public int getRequestCount() {
        return requests;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                try {
                    answer(client);
                } finally {
                    client.close();
                }
            } catch (IOException e) {
                // closed, or a client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        client.setSoTimeout(5000);
        InputStream in = client.getInputStream();
        String head = readHead(in);
        String requestLine = head.indexOf("\r\n") >= 0 ? head.substring(0, head.indexOf("\r\n")) : head;
        try {
            Thread.sleep(ANSWER_DELAY_MS);
        } catch (InterruptedException e) {
        }
        String body = "hRet=1\r\nstatus=" + status + "\r\n";
        String reply;
        if (requestLine.startsWith("GET ")) {
            requests++;
            System.out.println("licence stand-in: " + requestLine + " -> refused, status " + status);
            reply = "HTTP/1.1 200 OK\r\n";
        } else {
            body = "";
            reply = "HTTP/1.1 405 Method Not Allowed\r\n";
        }
        byte[] bytes = body.getBytes("US-ASCII");
        reply += "Content-Type: text/plain\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(reply.getBytes("US-ASCII"));
        out.write(bytes);
        out.flush();
    }

    /** Reads the request line and headers, up to the blank line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            int n = head.length();
            if (n >= 4 && head.charAt(n - 4) == '\r' && head.charAt(n - 3) == '\n'
                    && head.charAt(n - 2) == '\r' && head.charAt(n - 1) == '\n') {
                break;
            }
            if (n > 16384) {
                break;
            }
        }
        return head.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String status = args.length > 1 ? args[1] : DEFAULT_STATUS;
        LicenceServer server = new LicenceServer(port, status);
        System.out.println("licence stand-in listening on http://127.0.0.1:" + server.getPort() + "/ (always refuses, status " + status + ")");
        server.run();
    }
}
