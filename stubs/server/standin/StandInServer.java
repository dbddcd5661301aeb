// Stand-in for the trading servers that cytalor.api talks to, for tests and local runs.
// One process serves, on the loopback interface:
//   port 8100: the entry server /servlet/icts_parameters, the data server scripts under /das/
//              (HTTP Digest on logon, then session$), the push stream /das/message and the rate
//              feed /feed/message;
//   port 8080: the app's entry list /isystems/ientries.
// Clients reach it by the host names in stubs/hosts. State comes from data.xml beside this file.
package standin;

import static standin.Model.date;
import static standin.Model.el;
import static standin.Model.money;
import static standin.Model.num;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.Book.Fail;
import standin.Model.Entry;
import standin.Model.News;
import standin.Model.Option;
import standin.Model.Order;
import standin.Model.Pair;
import standin.Model.Trade;
import standin.Model.User;

public final class StandInServer {

    public static final int DATA_PORT = 8100, ENTRIES_PORT = 8080;
    public static final String HOST = "update.entry.example";
    /** The rate timer period; each tick moves every rate by Book.STEP_POINTS points. */
    public static final long RATE_PERIOD_MS = 1000;
    /** A push stream with nothing to send gets a nop this often. */
    public static final long NOP_PERIOD_MS = 5000;
    static final String REALM = "standin";
    static final String DATA_FILE = "stubs/server/standin/data.xml";

