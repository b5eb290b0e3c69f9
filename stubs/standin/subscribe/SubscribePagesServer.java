/*
 * Stand-in for the subscription platform's article pages (the subscribe.mail.10086.cn pages that
 * a subscription mail's digest links to and that the subscription screens fetch with Jsoup and cut
 * down to their "mazContent" block). It is not the real site: a small loopback server on the JDK's
 * com.sun.net.httpserver that keeps the published articles in memory and answers GET or POST of
 * /article/<n> with that article's page, 404 for any other path. The app reaches it through the
 * links in the mail, which are data of the mail, not a constant of the code.
 */
package standin.subscribe;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps published articles in a list whose 1-based position is the number in each page address;
 * start must run before publish, which reads the bound address. The handler maps /article/n back
 * to entry n inside a mazContent div, and answers any other path, or a bad n, with a plain-text
 * 404.
 */
public class SubscribePagesServer {

    private final List<String[]> articles = new ArrayList<>();
    private HttpServer server;

    public static SubscribePagesServer start(String host, int port) throws IOException {
        SubscribePagesServer s = new SubscribePagesServer();
        s.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() { server.stop(0); }

    /** Publishes an article (title, HTML body) and returns the address of its page. */
    public synchronized String publish(String title, String body) {
        articles.add(new String[] { title, body });
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getHostString() + ":" + a.getPort() + "/article/" + articles.size();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
        String path = ex.getRequestURI().getPath();
        String page = null;
        synchronized (this) {
            if (path.startsWith("/article/")) {
                try {
                    int n = Integer.parseInt(path.substring("/article/".length()));
                    if (n >= 1 && n <= articles.size()) {
                        String[] a = articles.get(n - 1);
                        page = "<html><head><title>" + a[0] + "</title></head><body>"
                                + "<div class=\"header\">subscription</div>"
                                + "<div class=\"mazContent\"><h2 class=\"title\">" + a[0] + "</h2>" + a[1] + "</div>"
                                + "</body></html>";
                    }
                } catch (NumberFormatException e) {
                    page = null;
                }
            }
        }
        byte[] out = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", page == null ? "text/plain; charset=utf-8" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(page == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
