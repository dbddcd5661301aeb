// Stand-in for the trading servers that cytalor.api talks to, for tests and local runs.
// The whole trading state in memory: loaded from data.xml at start, changed by requests and by
// the rate timer, and every change pushed to the sessions of the account's owner.
package standin;

import static standin.Model.date;
import static standin.Model.el;
import static standin.Model.money;
import static standin.Model.num;

import java.io.File;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.Model.Account;
import standin.Model.Entry;
import standin.Model.News;
import standin.Model.Option;
import standin.Model.Order;
import standin.Model.Pair;
import standin.Model.Tick;
import standin.Model.Trade;
import standin.Model.Txn;
import standin.Model.User;

final class Book {

    /** A failed request: answered as 200 with an error element. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Where state changes go: the push streams of the server. */
    interface Push {
        void toUser(String userId, String xml);

        void toAll(String xml);

        void rate(Pair pair);
    }

    /** Each timer tick moves every rate by this many points, up for SWING ticks, then down. */
    static final int STEP_POINTS = 1;
    static final int SWING = 20;
    /** History seeded at start: every 15 minutes for SEED_DAYS days, every minute for the last 2. */
    static final int SEED_DAYS = 120;
    /** Binary option schedule sent with each binary pair (minutes; times HHmmss). */
    static final int INTRADAY_LENGTH = 15, OPTION_STOP = 1, DAILY_HOUR = 20;
    /** An option whose rate is this many points off the market is rejected with the market rate. */
    static final int OPTION_RANGE_POINTS = 10;

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Entry> entries = new ArrayList<>();
    String registration = "", hideForgotPassword = "N";
    final Map<String, String> rules = new LinkedHashMap<>();
    final Map<String, Pair> pairs = new LinkedHashMap<>();
    final List<String[]> groups = new ArrayList<>(); // id, name
    final List<String[]> intervals = new ArrayList<>(); // id, duration, name
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Trade> trades = new LinkedHashMap<>();
    final Map<String, Trade> groupTrades = new LinkedHashMap<>();
    final List<Trade> closed = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Order> removed = new ArrayList<>();
    final Map<String, Option> options = new LinkedHashMap<>();
    final List<Option> settled = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    private long seq = 10000, scn = 1;
    private long clockOffset;
    private int tickCount;
    Push push;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    // ------------------------------------------------------------------ loading