    private final Book book;
    private final HttpServer data, entries;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-http");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-rates");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean paused;

    /** A logged-on session and its open push streams. */
    static final class Session {
        final String id;
        final User user;
        final List<Stream> streams = new CopyOnWriteArrayList<>();

        Session(String id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    static final class Stream {
        final boolean feed;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        volatile boolean closed;

        Stream(boolean feed) {
            this.feed = feed;
        }

        void close() {
            closed = true;
            queue.offer("");
        }
    }

    private StandInServer(Book book) throws IOException {
        this.book = book;
        book.push = new Book.Push() {
            public void toUser(String userId, String xml) {
                for (Session s : sessions.values()) {
                    if (s.user.id.equals(userId)) {
                        send(s, false, xml);
                    }
                }
            }

            public void toAll(String xml) {
                for (Session s : sessions.values()) {
                    send(s, false, xml);
                }
            }

            public void rate(Pair p) {
                boolean feed = !book.rule("price_distributor_url").isEmpty();
                for (Session s : sessions.values()) {
                    if (s.user.pairs.contains(p.id)) {
                        send(s, feed, p.rateXml("U"));
                    }
                }
            }
        };
        InetAddress loopback = InetAddress.getLoopbackAddress();
        data = HttpServer.create(new InetSocketAddress(loopback, DATA_PORT), 50);
        entries = HttpServer.create(new InetSocketAddress(loopback, ENTRIES_PORT), 50);
        data.setExecutor(pool);
        entries.setExecutor(pool);
        data.createContext("/servlet/icts_parameters", ex -> handle(ex, this::parameters));
        data.createContext("/das/", ex -> handle(ex, this::script));
        data.createContext("/feed/", ex -> handle(ex, this::feed));
        entries.createContext("/isystems/ientries", ex -> handle(ex, this::entryList));
    }

    /** Binds both ports, loads the data file and starts the rate timer; fresh state each time. */
    public static StandInServer start() {
        try {
            File file = new File(DATA_FILE);
            if (!file.exists()) {
                file = new File(System.getProperty("basedir", "."), DATA_FILE);
            }
            StandInServer s = new StandInServer(Book.load(file));
            s.data.start();
            s.entries.start();
            s.timer.scheduleAtFixedRate(() -> {
                try {
                    if (!s.paused) {
                        s.book.tick();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace(); // a failed tick must not end the timer
                }
            }, RATE_PERIOD_MS, RATE_PERIOD_MS, TimeUnit.MILLISECONDS);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server did not start: " + e, e);
        }
    }

    public void stop() {
        timer.shutdownNow();
        dropPushStreams();
        sessions.clear();
        data.stop(0);
        entries.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in trading servers: http://" + HOST + ":" + DATA_PORT + "/ and http://entries.example:"
                + ENTRIES_PORT + "/ (map the names with stubs/hosts)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ hooks for tests

    /** Stops (true) or restarts (false) the rate timer. */
    public void pauseRates(boolean pause) {
        paused = pause;
    }

    /** One rate timer step now. */
    public void tick() {
        book.tick();
    }

    /** Sets a pair's bid (the ask keeps the pair's spread), pushes it and runs the checks a tick runs. */
    public void setRate(String pairId, double bid) {
        book.setRate(pairId, bid, true);
    }

    /** As setRate, but without pushing the rate: clients keep the old one (to provoke a requote). */
    public void setRateQuietly(String pairId, double bid) {
        book.setRate(pairId, bid, false);
    }

    /** Opens (true) or closes (false) trading on a pair and pushes the change. */
    public void setTradable(String pairId, boolean tradable) {
        synchronized (book) {
            Pair p = book.pair(pairId);
            p.tradable = tradable;
            book.push.rate(p);
        }
    }

    /** Withdraws binary options from a pair and pushes the whole pair. */
    public void stopBinary(String pairId) {
        synchronized (book) {
            Pair p = book.pair(pairId);
            p.binary = false;
            book.push.toAll(p.xml("U"));
        }
    }

    public double getBid(String pairId) {
        synchronized (book) {
            return book.pair(pairId).bid;
        }
    }

    /** Moves the server clock (option expiry, server_time, times of new records). */
    public void advanceClock(long millis) {
        book.advanceClock(millis);
    }

    /** Changes a rule and pushes it to every session (price_distributor_url "" turns the feed off). */
    public void setRule(String name, String value) {
        synchronized (book) {
            book.rules.put(name, value);
            book.push.toAll(el("rule", "name", name, "value", value));
        }
    }

    /** A text message to every session of the user; returns its id. */
    public String pushText(String login, String from, String text) {
        synchronized (book) {
            User u = book.user(login);
            String id = book.nextId();
            u.texts.add(new String[] {id, from, text});
            book.push.toUser(u.id, el("text", "from", from, "value", text, "type", "I", "id", id));
            return id;
        }
    }

    /** A news item for everyone; returns its uin. */
    public String pushNews(String headline, String text) {
        synchronized (book) {
            News n = new News();
            n.uin = book.nextId();
            n.source = "Stand-in";
            n.headline = headline;
            n.text = text;
            n.topicId = "1";
            n.topicName = "Markets";
            n.time = book.now();
            book.news.add(n);
            book.push.toAll(n.xml("I"));
            return n.uin;
        }
    }

    /** Ends every open push stream, as a lost connection; sessions stay valid. */
    public void dropPushStreams() {
        for (Session s : sessions.values()) {
            for (Stream st : s.streams) {
                st.close();
            }
        }
    }

    public int sessionCount() {
        return sessions.size();
    }

    // ------------------------------------------------------------------ HTTP

    interface Handler {
        String answer(HttpExchange ex, Map<String, String> q) throws Exception;
    }

    private void handle(HttpExchange ex, Handler h) throws IOException {
        try {
            String answer = h.answer(ex, query(ex.getRequestURI().getRawQuery()));
            if (answer != null) {
                reply(ex, 200, answer);
            }
        } catch (Fail f) {
            reply(ex, 200, error(f.code, f.getMessage()));
        } catch (Exception e) {
            reply(ex, 200, error(20000, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static String error(int code, String message) {
        return el("error", "code", code, "message", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int i = part.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private String parameters(HttpExchange ex, Map<String, String> q) throws IOException {
        Entry entry = null;
        for (Entry e : book.entries) {
            if (e.value.equals(q.get("entry"))) {
                entry = e;
            }
        }
        String body = entry == null ? "exception=Unknown entry " + q.get("entry") + "\n"
                : "codebase=http://" + HOST + "/\nServerProtocol=http\nServerPort=" + DATA_PORT + "\nDASPath=/das/\nDBAlias="
                + entry.alias + "\n";
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        return null;
    }

    private String entryList(HttpExchange ex, Map<String, String> q) {
        StringBuilder b = new StringBuilder("<entries>");
        b.append(el("client", "id", q.get("client"), "registration", book.registration, "hide_forgot_pwd", book.hideForgotPassword));
        for (Entry e : book.entries) {
            b.append(el("entry", "name", e.name, "value", e.value));
        }
        return b.append("</entries>").toString();
    }

    private String feed(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/feed/message")) {
            throw new Fail(20001, "Unknown feed path " + ex.getRequestURI().getPath());
        }
        return stream(ex, session(q), true);
    }

    private Session session(Map<String, String> q) {
        Session s = q.get("session$") == null ? null : sessions.get(q.get("session$"));
        if (s == null) {
            throw new Fail(20136, "Session is not valid");
        }
        return s;
    }

    /**
     * A push stream: the document opens with messages, then each message or a nop, flushed at
     * once, until logoff, dropPushStreams or stop close the document and end it.
     */
    private String stream(HttpExchange ex, Session s, boolean feed) throws IOException {
        Stream st = new Stream(feed);
        if (feed) {
            synchronized (book) {
                for (String id : s.user.pairs) {
                    st.queue.offer(book.pairs.get(id).rateXml("U"));
                }
            }
        }
        s.streams.add(st);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            out.write("<messages>\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (!st.closed) {
                String m = st.queue.poll(NOP_PERIOD_MS, TimeUnit.MILLISECONDS);
                if (st.closed) {
                    out.write("</messages>\n".getBytes(StandardCharsets.UTF_8));
                    break;
                }
                out.write(((m == null ? "<nop/>" : m) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            s.streams.remove(st);
        }
        return null;
    }

    private void send(Session s, boolean feed, String xml) {
        for (Stream st : s.streams) {
            if (st.feed == feed) {
                st.queue.offer(xml);
            }
        }
    }

    // ------------------------------------------------------------------ logon (HTTP Digest)

    private String logon(HttpExchange ex, Map<String, String> q) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Digest ")) {
            String nonce = hex(random.nextLong()) + hex(random.nextLong());
            nonces.add(nonce);
            ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\"");
            reply(ex, 401, error(401, "Authorization required"));
            return null;
        }
        Map<String, String> a = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth);
        while (m.find()) {
            a.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        boolean schema = false;
        for (Entry e : book.entries) {
            schema |= e.alias.equals(q.get("SCHEMA$"));
        }
        User u = book.user(a.getOrDefault("username", ""));
        String ha2 = md5("GET:" + a.get("uri"));
        boolean ok = schema && u != null && nonces.remove(a.getOrDefault("nonce", "")) && a.getOrDefault("uri", "").split("\\?")[0].equals(ex.getRequestURI().getPath());
        if (ok) {
            String ha1 = md5(u.login + ":" + REALM + ":" + u.password);
            String expected = a.getOrDefault("qop", "").isEmpty() ? md5(ha1 + ":" + a.get("nonce") + ":" + ha2)
                    : md5(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2);
            ok = expected.equals(a.get("response"));
        }
        if (!ok) {
            throw new Fail(20127, "Wrong login or password");
        }
        for (Session other : sessions.values()) {
            if (other.user == u) {
                send(other, false, el("logon", "address", ex.getRemoteAddress().getHostString()));
            }
        }
        Session s = new Session(hex(random.nextLong()) + hex(random.nextLong()), u);
        sessions.put(s.id, s);
        return el("logon", "session", s.id);
    }

    private static String hex(long v) {
        return String.format("%016x", v);
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ scripts

    private String script(HttpExchange ex, Map<String, String> q) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/das/".length());
        if (name.equals("logon")) {
            return logon(ex, q);
        }
        if (name.equals("resend_password")) {
            User u = book.user(q.getOrDefault("login_id", ""));
            if (u == null) {
                throw new Fail(20128, "Unknown login " + q.get("login_id"));
            }
            return el("ok", "email", u.email);
        }
        if (name.equals("dispatch")) {
            return dispatch(ex, q);
        }
        Session s = session(q);
        if (name.equals("message")) {
            return stream(ex, s, false);
        }
        return answer(s, name, q);
    }

    private String answer(Session s, String name, Map<String, String> q) {
        User u = s.user;
        synchronized (book) {
            switch (name) {
                case "logoff":
                    sessions.remove(s.id);
                    for (Stream st : s.streams) {
                        st.close();
                    }
                    return el("ok");
                case "user_info":
                    return el("user_info", "user_id", u.id, "user_type", u.type, "bonus_buy", "0", "bonus_sell", "0",
                            "profiler_bonus_buy", "0", "profiler_bonus_sell", "0", "news_access", "Y", "charts_only", "N",
                            "time_zone_mode", "system", "time_zone_name", "UTC", "time_zone_shift", "0", "time_zone_dst", "N");
                case "rule": {
                    StringBuilder b = new StringBuilder("<rules>");
                    book.rules.forEach((k, v) -> b.append(el("rule", "name", k, "value", v)));
                    return b.append("</rules>").toString();
                }
                case "server_time":
                    return el("server_time", "value", date(book.now()), "gmt", "+0");
                case "set_password":
                    if (q.getOrDefault("value", "").isEmpty()) {
                        throw new Fail(20129, "Empty password");
                    }
                    u.password = q.get("value");
                    for (Session other : sessions.values()) {
                        if (other.user == u && other != s) {
                            send(other, false, el("logoff", "reason", "password_is_changed"));
                        }
                    }
                    return el("ok");
                case "chart/intervals": {
                    StringBuilder b = new StringBuilder("<intervals>");
                    for (String[] i : book.intervals) {
                        b.append(el("interval", "id", i[0], "duration", i[1], "name", i[2]));
                    }
                    return b.append("</intervals>").toString();
                }
                case "instrument_groups": {
                    StringBuilder b = new StringBuilder("<groups>");
                    for (String[] g : book.groups) {
                        b.append("<group id=\"").append(g[0]).append("\" name=\"").append(Model.esc(g[1])).append("\">");
                        for (Pair p : book.pairs.values()) {
                            if (p.group.equals(g[0])) {
                                b.append(el("pair", "id", p.id, "name", p.name, "pair_type", p.type));
                            }
                        }
                        b.append("</group>");
                    }
                    return b.append("</groups>").toString();
                }
                case "instrmt_subscr": {
                    Pair p = book.pair(q.get("pair_id"));
                    boolean on = "true".equals(q.get("subscr"));
                    if (!on && (!Book.filter(book.trades.values(), t -> t.pair.equals(p.id) && book.owns(u, t.acct)).isEmpty()
                            || !Book.filter(book.orders.values(), o -> o.pair.equals(p.id) && book.owns(u, o.acct)).isEmpty())) {
                        throw new Fail(20260, p.name + " has open trades or orders");
                    }
                    if (on != u.pairs.contains(p.id)) {
                        if (on) {
                            u.pairs.add(p.id);
                        } else {
                            u.pairs.remove(p.id);
                        }
                        String x = p.xml("I");
                        // a binary pair's schedule goes inside the message, where the client reads it
                        x = p.binary ? x.substring(0, x.length() - 2) + ">" + book.schedule(p) + "</pair>" : x;
                        book.push.toUser(u.id, on ? x : el("pair", "act", "D", "instrmt_id", p.id));
                    }
                    return "<pairs/>";
                }
                case "pair": {
                    StringBuilder b = new StringBuilder("<pairs>");
                    for (String id : u.pairs) {
                        Pair p = book.pairs.get(id);
                        b.append(p.xml(null)).append(p.binary ? book.schedule(p) : "");
                    }
                    return b.append("</pairs>").toString();
                }
                case "accounts":
                    return list("accounts", Book.filter(book.accounts.values(), a -> a.userId.equals(u.id)), a -> book.accountXml(a, null));
                case "trade": {
                    List<Trade> all = Book.filter(book.trades.values(), t -> t.group == null);
                    all.addAll(book.groupTrades.values());
                    return list("trades", Book.filter(all, t -> book.owns(u, t.acct)), this::tradeXml);
                }
                case "trade_groups": {
                    // each group trade (or the one asked for) followed by its managed trades
                    StringBuilder b = new StringBuilder("<trade_groups>");
                    for (Trade g : Book.filter(book.groupTrades.values(), g -> book.owns(u, g.acct) && matches(q, "trade", g.id))) {
                        b.append(tradeXml(g));
                        book.managed(g).forEach(m -> b.append(tradeXml(m)));
                    }
                    return b.append("</trade_groups>").toString();
                }
                case "order":
                    return list("orders", Book.filter(book.orders.values(), o -> book.owns(u, o.acct)), this::orderXml);
                case "all_options":
                    return list("options", Book.filter(book.options.values(), o -> book.owns(u, o.acct)), this::optionXml);
                case "news/news": {
                    long since = book.now() - (long) (num(q, "period", 1) * 86400000L);
                    return list("news_list", Book.filter(book.news, n -> n.time >= since), n -> n.xml(null));
                }
                case "news/news_text":
                    for (News n : book.news) {
                        if (n.uin.equals(q.get("uin"))) {
                            return el("news_text", "uin", n.uin, "text", n.text);
                        }
                    }
                    throw new Fail(20270, "Unknown news " + q.get("uin"));
                case "del_msg":
                    if (!u.texts.removeIf(t -> t[0].equals(q.get("id")))) {
                        throw new Fail(20271, "Unknown message " + q.get("id"));
                    }
                    return el("ok");
                case "chart/ticks":
                    return book.ticks(q.get("instrmt_id"), (int) num(q, "count", -1), time(q, "dt_begin"), time(q, "dt_end"));
                case "chart/candles": {
                    String duration = null;
                    for (String[] i : book.intervals) {
                        if (i[0].equals(q.get("interval_id"))) {
                            duration = i[1];
                        }
                    }
                    if (duration == null) {
                        throw new Fail(20280, "Unknown interval " + q.get("interval_id"));
                    }
                    return book.candles(q.get("instrmt_id"), Integer.parseInt(duration), (int) num(q, "count", -1),
                            time(q, "dt_begin"), time(q, "dt_end"));
                }
                case "chart/line_chart":
                    return book.lineChart(q.get("instrmt_id"), (int) num(q, "period", 10), time(q, "dt_begin"), time(q, "dt_end"));
                case "create_order":
                    if (q.get("account") == null) {
                        return el("ok", "order_id", book.openGroup(u, q.get("group_id"), new java.util.LinkedHashMap<>(), num(q, "amount", 0),
                                q.get("pair_id"), q.get("sb"), q.get("cond_type"), num(q, "rate", 0), num(q, "entry_trail", 0),
                                num(q, "trader_range", -1), num(q, "stop_rate", 0), num(q, "stop_trail", 0), num(q, "limit_rate", 0), q.get("tag")));
                    }
                    return el("ok", "order_id", book.open(u, q.get("account"), q.get("pair_id"), q.get("sb"), num(q, "amount", 0),
                            q.get("cond_type"), num(q, "rate", 0), num(q, "entry_trail", 0), num(q, "trader_range", -1),
                            num(q, "stop_rate", 0), num(q, "stop_trail", 0), num(q, "limit_rate", 0), q.get("tag")));
                case "create_cond_order":
                    return el("ok", "order_id", book.condOrder(u, q.get("trade"), num(q, "rate", 0), num(q, "trail", 0),
                            q.get("cond_type"), q.get("tag")));
                case "change_order":
                    book.changeOrder(u, q.get("order"), num(q, "amount", 0), num(q, "rate", 0), 0);
                    return el("ok", "order_id", q.get("order"));
                case "set_trail":
                    book.setTrail(u, q.get("order"), num(q, "trail", 0));
                    return el("ok", "order_id", q.get("order"));
                case "delete_order":
                    book.deleteOrder(u, q.get("order"));
                    return el("ok", "order_id", q.get("order"));
                case "close_trade":
                    return el("ok", "order_id", book.closeTrade(u, q.get("trade"), num(q, "amount", 0), num(q, "rate", 0),
                            num(q, "trader_range", -1), "Y".equals(q.get("with_hedge")), q.get("tag")));
                case "hedge_trade":
                    return el("ok", "order_id", book.hedgeTrade(u, q.get("trade"), num(q, "amount", 0), q.get("tag")));
                case "accept_rejected":
                    book.acceptRejected(u, q.get("order"), num(q, "rate", 0), num(q, "range", -1));
                    return el("ok", "order_id", q.get("order"));
                case "amounts":
                    return book.maxLots(u, q.get("group_id"), q.get("acct_id"));
                case "create_oco_order": {
                    String[] ids = book.oco(u, q.get("account"), q.get("group_id"), Map.of(), q.get("instrmt_id"), q.get("sb"), num(q, "amount", 0),
                            num(q, "stop_rate", 0), num(q, "limit_rate", 0), q.get("tag"));
                    return el("ok", "order_id_1", ids[0], "order_id_2", ids[1]);
                }
                case "set_oco_link":
                    book.ocoLink(u, q.get("order_id_1"), q.get("order_id_2"));
                    return el("ok");
                case "set_commentary":
                    book.comment(u, q.get("order_id"), q.get("trade_id"), q.get("closed_trade_Id"), q.getOrDefault("comment", ""));
                    return el("ok");
                case "set_acct_da":
                    book.defaultAmount(u, q.get("account"), num(q, "da", 1), q.get("use_pct_da"));
                    return el("ok");
                case "closed_trades":
                    return list("trades", Book.filter(book.closed, t -> book.owns(u, t.acct)
                            && (q.get("trade_id_start") != null ? Book.inIds(t.id, q.get("trade_id_start"), q.get("trade_id_stop"))
                            : Book.inTimes(t.closeTime, time(q, "time_start"), time(q, "time_stop")))
                            && matches(q, "acct_id", t.acct) && matches(q, "pair_id", t.pair)), this::tradeXml);
                case "trade_history": {
                    long since = book.now() - (long) num(q, "day_count", 3650) * 86400000L;
                    List<Trade> sel = Book.filter(book.closed, t -> book.owns(u, t.acct) && matches(q, "account", t.acct)
                            && matches(q, "group_id", book.accounts.get(t.acct).groupId) && t.closeTime >= since);
                    int rows = (int) num(q, "row_count", sel.size());
                    return list("trades", sel.subList(Math.max(0, sel.size() - rows), sel.size()), this::tradeXml);
                }
                case "orders_history": {
                    boolean onlyRemoved = "Y".equals(q.get("removed"));
                    List<Order> all = new java.util.ArrayList<>(book.removed);
                    if (!onlyRemoved) {
                        all.addAll(book.orders.values());
                    }
                    return list("orders", Book.filter(all, o -> book.owns(u, o.acct)
                            && (q.get("order_id_start") != null ? Book.inIds(o.id, q.get("order_id_start"), q.get("order_id_stop"))
                            : q.get("time_start") != null ? Book.inTimes(o.time, time(q, "time_start"), time(q, "time_stop"))
                            : Book.inTimes(o.removed, time(q, "removed_start"), time(q, "removed_stop")))
                            && matches(q, "acct_id", o.acct) && matches(q, "pair_id", o.pair)), this::orderXml);
                }
                case "accounts_history":
                    return list("transactions", Book.filter(book.txns, t -> book.owns(u, t.acct)
                            && (q.get("tr_id_start") != null ? Book.inIds(t.id, q.get("tr_id_start"), q.get("tr_id_stop"))
                            : Book.inTimes(t.time, time(q, "time_start"), time(q, "time_stop")))
                            && matches(q, "acct_id", t.acct) && matches(q, "pair_id", t.pair)), Model.Txn::xml);
                case "bin_options":
                    return book.expirations(q.get("instrmt_id"));
                case "payout":
                    return el("payout", "winning_payout", Model.num(book.payout(q.get("pair_id"), expTime(q.get("exp_dt"))), 2));
                case "create_binary_option": {
                    double stake = num(q, "amount", 0);
                    double payout = num(q, "cost", 0);
                    return el("ok", "option_id", book.createOption(u, q.get("account"), q.get("pair"), stake, payout,
                            expTime(q.get("expiry")), q.get("exp_period"), q.get("call_put"), num(q, "rate", 0), q.get("tag")));
                }
                case "delete_binary_option":
                    book.deleteOption(u, q.get("option"));
                    return el("ok");
                case "accept_rejected_option":
                    book.acceptOption(u, q.get("option"));
                    return el("ok");
                case "expired_bets": {
                    List<Option> sel = Book.filter(book.settled, o -> book.owns(u, o.acct) && matches(q, "acct_id", o.acct));
                    int count = (int) num(q, "count", sel.size());
                    return list("options", sel.subList(Math.max(0, sel.size() - count), sel.size()), this::optionXml);
                }
                case "bin_opt_history": {
                    List<Option> all = new java.util.ArrayList<>(book.settled);
                    all.addAll(book.options.values());
                    return list("options", Book.filter(all, o -> book.owns(u, o.acct)
                            && (q.get("id_start") != null ? Book.inIds(o.id, q.get("id_start"), q.get("id_stop"))
                            : Book.inTimes(o.time, time(q, "from_dt"), time(q, "to_dt")))
                            && matches(q, "acct_id", o.acct) && matches(q, "pair_id", o.pair)), this::optionXml);
                }
                case "open_bets_count":
                    return list("bets", Book.filter(book.pairs.values(), p -> p.binary), p -> book.betsCount(p, "pair"));
                default:
                    throw new Fail(20002, "Unknown script " + name);
            }
        }
    }

    private String tradeXml(Trade t) {
        return t.xml(null, book.pairs.get(t.pair), 0);
    }

    private String orderXml(Order o) {
        return o.xml(null, book.pairs.get(o.pair), 0);
    }

    private String optionXml(Option o) {
        return o.xml(null, book.pairs.get(o.pair), 0, book.owner(o.acct));
    }

    private static <T> String list(String root, Iterable<T> items, java.util.function.Function<T, String> xml) {
        StringBuilder b = new StringBuilder("<").append(root).append('>');
        for (T t : items) {
            b.append(xml.apply(t));
        }
        return b.append("</").append(root).append('>').toString();
    }

    private static boolean matches(Map<String, String> q, String name, String value) {
        String v = q.get(name);
        return v == null || v.isEmpty() || v.equals(value);
    }

    private static double num(Map<String, String> q, String name, double def) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? def : Double.parseDouble(v);
    }

    private static Long time(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null || v.isEmpty() ? null : parse(v, v.length() == 12 ? "yyyyMMddHHmm" : "yyyyMMddHHmmss");
    }

    private static long expTime(String v) {
        return parse(v, "yyyyMMddHHmm");
    }

    private static long parse(String v, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(v).getTime();
        } catch (Exception e) {
            throw new Fail(20003, "Bad date " + v);
        }
    }

    // ------------------------------------------------------------------ dispatch (XML body)

    /**
     * dispatch: a create_order root (accounts as children) or a batch of create_order,
     * delete_order, change_order, create_oco_order and accept_rejected; one ok or error each.
     */
    private String dispatch(HttpExchange ex, Map<String, String> q) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Map<String, String> sq = new HashMap<>(q);
        if (!root.getAttribute("session").isEmpty()) {
            sq.put("session$", root.getAttribute("session"));
        }
        User u = session(sq).user;
        if (!root.getTagName().equals("batch")) {
            return command(u, root);
        }
        StringBuilder b = new StringBuilder("<batch>");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                try {
                    b.append(command(u, (Element) n));
                } catch (Fail f) {
                    b.append(error(f.code, f.getMessage()));
                } catch (RuntimeException e) {
                    b.append(error(20000, String.valueOf(e)));
                }
            }
        }
        return b.append("</batch>").toString();
    }

    private String command(User u, Element e) {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            a.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
        }
        String tag = a.getOrDefault("tag", a.get("client_tag"));
        synchronized (book) {
            switch (e.getTagName()) {
                case "delete_order":
                    book.deleteOrder(u, a.get("order"));
                    return el("ok", "order_id", a.get("order"));
                case "accept_rejected":
                    book.acceptRejected(u, a.get("order"), num(a, "rate", 0), num(a, "range", -1));
                    return el("ok", "order_id", a.get("order"));
                case "change_order":
                    if (a.get("rate") == null) {
                        book.setTrail(u, a.get("order"), num(a, "trail", 0));
                    } else {
                        book.changeOrder(u, a.get("order"), num(a, "amount", 0), num(a, "rate", 0), 0);
                    }
                    return el("ok", "order_id", a.get("order"));
                case "create_oco_order": {
                    String[] ids = book.oco(u, a.get("acct_id"), a.get("group_id"), lots(e), a.get("pair_id"), a.get("sb"), num(a, "amount", 0),
                            num(a, "stop_rate", 0), num(a, "limit_rate", 0), tag);
                    return el("ok", "order_id", ids[0], "order_id_1", ids[0], "order_id_2", ids[1]);
                }
                case "create_order":
                    return el("ok", "order_id", createOrder(u, e, a, tag));
                default:
                    throw new Fail(20002, "Unknown command " + e.getTagName());
            }
        }
    }

    /**
     * A create_order command: hedge_trade_id hedges; close_trade_id "0" is FIFO: side 0 closes
     * the oldest trades of the account (or group) and pair on the other side, else it puts a
     * stop or limit on the oldest; close_trade_id with an amount or account children closes,
     * without them it puts a stop (side tells) or limit on the trade; otherwise it opens, at the
     * market when side is 0, else as an entry order. With group_id the order is the group's,
     * the account children giving each managed account's amount; without it account children
     * each get their own order and the first id answers.
     */
    private String createOrder(User u, Element e, Map<String, String> a, String tag) {
        Map<String, Double> lots = lots(e);
        String first = null;
        String closeId = a.get("close_trade_id"), hedgeId = a.get("hedge_trade_id"), groupId = a.get("group_id");
        if (hedgeId != null) {
            return book.trade(u, hedgeId).groupId != null ? book.hedgeGroupTrade(u, hedgeId, lots, tag)
                    : book.hedgeTrade(u, hedgeId, num(a, "amount", 0), tag);
        }
        if ("0".equals(closeId)) {
            String holder = groupId != null ? "m" + groupId : a.get("acct_id");
            List<Trade> fifo = Book.filter(groupId != null ? book.groupTrades.values() : book.trades.values(), t -> t.group == null
                    && t.acct.equals(holder) && t.pair.equals(a.get("pair_id")) && !t.sb.equals(a.get("sb")));
            if (fifo.isEmpty()) {
                throw new Fail(20203, "No trade to close");
            }
            double side = num(a, "side", 0);
            if (side != 0) {
                Trade t = fifo.get(0);
                return book.condOrder(u, t.id, num(a, "rate", 0), num(a, "trail", 0), side == ("B".equals(t.sb) ? -1 : 1) ? "S" : "L", tag);
            }
            double left = num(a, "amount", 0);
            for (Trade t : fifo) {
                String id = null;
                if (groupId != null) {
                    Map<String, Double> part = new java.util.LinkedHashMap<>();
                    for (Trade m : book.managed(t)) {
                        double p = Math.min(lots.getOrDefault(m.acct, 0.0), m.amount);
                        if (p > 0.0001) {
                            part.put(m.acct, p);
                            lots.put(m.acct, lots.get(m.acct) - p);
                        }
                    }
                    id = part.isEmpty() ? null : book.closeGroupTrade(u, t.id, part, tag);
                } else if (left > 0.0001) {
                    double part = Math.min(left, t.amount);
                    left -= part;
                    id = book.closeTrade(u, t.id, part, 0, -1, false, tag);
                }
                first = first == null ? id : first;
            }
            if (first == null) {
                throw new Fail(20203, "No trade to close");
            }
            return first;
        }
        if (closeId != null) {
            Trade t = book.trade(u, closeId);
            if (a.get("amount") == null && lots.isEmpty()) {
                boolean stop = num(a, "side", 0) == ("B".equals(t.sb) ? -1 : 1);
                return book.condOrder(u, closeId, num(a, "rate", 0), num(a, "trail", 0), stop ? "S" : "L", tag);
            }
            if (t.groupId != null && !lots.isEmpty()) {
                return book.closeGroupTrade(u, closeId, lots, tag);
            }
            double amount = lots.isEmpty() ? num(a, "amount", 0) : lots.values().stream().mapToDouble(Double::doubleValue).sum();
            return book.closeTrade(u, closeId, amount, num(a, "rate", 0), num(a, "range", -1), "Y".equals(a.get("with_hedge")), tag);
        }
        boolean market = num(a, "side", 0) == 0;
        if (groupId != null) {
            return book.openGroup(u, groupId, lots, num(a, "amount", 0), a.get("pair_id"), a.get("sb"), market ? "I" : "E",
                    num(a, "rate", 0), num(a, "entry_trail", 0), market ? num(a, "range", -1) : -1,
                    num(a, "stop_rate", 0), num(a, "stop_trail", 0), num(a, "limit_rate", 0), tag);
        }
        if (lots.isEmpty()) {
            lots.put(a.get("acct_id"), num(a, "amount", 0));
        }
        for (Map.Entry<String, Double> l : lots.entrySet()) {
            String id = book.open(u, l.getKey(), a.get("pair_id"), a.get("sb"), l.getValue(), market ? "I" : "E",
                    num(a, "rate", 0), num(a, "entry_trail", 0), market ? num(a, "range", -1) : -1,
                    num(a, "stop_rate", 0), num(a, "stop_trail", 0), num(a, "limit_rate", 0), tag);
            first = first == null ? id : first;
        }
        return first;
    }

    /** The account children of a command: account id and amount. */
    private static Map<String, Double> lots(Element e) {
        Map<String, Double> lots = new java.util.LinkedHashMap<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals("account")) {
                lots.put(((Element) n).getAttribute("acct_id"), Double.parseDouble(((Element) n).getAttribute("amount")));
            }
        }
        return lots;
    }
}