    static Book load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        Book b = new Book();
        long now = b.now();
        for (Element e : list(root, "entry")) {
            Entry en = new Entry();
            en.name = e.getAttribute("name");
            en.value = e.getAttribute("value");
            en.alias = e.getAttribute("alias");
            b.entries.add(en);
        }
        for (Element e : list(root, "client")) {
            b.registration = e.getAttribute("registration");
            b.hideForgotPassword = e.getAttribute("hide_forgot_pwd");
        }
        for (Element e : list(root, "rule")) {
            b.rules.put(e.getAttribute("name"), e.getAttribute("value"));
        }
        for (Element e : list(root, "group")) {
            b.groups.add(new String[] {e.getAttribute("id"), e.getAttribute("name")});
        }
        for (Element e : list(root, "interval")) {
            b.intervals.add(new String[] {e.getAttribute("id"), e.getAttribute("duration"), e.getAttribute("name")});
        }
        for (Element e : list(root, "pair")) {
            Pair p = new Pair();
            p.id = e.getAttribute("id");
            p.name = e.getAttribute("name");
            p.ccy1 = p.name.substring(0, 3);
            p.ccy2 = p.name.substring(4, 7);
            p.group = e.getAttribute("group");
            p.digits = Integer.parseInt(e.getAttribute("digits"));
            p.point = Double.parseDouble(e.getAttribute("point"));
            p.spread = Double.parseDouble(e.getAttribute("spread"));
            p.lotSize = Double.parseDouble(e.getAttribute("lot_size"));
            p.maxAmount = Double.parseDouble(e.getAttribute("max_amount"));
            p.maxVolume = Double.parseDouble(e.getAttribute("max_volume"));
            p.binary = "Y".equals(e.getAttribute("binary"));
            p.payoutMin = p.binary ? Double.parseDouble(e.getAttribute("payout_min")) : 0;
            p.payoutMax = p.binary ? Double.parseDouble(e.getAttribute("payout_max")) : 0;
            p.sort = b.pairs.size() + 1;
            b.seed(p, Double.parseDouble(e.getAttribute("bid")), now);
            b.pairs.put(p.id, p);
        }
        for (Element e : list(root, "user")) {
            User u = new User();
            u.id = e.getAttribute("id");
            u.login = e.getAttribute("login");
            u.password = e.getAttribute("password");
            u.type = e.getAttribute("type");
            u.email = e.getAttribute("email");
            for (Pair p : b.pairs.values()) {
                if (!(" " + e.getAttribute("unsubscribed") + " ").contains(" " + p.id + " ")) {
                    u.pairs.add(p.id);
                }
            }
            b.users.put(u.login, u);
        }
        for (Element e : list(root, "account")) {
            Account a = new Account();
            a.id = e.getAttribute("id");
            a.userId = e.getAttribute("user");
            a.custId = e.getAttribute("cust_id");
            a.marginLevel = Double.parseDouble(e.getAttribute("margin_level"));
            a.warningLevel = Double.parseDouble(e.getAttribute("warning_level"));
            a.groupId = e.getAttribute("group");
            b.accounts.put(a.id, a);
            b.txn(a, "DEPOSIT_WITHDRAW", Double.parseDouble(e.getAttribute("balance")), "", "", now - 86400000L);
        }
        for (Element e : list(root, "news")) {
            News n = new News();
            n.uin = e.getAttribute("uin");
            n.source = e.getAttribute("source");
            n.headline = e.getAttribute("headline");
            n.topicId = e.getAttribute("topic_id");
            n.topicName = e.getAttribute("topic_name");
            n.text = e.getTextContent().trim();
            n.time = now - Long.parseLong(e.getAttribute("minutes_ago")) * 60000L;
            b.news.add(n);
        }
        return b;
    }

    private static List<Element> list(Element root, String name) {
        List<Element> res = new ArrayList<>();
        NodeList nl = root.getElementsByTagName(name);
        for (int i = 0; i < nl.getLength(); i++) {
            res.add((Element) nl.item(i));
        }
        return res;
    }

    /**
     * Rate history before the start: a sum of three waves (in points) that ends at the pair's
     * bid from the data file.
     */
    private void seed(Pair p, double bid, long now) {
        long minute = 60000L;
        long start = now - SEED_DAYS * 1440L * minute;
        double end = wave(now + p.sort * 3600000L);
        for (long t = start; t <= now; t += (now - t > 2 * 1440L * minute ? 15 : 1) * minute) {
            p.history.add(new Tick(t, round(p, bid + (wave(t + p.sort * 3600000L) - end) * p.point)));
        }
        p.bid = bid;
        p.rateTime = now;
        p.dayOpen = rateAt(p, now - 1440L * minute);
        p.high = p.low = bid;
        for (Tick t : p.history) {
            if (t.time >= now - 1440L * minute) {
                p.high = Math.max(p.high, t.bid);
                p.low = Math.min(p.low, t.bid);
            }
        }
    }

    private static double wave(long t) {
        double h = t / 3600000.0;
        return 60 * Math.sin(h * 2 * Math.PI / 72) + 15 * Math.sin(h * 2 * Math.PI / 5) + 4 * Math.sin(h * 2 * Math.PI / 0.6);
    }

    private static double round(Pair p, double r) {
        return Double.parseDouble(p.rate(r));
    }

    double rateAt(Pair p, long time) {
        double r = p.history.isEmpty() ? p.bid : p.history.get(0).bid;
        for (Tick t : p.history) {
            if (t.time > time) {
                break;
            }
            r = t.bid;
        }
        return r;
    }

    // ------------------------------------------------------------------ lookups

    User user(String login) {
        return users.get(login);
    }

    String rule(String name) {
        return rules.getOrDefault(name, "");
    }

    Pair pair(String id) {
        Pair p = pairs.get(id);
        if (p == null) {
            throw new Fail(20202, "Unknown instrument " + id);
        }
        return p;
    }

    Account account(User u, String id) {
        Account a = accounts.get(id);
        if (a == null || !a.userId.equals(u.id)) {
            throw new Fail(20201, "Unknown account " + id);
        }
        return a;
    }

    Trade trade(User u, String id) {
        Trade t = anyTrade(id);
        if (t == null || !owns(u, t.acct)) {
            throw new Fail(20203, "Unknown trade " + id);
        }
        return t;
    }

    Order order(User u, String id) {
        Order o = orders.get(id);
        if (o == null || !owns(u, o.acct)) {
            throw new Fail(20204, "Unknown order " + id);
        }
        return o;
    }

    boolean owns(User u, String acct) {
        Account a = holder(acct);
        return a != null && a.userId.equals(u.id);
    }

    String owner(String acct) {
        return holder(acct).userId;
    }

    /** The account, or for a group's "m" + group id the first account managed in the group. */
    Account holder(String acct) {
        for (Account a : accounts.values()) {
            if (a.id.equals(acct) || ("m" + a.groupId).equals(acct)) {
                return a;
            }
        }
        return null;
    }

    /** The managed accounts of a group of the user. */
    List<Account> group(User u, String groupId) {
        List<Account> res = filter(accounts.values(), a -> a.userId.equals(u.id) && !a.groupId.isEmpty() && a.groupId.equals(groupId));
        if (res.isEmpty()) {
            throw new Fail(20205, "Unknown group " + groupId);
        }
        return res;
    }

    List<Trade> managed(Trade g) {
        return filter(trades.values(), t -> g.id.equals(t.group));
    }

    private static double ruleNum(Map<String, String> p, String name, double def) {
        String v = p.get(name);
        return v == null || v.isEmpty() ? def : Double.parseDouble(v);
    }

    // ------------------------------------------------------------------ pushes

    private void pushOrder(Order o, String act) {
        push.toUser(owner(o.acct), o.xml(act, pairs.get(o.pair), ++scn));
    }

    /** A managed trade is not pushed: the client reads it with its group trade (trade_groups). */
    private void pushTrade(Trade t, String act) {
        if (t.group != null) {
            return;
        }
        push.toUser(owner(t.acct), t.xml(act, pairs.get(t.pair), ++scn));
    }

    private void pushOption(Option o, String act) {
        push.toUser(owner(o.acct), o.xml(act, pairs.get(o.pair), ++scn, owner(o.acct)));
    }

    void pushAccount(Account a) {
        push.toUser(a.userId, accountXml(a, "U"));
    }

    // ------------------------------------------------------------------ money

    /** Value in ccy converted to the base currency through a pair that joins them. */
    double toBase(String ccy, double value) {
        String base = rule("base_crncy");
        if (ccy.equals(base)) {
            return value;
        }
        for (Pair p : pairs.values()) {
            double mid = (p.bid + p.ask()) / 2;
            if (p.ccy1.equals(ccy) && p.ccy2.equals(base)) {
                return value * mid;
            }
            if (p.ccy1.equals(base) && p.ccy2.equals(ccy)) {
                return value / mid;
            }
        }
        return value;
    }

    double pnl(Trade t, double amount, double close) {
        double diff = "B".equals(t.sb) ? close - t.openRate : t.openRate - close;
        return toBase(pairs.get(t.pair).ccy2, diff * amount);
    }

    double equity(Account a) {
        double e = a.balance;
        for (Trade t : trades.values()) {
            if (t.acct.equals(a.id)) {
                e += pnl(t, t.amount, pairs.get(t.pair).close(t.sb));
            }
        }
        return e;
    }

    /** Used margin: rule base_margin_req per lot of every open trade. */
    double usedMargin(Account a) {
        double lots = 0;
        for (Trade t : trades.values()) {
            if (t.acct.equals(a.id)) {
                lots += t.amount / pairs.get(t.pair).lotSize;
            }
        }
        return lots * Double.parseDouble(rule("base_margin_req"));
    }

    String accountXml(Account a, String act) {
        return el("account", "act", act, "acct_id", a.id, "scn", ++scn, "balance", money(a.balance), "owner", a.userId,
                "cust_id", a.custId, "used_mrgn", money(usedMargin(a)), "perc_mrgn", "N", "ml", "N", "ms", "N",
                "mrgncall_flg", Model.yn(a.inMarginCall), "tr", num(a.defaultAmount, 2), "group_id", a.groupId,
                "open_markup", "0", "close_markup", "0", "acct_type", "T", "acct_state", "O", "use_pct_da", Model.yn(a.pctDefault),
                "pair_type", "FX");
    }

    private void txn(Account a, String type, double income, String orderId, String pair, long time) {
        a.balance += income;
        Txn t = new Txn();
        t.id = nextId();
        t.acct = a.id;
        t.type = type;
        t.income = income;
        t.balance = a.balance;
        t.orderId = orderId;
        t.pair = pair;
        t.time = time;
        txns.add(t);
    }

    // ------------------------------------------------------------------ orders and trades

    private Order newOrder(String acct, String pair, String sb, String type, double amount, double rate, String tag) {
        Order o = new Order();
        o.id = nextId();
        o.acct = acct;
        o.pair = pair;
        o.sb = sb;
        o.type = type;
        o.amount = amount;
        o.rate = rate;
        o.tag = tag == null ? "" : tag;
        o.time = now();
        return o;
    }

    private static String opposite(String sb) {
        return "B".equals(sb) ? "S" : "B";
    }

    private void checkAmount(Pair p, double amount) {
        if (amount <= 0 || amount > p.maxAmount) {
            throw new Fail(20210, "Amount " + num(amount, 2) + " is out of range for " + p.name);
        }
    }

    /**
     * A market order (cond_type I) or entry order (E) from create_order, from dispatch, or an
     * OCO leg. It needs free margin for its lots. The rate is checked against the market with the
     * trader range (points); an order out of range is turned into a requote (cond_type R,
     * reject_mode N) with the market rate.
     */
    synchronized String open(User u, String acct, String pairId, String sb, double amount, String condType, double rate,
                             double entryTrail, double range, double stopRate, double stopTrail, double limitRate, String tag) {
        Account a = account(u, acct);
        Pair p = pair(pairId);
        checkOpen(a, p, sb, amount);
        return place(a.id, null, p, sb, amount, condType, rate, entryTrail, range, stopRate, stopTrail, limitRate, tag);
    }

    private void checkOpen(Account a, Pair p, String sb, double amount) {
        checkAmount(p, amount);
        if (!"B".equals(sb) && !"S".equals(sb)) {
            throw new Fail(20211, "Unknown side " + sb);
        }
        if (usedMargin(a) + amount / p.lotSize * Double.parseDouble(rule("base_margin_req")) > equity(a)) {
            throw new Fail(20213, "Not enough free margin in account " + a.id);
        }
    }

    /**
     * A group order: lots holds the amount of each managed account, each checked as a plain
     * order's. The order and the trade it opens are the group's (see fill); lots empty shares
     * amount equally among the group's accounts.
     */
    synchronized String openGroup(User u, String groupId, Map<String, Double> lots, double amount, String pairId, String sb,
                                  String condType, double rate, double entryTrail, double range, double stopRate, double stopTrail,
                                  double limitRate, String tag) {
        Pair p = pair(pairId);
        List<Account> members = group(u, groupId);
        if (lots.isEmpty()) {
            for (Account a : members) {
                lots.put(a.id, Math.floor(amount / members.size() * 100) / 100);
            }
        }
        double total = 0;
        for (Map.Entry<String, Double> l : lots.entrySet()) {
            Account a = account(u, l.getKey());
            if (!members.contains(a)) {
                throw new Fail(20205, "Account " + a.id + " is not in group " + groupId);
            }
            checkOpen(a, p, sb, l.getValue());
            total += l.getValue();
        }
        return place("m" + groupId, lots, p, sb, total, condType, rate, entryTrail, range, stopRate, stopTrail, limitRate, tag);
    }

    private String place(String acct, Map<String, Double> lots, Pair p, String sb, double amount, String condType, double rate,
                         double entryTrail, double range, double stopRate, double stopTrail, double limitRate, String tag) {
        double market = p.open(sb);
        if ("E".equals(condType)) {
            double r = entryTrail > 0 ? round(p, market + ("B".equals(sb) ? 1 : -1) * entryTrail * p.point) : rate;
            Order o = newOrder(acct, p.id, sb, entryType(p, sb, r), amount, r, tag);
            o.lots = lots;
            o.trail = entryTrail > 0 ? entryTrail : -1;
            orders.put(o.id, o);
            pushOrder(o, "I");
            attach(o.id, p, sb, amount, r, stopRate, stopTrail, limitRate, tag);
            return o.id;
        }
        if (!"I".equals(condType)) {
            throw new Fail(20212, "Unknown order type " + condType);
        }
        Order o = newOrder(acct, p.id, sb, "I", amount, market, tag);
        o.lots = lots;
        o.range = range;
        o.stopRate = stopRate;
        o.stopTrail = stopTrail;
        o.limitRate = limitRate;
        orders.put(o.id, o);
        pushOrder(o, "I");
        if (range >= 0 && rate > 0 && Math.abs(rate - market) > range * p.point + p.point / 100) {
            requote(o, market);
        } else {
            fill(o, market);
        }
        return o.id;
    }

    private void requote(Order o, double market) {
        o.type = "R";
        o.rejectMode = "N";
        o.rate = market;
        o.reason = "Price changed";
        o.time = now();
        pushOrder(o, "U");
    }

    /** Buy above the ask, or sell below the bid, is an entry stop; otherwise an entry limit. */
    private static String entryType(Pair p, String sb, double rate) {
        return ("B".equals(sb) ? rate > p.ask() : rate < p.bid) ? "ES" : "EL";
    }

    /** Stop and limit orders carry the closing side; they belong to a trade or an entry order. */
    private void attach(String owner, Pair p, String side, double amount, double ref, double stopRate, double stopTrail,
                        double limitRate, String tag) {
        Order parent = orders.get(owner);
        String acct = parent != null ? parent.acct : anyTrade(owner).acct;
        int dir = "B".equals(side) ? 1 : -1;
        if (stopTrail > 0) {
            stopRate = round(p, ref - dir * stopTrail * p.point);
        }
        if (stopRate > 0) {
            Order s = newOrder(acct, p.id, opposite(side), "S", amount, stopRate, tag);
            s.tradeId = owner;
            s.trail = stopTrail > 0 ? stopTrail : -1;
            orders.put(s.id, s);
            pushOrder(s, "I");
        }
        if (limitRate > 0) {
            Order l = newOrder(acct, p.id, opposite(side), "L", amount, limitRate, tag);
            l.tradeId = owner;
            orders.put(l.id, l);
            pushOrder(l, "I");
        }
    }

    /**
     * Opens the trade of a market or entry order. Partial fill rule: a pair's max_volume is the
     * volume shown at the price; an order above it fills that much, a partial_order message
     * tells the client, and the rest is cancelled. A group order opens a group trade and a managed
     * trade for each account of its lots (group orders fill whole).
     */
    private Trade fill(Order o, double price) {
        Pair p = pairs.get(o.pair);
        double filled = p.maxVolume > 0 && o.lots == null ? Math.min(o.amount, p.maxVolume) : o.amount;
        Trade t = new Trade();
        t.id = nextId();
        t.acct = o.acct;
        t.pair = o.pair;
        t.sb = o.sb;
        t.amount = filled;
        t.openRate = price;
        t.openTime = now();
        t.parentOrder = o.id;
        t.openId = t.id;
        t.tag = o.tag;
        if (o.lots == null) {
            trades.put(t.id, t);
        } else {
            t.groupId = o.acct.substring(1);
            groupTrades.put(t.id, t);
            for (Map.Entry<String, Double> l : o.lots.entrySet()) {
                Trade m = t.copy();
                m.id = nextId();
                m.openId = m.id;
                m.acct = l.getKey();
                m.amount = l.getValue();
                m.group = t.id;
                trades.put(m.id, m);
            }
        }
        pushTrade(t, "I");
        if (filled < o.amount) {
            push.toUser(owner(o.acct), el("partial_order", "order_id", o.id, "acct_id", o.acct, "instrmt_id", o.pair,
                    "sb", o.sb, "hedge", "N", "order_amount", num(o.amount, 2), "req_amount", num(o.amount, 2),
                    "amount", num(filled, 2), "trade_id", t.id, "cond_type", "ES".equals(o.type) || "EL".equals(o.type) ? o.type : "I",
                    "rate", p.rate(price)));
        }
        for (Order c : new ArrayList<>(orders.values())) {
            if (c.tradeId.equals(o.id)) {
                c.tradeId = t.id;
                c.amount = filled;
                pushOrder(c, "U");
            }
        }
        attach(t.id, p, t.sb, filled, p.close(t.sb), o.stopRate, o.stopTrail, o.limitRate, o.tag);
        remove(o, "Executed!");
        if (o.oco != null && orders.containsKey(o.oco)) {
            delete(orders.get(o.oco), "OCO cancelled");
        }
        for (String acct : o.lots == null ? List.of(o.acct) : o.lots.keySet()) {
            pushAccount(accounts.get(acct));
        }
        return t;
    }

    private void remove(Order o, String reason) {
        orders.remove(o.id);
        o.reason = reason;
        o.removed = now();
        removed.add(o);
        pushOrder(o, "D");
    }

    /** Deletes an order and the stop and limit orders that hang on it. */
    private void delete(Order o, String reason) {
        for (Order c : new ArrayList<>(orders.values())) {
            if (c.tradeId.equals(o.id)) {
                remove(c, reason);
            }
        }
        if (o.oco != null && orders.containsKey(o.oco)) {
            orders.get(o.oco).oco = null;
        }
        remove(o, reason);
    }

    /**
     * Closes amount of a trade at price. A partial close leaves the rest open as a new trade
     * (parent_trade_id = the old one) that takes over the stop and limit orders; the closed
     * part keeps the old id and goes to the closed trades with its P/L booked to the balance.
     * Returns the trade left open, or null. A group trade closes the same share of each managed trade.
     */
    private Trade close(Trade t, double amount, double price, String reason, String closeOrder) {
        if (t.groupId != null) {
            Map<String, Double> lots = new LinkedHashMap<>();
            for (Trade m : managed(t)) {
                lots.put(m.acct, m.amount * amount / t.amount);
            }
            closeGroup(t, lots, price, reason, closeOrder);
            return null;
        }
        Account a = accounts.get(t.acct);
        Trade rest = null;
        double pl = pnl(t, amount, price);
        if (amount < t.amount - 0.0001) {
            rest = t.copy();
            rest.id = nextId();
            rest.amount = t.amount - amount;
            rest.parentTrade = t.id;
            trades.put(rest.id, rest);
            pushTrade(rest, "I");
            for (Order c : new ArrayList<>(orders.values())) {
                if (c.tradeId.equals(t.id)) {
                    c.tradeId = rest.id;
                    c.amount = rest.amount;
                    pushOrder(c, "U");
                }
            }
        } else {
            for (Order c : new ArrayList<>(orders.values())) {
                if (c.tradeId.equals(t.id)) {
                    remove(c, "S".equals(reason) || "L".equals(reason) ? "Executed!" : "Trade closed!");
                }
            }
        }
        trades.remove(t.id);
        t.amount = amount;
        t.closeRate = price;
        t.closeTime = now();
        t.closeOrder = closeOrder;
        t.reason = reason;
        t.netPl = pl;
        closed.add(t);
        txn(a, "PROFIT_LOSS", pl, closeOrder, t.pair, t.closeTime);
        pushTrade(t, "D");
        pushAccount(a);
        return rest;
    }

    /**
     * Closes the amounts lots gives by account of a group trade's managed trades. Each goes to
     * the client as an "A" message on the group trade: the change of its amount, the managed
     * trade and the trade left open of it ("" when it closed whole). The group trade ends with
     * its last managed trade.
     */
    private void closeGroup(Trade g, Map<String, Double> lots, double price, String reason, String closeOrder) {
        for (Trade m : managed(g)) {
            Double part = lots.get(m.acct);
            if (part != null && part > 0) {
                part = Math.min(part, m.amount);
                Trade rest = close(m, part, price, reason, closeOrder);
                g.amount -= part;
                push.toUser(owner(g.acct), el("trade", "act", "A", "trade_id", g.id, "scn", ++scn, "group_id", g.groupId,
                        "amount", num(-part, 2), "managed_trade_id", m.id, "new_managed_trade_id", rest == null ? "" : rest.id));
            }
        }
        if (managed(g).isEmpty()) {
            groupTrades.remove(g.id);
            for (Order c : new ArrayList<>(orders.values())) {
                if (c.tradeId.equals(g.id)) {
                    remove(c, "S".equals(reason) || "L".equals(reason) ? "Executed!" : "Trade closed!");
                }
            }
        }
    }

    /** close_trade_id of a group trade with account children: the lots to close (all when none). */
    synchronized String closeGroupTrade(User u, String tradeId, Map<String, Double> lots, String tag) {
        Trade g = trade(u, tradeId);
        if (g.groupId == null) {
            throw new Fail(20203, "Trade " + tradeId + " is not a group trade");
        }
        if (lots.isEmpty()) {
            for (Trade m : managed(g)) {
                lots.put(m.acct, m.amount);
            }
        }
        Pair p = pairs.get(g.pair);
        Order o = newOrder(g.acct, g.pair, opposite(g.sb), "C", 0, p.close(g.sb), tag);
        for (double part : lots.values()) {
            o.amount += part;
        }
        o.reason = "Executed!";
        o.removed = now();
        removed.add(o);
        closeGroup(g, lots, o.rate, "C", o.id);
        return o.id;
    }

    /** hedge_trade_id of a group trade: a group trade the other way, of the lots given (those of the trade when none). */
    synchronized String hedgeGroupTrade(User u, String tradeId, Map<String, Double> lots, String tag) {
        if (!"Yes".equalsIgnoreCase(rule("allowHedging"))) {
            throw new Fail(20221, "Hedging is not allowed");
        }
        Trade g = trade(u, tradeId);
        if (lots.isEmpty()) {
            for (Trade m : managed(g)) {
                lots.put(m.acct, m.amount);
            }
        }
        return openGroup(u, g.groupId, lots, 0, g.pair, opposite(g.sb), "I", 0, 0, -1, 0, 0, 0, tag);
    }

    Trade anyTrade(String id) {
        return trades.containsKey(id) ? trades.get(id) : groupTrades.get(id);
    }

    /** close_trade: the rate is checked like a market order's, a close out of range becomes a requote. */
    synchronized String closeTrade(User u, String tradeId, double amount, double rate, double range, boolean withHedge, String tag) {
        Trade t = trade(u, tradeId);
        if (t.group != null) { // a managed trade closes through its group trade
            return closeGroupTrade(u, t.group, new LinkedHashMap<>(Map.of(t.acct, amount > 0 ? amount : t.amount)), tag);
        }
        Pair p = pairs.get(t.pair);
        if (amount <= 0 || amount > t.amount + 0.0001) {
            amount = t.amount;
        }
        if (amount < t.amount - 0.0001 && !"Yes".equalsIgnoreCase(rule("PartialClose"))) {
            throw new Fail(20220, "Partial close is not allowed");
        }
        double market = p.close(t.sb);
        Order o = newOrder(t.acct, t.pair, opposite(t.sb), "C", amount, market, tag);
        o.closeTradeId = t.id;
        o.withHedge = withHedge;
        if (range >= 0 && rate > 0 && Math.abs(rate - market) > range * p.point + p.point / 100) {
            orders.put(o.id, o);
            pushOrder(o, "I");
            requote(o, market);
        } else {
            o.reason = "Executed!";
            o.removed = now();
            removed.add(o);
            closeWithHedge(t, amount, market, o);
        }
        return o.id;
    }

    /** with_hedge: as much of the account's opposite trades on the pair closes at the same rate. */
    private void closeWithHedge(Trade t, double amount, double price, Order o) {
        close(t, amount, price, "C", o.id);
        for (Trade h : new ArrayList<>(trades.values())) {
            if (o.withHedge && amount > 0.0001 && h.group == null && h.acct.equals(t.acct) && h.pair.equals(t.pair) && !h.sb.equals(t.sb)) {
                double part = Math.min(amount, h.amount);
                close(h, part, price, "C", o.id);
                amount -= part;
            }
        }
    }

    synchronized String hedgeTrade(User u, String tradeId, double amount, String tag) {
        if (!"Yes".equalsIgnoreCase(rule("allowHedging"))) {
            throw new Fail(20221, "Hedging is not allowed");
        }
        Trade t = trade(u, tradeId);
        if (t.groupId != null) {
            return hedgeGroupTrade(u, tradeId, new LinkedHashMap<>(), tag);
        }
        return open(u, t.acct, t.pair, opposite(t.sb), amount > 0 ? amount : t.amount, "I", 0, 0, -1, 0, 0, 0, tag);
    }

    /** accept_rejected: fills a requote at the market, or requotes again if rate is out of range. */
    synchronized void acceptRejected(User u, String orderId, double rate, double range) {
        Order o = order(u, orderId);
        if (!"R".equals(o.type)) {
            throw new Fail(20230, "Order " + orderId + " is not rejected");
        }
        Pair p = pairs.get(o.pair);
        double market = p.open(o.sb);
        if (range < 0) {
            range = o.range;
        }
        if (range >= 0 && rate > 0 && Math.abs(rate - market) > range * p.point + p.point / 100) {
            requote(o, market);
            return;
        }
        o.reason = "";
        o.rejectMode = "";
        if (o.closeTradeId != null) {
            Trade t = anyTrade(o.closeTradeId);
            if (t == null) {
                remove(o, "Trade closed!");
                throw new Fail(20203, "Trade " + o.closeTradeId + " is closed");
            }
            orders.remove(o.id);
            o.type = "C";
            o.reason = "Executed!";
            o.removed = now();
            removed.add(o);
            pushOrder(o, "D");
            closeWithHedge(t, Math.min(o.amount, t.amount), market, o);
        } else {
            o.type = "I";
            fill(o, market);
        }
    }

    /** create_cond_order: a stop (S) or limit (L) on a trade or an entry order; replaces one of the same type. */
    synchronized String condOrder(User u, String owner, double rate, double trail, String type, String tag) {
        if (!"S".equals(type) && !"L".equals(type)) {
            throw new Fail(20212, "Unknown order type " + type);
        }
        Trade t = anyTrade(owner);
        Order entry = orders.get(owner);
        if (t == null && entry == null) {
            throw new Fail(20203, "Unknown trade " + owner);
        }
        String acct = t != null ? t.acct : entry.acct;
        if (!owns(u, acct)) {
            throw new Fail(20203, "Unknown trade " + owner);
        }
        Pair p = pairs.get(t != null ? t.pair : entry.pair);
        String side = t != null ? t.sb : entry.sb;
        double ref = t != null ? p.close(side) : entry.rate;
        double amount = t != null ? t.amount : entry.amount;
        int dir = "B".equals(side) ? 1 : -1;
        if (rate <= 0 && trail > 0) {
            rate = round(p, ref - dir * trail * p.point);
        }
        checkSide(p, type, side, rate, ref);
        for (Order c : orders.values()) {
            if (c.tradeId.equals(owner) && c.type.equals(type)) {
                c.rate = rate;
                c.trail = trail > 0 ? trail : -1;
                pushOrder(c, "U");
                return c.id;
            }
        }
        Order o = newOrder(acct, p.id, opposite(side), type, amount, rate, tag);
        o.tradeId = owner;
        o.trail = trail > 0 ? trail : -1;
        orders.put(o.id, o);
        pushOrder(o, "I");
        return o.id;
    }

    /** A stop must lie on the losing side of ref and a limit on the winning side, COND_DISTANCE points away. */
    private void checkSide(Pair p, String type, String side, double rate, double ref) {
        double dist = Double.parseDouble(rule("COND_DISTANCE").isEmpty() ? "0" : rule("COND_DISTANCE")) * p.point;
        double gain = ("B".equals(side) ? rate - ref : ref - rate) * ("S".equals(type) ? -1 : 1);
        if (gain < dist - p.point / 100) {
            throw new Fail(20240, ("S".equals(type) ? "Stop" : "Limit") + " rate " + p.rate(rate) + " is too close to or on the wrong side of "
                    + p.rate(ref));
        }
    }

    synchronized void changeOrder(User u, String orderId, double amount, double rate, double trail) {
        Order o = order(u, orderId);
        Pair p = pairs.get(o.pair);
        if ("ES".equals(o.type) || "EL".equals(o.type)) {
            if (rate > 0) {
                o.rate = rate;
                o.type = entryType(p, o.sb, rate);
            }
            if (amount > 0) {
                checkAmount(p, amount);
                o.amount = amount;
                for (Order c : orders.values()) {
                    if (c.tradeId.equals(o.id)) {
                        c.amount = amount;
                        pushOrder(c, "U");
                    }
                }
            }
        } else if ("S".equals(o.type) || "L".equals(o.type)) {
            Trade t = anyTrade(o.tradeId);
            Order entry = orders.get(o.tradeId);
            String side = opposite(o.sb);
            double ref = t != null ? p.close(side) : entry.rate;
            if (trail > 0 && "S".equals(o.type)) {
                rate = round(p, ref - ("B".equals(side) ? 1 : -1) * trail * p.point);
                o.trail = trail;
            } else if (rate > 0) {
                o.trail = -1; // a stop given a rate of its own no longer trails
            }
            if (rate > 0) {
                checkSide(p, o.type, side, rate, ref);
                o.rate = rate;
            }
        } else {
            throw new Fail(20231, "Order " + orderId + " can not be changed");
        }
        pushOrder(o, "U");
    }

    synchronized void setTrail(User u, String orderId, double trail) {
        Order o = order(u, orderId);
        if (trail <= 0) {
            o.trail = -1;
            pushOrder(o, "U");
        } else if ("S".equals(o.type)) {
            changeOrder(u, orderId, 0, 0, trail);
        } else {
            o.trail = trail;
            pushOrder(o, "U");
        }
    }

    synchronized void deleteOrder(User u, String orderId) {
        delete(order(u, orderId), "Deleted");
    }

    /** Two entry orders of an account, or of a group (groupId set: lots by account, or amount shared), each cancelling the other. */
    synchronized String[] oco(User u, String acct, String groupId, Map<String, Double> lots, String pairId, String sb, double amount,
                              double stopRate, double limitRate, String tag) {
        String id1 = groupId != null ? openGroup(u, groupId, new LinkedHashMap<>(lots), amount, pairId, sb, "E", stopRate, 0, -1, 0, 0, 0, tag)
                : open(u, acct, pairId, sb, amount, "E", stopRate, 0, -1, 0, 0, 0, tag);
        String id2 = groupId != null ? openGroup(u, groupId, new LinkedHashMap<>(lots), amount, pairId, sb, "E", limitRate, 0, -1, 0, 0, 0, tag)
                : open(u, acct, pairId, sb, amount, "E", limitRate, 0, -1, 0, 0, 0, tag);
        orders.get(id1).oco = id2;
        orders.get(id2).oco = id1;
        return new String[] {id1, id2};
    }

    synchronized void ocoLink(User u, String id1, String id2) {
        Order o1 = order(u, id1), o2 = order(u, id2);
        o1.oco = o2.id;
        o2.oco = o1.id;
    }

    synchronized void comment(User u, String orderId, String tradeId, String closedId, String text) {
        if (orderId != null) {
            Order o = order(u, orderId);
            o.comment = text;
            pushOrder(o, "U");
        } else if (tradeId != null) {
            Trade t = trade(u, tradeId);
            t.comment = text;
            pushTrade(t, "U");
        } else {
            for (Trade t : closed) {
                if (t.id.equals(closedId) && owns(u, t.acct)) {
                    t.comment = text;
                    return;
                }
            }
            throw new Fail(20203, "Unknown trade " + closedId);
        }
    }

    synchronized void defaultAmount(User u, String acct, double amount, String pct) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(u.id) && (acct == null || a.id.equals(acct) || ("m" + a.groupId).equals(acct))) {
                a.defaultAmount = amount;
                if (pct != null) {
                    a.pctDefault = "Y".equals(pct);
                }
                pushAccount(a);
            }
        }
    }

    /** amounts: lots the free margin (equity less used margin) still covers at base_margin_req a lot. */
    synchronized String maxLots(User u, String groupId, String acct) {
        StringBuilder b = new StringBuilder("<amounts>");
        double req = Double.parseDouble(rule("base_margin_req"));
        for (Account a : accounts.values()) {
            if (a.userId.equals(u.id) && (a.id.equals(acct) || (groupId != null && !groupId.isEmpty() && groupId.equals(a.groupId)))) {
                b.append(el("account", "acct_id", a.id, "max_lot", num(Math.max(0, Math.floor((equity(a) - usedMargin(a)) / req)), 0)));
            }
        }
        return b.append("</amounts>").toString();
    }

    // ------------------------------------------------------------------ binary options

    /** Expirations offered for a binary pair (bin_options cmd=EXP): the next intraday slots, daily, weekly, monthly. */
    synchronized String expirations(String pairId) {
        Pair p = pair(pairId);
        StringBuilder b = new StringBuilder("<bin_options>");
        if (p.binary) {
            LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneOffset.UTC);
            LocalDateTime slot = now.toLocalDate().atStartOfDay();
            while (!slot.isAfter(now)) {
                slot = slot.plusMinutes(INTRADAY_LENGTH);
            }
            for (int i = 0; i < 3; i++, slot = slot.plusMinutes(INTRADAY_LENGTH)) {
                b.append(exp(slot, "I"));
            }
            LocalDateTime daily = now.toLocalDate().atTime(DAILY_HOUR, 0);
            b.append(exp(daily.isAfter(now) ? daily : daily.plusDays(1), "D"));
            LocalDateTime weekly = now.toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY)).atTime(DAILY_HOUR, 0);
            b.append(exp(weekly.isAfter(now) ? weekly : weekly.plusWeeks(1), "W"));
            LocalDate month = now.toLocalDate();
            LocalDateTime monthly = month.with(TemporalAdjusters.lastInMonth(DayOfWeek.FRIDAY)).atTime(DAILY_HOUR, 0);
            if (!monthly.isAfter(now)) {
                monthly = month.plusMonths(1).with(TemporalAdjusters.lastInMonth(DayOfWeek.FRIDAY)).atTime(DAILY_HOUR, 0);
            }
            b.append(exp(monthly, "M"));
        }
        return b.append("</bin_options>").toString();
    }

    private static String exp(LocalDateTime t, String type) {
        return el("exp", "dt", Model.DATE.format(t.toInstant(ZoneOffset.UTC)), "text", type + " " + t.toLocalDate() + " " + t.toLocalTime(),
                "stop", OPTION_STOP, "type", type);
    }

    /** The schedule elements the client reads after a binary pair. */
    String schedule(Pair p) {
        return el("intraday", "instrmt_id", p.id, "active", "Y", "length", INTRADAY_LENGTH, "stop", OPTION_STOP,
                "first_contract", "000000", "last_contract", "235959")
                + el("daily", "instrmt_id", p.id, "active", "Y", "stop", OPTION_STOP, "time", DAILY_HOUR + "0000")
                + el("weekly", "instrmt_id", p.id, "active", "Y", "day", "FR", "stop", OPTION_STOP, "time", DAILY_HOUR + "0000")
                + el("monthly", "instrmt_id", p.id, "active", "Y", "day", "LAST_FR", "stop", OPTION_STOP, "time", DAILY_HOUR + "0000");
    }

    /** Payout percent: the pair's payout_max when expiry is an hour or more away, else payout_min. */
    synchronized double payout(String pairId, long expiry) {
        Pair p = pair(pairId);
        if (!p.binary) {
            throw new Fail(20250, "No binary options on " + p.name);
        }
        return expiry - now() >= 3600000L ? p.payoutMax : p.payoutMin;
    }

    synchronized String createOption(User u, String acct, String pairId, double stake, double payout, long expiry, String period,
                                     String callPut, double rate, String tag) {
        Account a = account(u, acct);
        Pair p = pair(pairId);
        double min = ruleNum(rules, "minimum_bet_amount", 0), max = ruleNum(rules, "maximum_bet_amount", Double.MAX_VALUE);
        if (!p.binary || stake < min || stake > max || stake > equity(a) - usedMargin(a)) {
            throw new Fail(20251, "Bet " + money(stake) + " on " + p.name + " is not allowed");
        }
        if (expiry <= now()) {
            throw new Fail(20252, "Expiry has passed");
        }
        Option o = new Option();
        o.id = nextId();
        o.acct = a.id;
        o.pair = p.id;
        o.stake = stake;
        o.payout = payout;
        o.expiry = expiry;
        o.period = period;
        o.callPut = callPut;
        o.tag = tag == null ? "" : tag;
        o.time = now();
        o.strike = p.bid;
        o.status = "I";
        options.put(o.id, o);
        pushOption(o, "I");
        if (rate > 0 && Math.abs(rate - p.bid) > OPTION_RANGE_POINTS * p.point) {
            o.status = "R";
            pushOption(o, "U");
        } else {
            openOption(o);
        }
        return o.id;
    }

    private void openOption(Option o) {
        o.status = "O";
        o.strike = pairs.get(o.pair).bid;
        Account a = accounts.get(o.acct);
        txn(a, "OPTION_OPENED", -o.stake, o.id, o.pair, now());
        pushOption(o, "U");
        pushAccount(a);
        push.toAll(betsCount(pairs.get(o.pair), "open_bets_count"));
    }

    private Option option(User u, String id) {
        Option o = options.get(id);
        if (o == null || !owns(u, o.acct)) {
            throw new Fail(20253, "Unknown option " + id);
        }
        return o;
    }

    synchronized void acceptOption(User u, String id) {
        Option o = option(u, id);
        if (!"R".equals(o.status)) {
            throw new Fail(20254, "Option " + id + " is not rejected");
        }
        openOption(o);
    }

    synchronized void deleteOption(User u, String id) {
        Option o = option(u, id);
        if ("O".equals(o.status)) {
            throw new Fail(20255, "An open option can not be deleted");
        }
        options.remove(id);
        o.status = "D";
        pushOption(o, "D");
    }

    /** Settles an option at the bid at expiry: a call wins above the strike, a put below. */
    private void settle(Option o) {
        Pair p = pairs.get(o.pair);
        o.expRate = p.bid;
        boolean won = "CALL".equals(o.callPut) ? o.expRate > o.strike : o.expRate < o.strike;
        Account a = accounts.get(o.acct);
        txn(a, "OPTION_EXPIRED", won ? o.payout : 0, o.id, o.pair, now());
        options.remove(o.id);
        o.status = "X";
        settled.add(o);
        pushOption(o, "U");
        pushOption(o, "D");
        pushAccount(a);
        push.toAll(betsCount(p, "open_bets_count"));
    }

    String betsCount(Pair p, String name) {
        int[] n = new int[8];
        String periods = "IDWM";
        for (Option o : options.values()) {
            if (o.pair.equals(p.id) && "O".equals(o.status)) {
                n[periods.indexOf(o.period) * 2 + ("CALL".equals(o.callPut) ? 0 : 1)]++;
            }
        }
        // The client reads each call/put pair as percents of the period's open bets (even with none).
        for (int k = 0; k < n.length; k += 2) {
            int all = n[k] + n[k + 1];
            n[k] = all == 0 ? 50 : Math.round(100f * n[k] / all);
            n[k + 1] = 100 - n[k];
        }
        return el(name, "id", p.id, "instrmt_id", p.id, "intraday_call", n[0], "intraday_put", n[1], "daily_call", n[2],
                "daily_put", n[3], "weekly_call", n[4], "weekly_put", n[5], "monthly_call", n[6], "monthly_put", n[7]);
    }

    // ------------------------------------------------------------------ the rate timer

    /** One timer step: every rate moves STEP_POINTS points (a zigzag of SWING ticks), then everything is checked. */
    synchronized void tick() {
        tickCount++;
        for (Pair p : pairs.values()) {
            int dir = ((tickCount + p.sort * 7) / SWING) % 2 == 0 ? 1 : -1;
            move(p, p.bid + dir * STEP_POINTS * p.point, true);
        }
        check();
    }

    synchronized void setRate(String pairId, double bid, boolean push) {
        move(pair(pairId), bid, push);
        check();
    }

    private void move(Pair p, double bid, boolean push) {
        p.bid = round(p, bid);
        p.rateTime = now();
        p.high = Math.max(p.high, p.bid);
        p.low = Math.min(p.low, p.bid);
        p.history.add(new Tick(p.rateTime, p.bid));
        if (push) {
            this.push.rate(p);
        }
    }

    /** Entry orders, trailing and triggered stops and limits, old requotes, margin and expired options. */
    private void check() {
        long now = now();
        long lifetime = (long) ruleNum(rules, "REJECT_USER_LIFETIME", 30) * 1000 + 5000;
        for (Order o : new ArrayList<>(orders.values())) {
            if (!orders.containsKey(o.id)) {
                continue;
            }
            Pair p = pairs.get(o.pair);
            if ("R".equals(o.type) && now - o.time > lifetime) {
                remove(o, "Expired!");
            } else if ("ES".equals(o.type) || "EL".equals(o.type)) {
                checkEntry(o, p);
            } else if ("S".equals(o.type) || "L".equals(o.type)) {
                Trade t = anyTrade(o.tradeId);
                if (t != null) {
                    checkStopLimit(o, t, p);
                }
            }
        }
        for (Account a : accounts.values()) {
            checkMargin(a);
        }
        for (Option o : new ArrayList<>(options.values())) {
            if ("O".equals(o.status) && o.expiry <= now) {
                settle(o);
            }
        }
    }

    private void checkEntry(Order o, Pair p) {
        double market = p.open(o.sb);
        boolean buy = "B".equals(o.sb), stop = "ES".equals(o.type);
        if (o.trail > 0) {
            double d = o.trail * p.point;
            double target = stop == buy ? market + d : market - d;
            if (stop == buy ? target < o.rate : target > o.rate) {
                o.rate = round(p, target);
                pushOrder(o, "U");
            }
        }
        if (stop == buy ? market >= o.rate : market <= o.rate) {
            fill(o, market);
        }
    }

    private void checkStopLimit(Order o, Trade t, Pair p) {
        double market = p.close(t.sb);
        boolean buy = "B".equals(t.sb);
        if ("S".equals(o.type) && o.trail > 0) {
            double target = market - (buy ? 1 : -1) * o.trail * p.point;
            if (buy ? target > o.rate : target < o.rate) {
                o.rate = round(p, target);
                pushOrder(o, "U");
            }
        }
        boolean hit = "S".equals(o.type) ? (buy ? market <= o.rate : market >= o.rate) : (buy ? market >= o.rate : market <= o.rate);
        if (hit) {
            close(t, t.amount, market, o.type, o.id);
        }
    }

    /**
     * margin_call below the account's margin_level (percent of used margin), equity_warning below its warning_level.
     * A margin_call's level and number make the client's message key: Y1 on entering, N1 on leaving.
     */
    private void checkMargin(Account a) {
        double used = usedMargin(a);
        double eq = equity(a);
        boolean call = used > 0 && eq < used * a.marginLevel / 100;
        boolean warn = used > 0 && eq < used * a.warningLevel / 100;
        if (call != a.inMarginCall) {
            a.inMarginCall = call;
            push.toUser(a.userId, el("margin_call", "acct_id", a.id, "level", call ? "Y" : "N", "time", date(now()), "number", 1));
            pushAccount(a);
        }
        if (warn && !call && !a.warned) {
            push.toUser(a.userId, el("equity_warning", "acct_id", a.id, "equity", money(eq), "used_mrgn", money(used)));
        }
        a.warned = warn;
    }

    // ------------------------------------------------------------------ queries

    /** Whether an id lies between start and stop (numbers; null means open). */
    static boolean inIds(String id, String start, String stop) {
        long v = Long.parseLong(id);
        return (start == null || v >= Long.parseLong(start)) && (stop == null || v <= Long.parseLong(stop));
    }

    static boolean inTimes(long t, Long start, Long stop) {
        return (start == null || t >= start) && (stop == null || t <= stop);
    }

    static <T> List<T> filter(Iterable<T> items, Predicate<T> keep) {
        List<T> res = new ArrayList<>();
        for (T t : items) {
            if (keep.test(t)) {
                res.add(t);
            }
        }
        return res;
    }

    /** Candles of duration minutes built from the rate history, the newest count of them. */
    synchronized String candles(String pairId, int duration, int count, Long from, Long to) {
        Pair p = pair(pairId);
        long span = duration * 60000L;
        List<double[]> res = new ArrayList<>(); // start, open, high, low, close
        for (Tick t : p.history) {
            if (!inTimes(t.time, from, to)) {
                continue;
            }
            long start = t.time - Math.floorMod(t.time, span);
            double[] last = res.isEmpty() ? null : res.get(res.size() - 1);
            if (last == null || last[0] != start) {
                res.add(new double[] {start, t.bid, t.bid, t.bid, t.bid});
            } else {
                last[2] = Math.max(last[2], t.bid);
                last[3] = Math.min(last[3], t.bid);
                last[4] = t.bid;
            }
        }
        StringBuilder b = new StringBuilder("<candles>");
        for (double[] c : res.subList(count > 0 ? Math.max(0, res.size() - count) : 0, res.size())) {
            b.append(el("candle", "dt", date((long) c[0]), "open", p.rate(c[1]), "high", p.rate(c[2]), "low", p.rate(c[3]),
                    "close", p.rate(c[4])));
        }
        return b.append("</candles>").toString();
    }

    /** Ticks of the history: the first count from dt_begin when it is given, else the newest count. */
    synchronized String ticks(String pairId, int count, Long from, Long to) {
        Pair p = pair(pairId);
        List<Tick> sel = filter(p.history, t -> inTimes(t.time, from, to));
        if (count > 0 && sel.size() > count) {
            sel = from != null ? sel.subList(0, count) : sel.subList(sel.size() - count, sel.size());
        }
        StringBuilder b = new StringBuilder("<ticks>");
        for (Tick t : sel) {
            b.append(el("tick", "rate", p.rate(t.bid), "dt", date(t.time)));
        }
        return b.append("</ticks>").toString();
    }

    /** Points every period seconds from dt_begin to dt_end: the last rate at or before each point. */
    synchronized String lineChart(String pairId, int period, long from, long to) {
        Pair p = pair(pairId);
        StringBuilder b = new StringBuilder("<line_chart>");
        long step = Math.max(1, period) * 1000L;
        Iterator<Tick> it = p.history.iterator();
        Tick next = it.hasNext() ? it.next() : null;
        double rate = next != null ? next.bid : p.bid;
        for (long t = from; t <= Math.min(to, now()) && t - from <= 2000 * step; t += step) {
            while (next != null && next.time <= t) {
                rate = next.bid;
                next = it.hasNext() ? it.next() : null;
            }
            b.append(el("point", "dt", date(t), "rate", p.rate(rate)));
        }
        return b.append("</line_chart>").toString();
    }
}
