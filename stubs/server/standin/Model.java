// Stand-in for the trading servers that cytalor.api talks to, for tests and local runs.
// The records the stand-in keeps in memory, and how each is written as an XML element.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {

    private Model() {
    }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter EXP_DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmm").withZone(ZoneOffset.UTC);

    /** Server times are UTC wall-clock times (rule time_zone=+00:00). */
    static String date(long millis) {
        return millis <= 0 ? null : DATE.format(Instant.ofEpochMilli(millis));
    }

    static String num(double value, int digits) {
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    static String money(double value) {
        return num(value, 2);
    }

    static String yn(boolean value) {
        return value ? "Y" : "N";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One empty element; pairs of name and value, null values left out. */
    static String el(String name, Object... nameValues) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                b.append(' ').append(nameValues[i]).append("=\"").append(esc(String.valueOf(nameValues[i + 1]))).append('"');
            }
        }
        return b.append("/>").toString();
    }

    static final class User {
        String id, login, password, type, email;
        final Set<String> pairs = new LinkedHashSet<>();
        final List<String[]> texts = new ArrayList<>(); // id, from, value
    }

    static final class Entry {
        String name, value, alias;
    }

    static final class Tick {
        final long time;
        final double bid;

        Tick(long time, double bid) {
            this.time = time;
            this.bid = bid;
        }
    }

    static final class Pair {
        String id, name, ccy1, ccy2, group, type = "FX";
        double point, bid, spread, lotSize, maxAmount, maxVolume, high, low, dayOpen, payoutMin, payoutMax;
        boolean binary, tradable = true;
        int sort, digits;
        long rateTime;
        final List<Tick> history = new ArrayList<>();

        double ask() {
            return bid + spread * point;
        }

        /** Price a new position of side sb opens at: a buy at the ask, a sell at the bid. */
        double open(String sb) {
            return "B".equals(sb) ? ask() : bid;
        }

        /** Price a position of side sb closes at. */
        double close(String sb) {
            return "B".equals(sb) ? bid : ask();
        }

        String rate(double r) {
            return num(r, digits);
        }

        /** The client reads its ask from sell_rate and its bid from buy_rate. */
        String rateXml(String act) {
            return el("pair", "act", act, "instrmt_id", id, "buy_rate", rate(bid), "sell_rate", rate(ask()),
                    "rate_time", date(rateTime), "high_rate", rate(high), "low_rate", rate(low),
                    "buy_volume", maxVolume > 0 ? num(maxVolume, 0) : null, "sell_volume", maxVolume > 0 ? num(maxVolume, 0) : null,
                    "tradable", yn(tradable));
        }

        String xml(String act) {
            String digitsPoint = num(Math.pow(10, -digits), digits);
            return el("pair", "act", act, "instrmt_id", id, "name", name, "ccy1", ccy1, "ccy2", ccy2,
                    "buy_rate", rate(bid), "sell_rate", rate(ask()), "last_buy_rate", rate(bid), "last_sell_rate", rate(ask()),
                    "close_day_bid_rate", rate(dayOpen), "high_rate", rate(high), "low_rate", rate(low), "rate_time", date(rateTime),
                    "lot_size", num(lotSize, 0), "ccy_contract", ccy1, "point_size", num(point, digits), "point_step", "1",
                    "left_intr", "0", "right_intr", "0", "active", "Y", "bonus_buy", "0", "bonus_sell", "0", "cond_distance", "0",
                    "trade_step", num(lotSize / 100, 0), "min_increment", num(lotSize / 100, 0), "max_amount", num(maxAmount, 0),
                    "sort_order", sort, "binary_options", yn(binary), "pair_type", type, "precision", digitsPoint,
                    "pips_shift", "0", "consolation_payout", "0", "max_winner_payout", num(payoutMax, 0),
                    "min_winner_payout", num(payoutMin, 0), "comm", "0", "comm2", "0",
                    "buy_volume", maxVolume > 0 ? num(maxVolume, 0) : null, "sell_volume", maxVolume > 0 ? num(maxVolume, 0) : null,
                    "tradable", yn(tradable));
        }
    }

    static final class Account {
        String id, userId, custId, groupId = ""; // groupId: the money manager's group the account is managed in
        double balance, defaultAmount = 1, marginLevel = 100, warningLevel = 150;
        boolean pctDefault, inMarginCall, warned;
    }

    static final class Order {
        String id, acct, pair, sb, type, tradeId = "", tag = "", reason = "", rejectMode = "", comment = "", oco;
        String closeTradeId; // set on a close order (kept while it waits as a requote)
        boolean withHedge; // a close order that also closes the account's opposite trades on the pair
        Map<String, Double> lots; // a group order (acct "m" + group id): the amount of each managed account
        double amount, rate, trail = -1, range = -1, stopRate, limitRate, stopTrail;
        long time, removed;

        String xml(String act, Pair p, long scn) {
            return el("order", "act", act, "order_id", id, "scn", scn, "cond_type", type, "sb", sb, "cond_meet_flg", "N",
                    "acct_id", acct, "amount", num(amount, 2), "rate", p.rate(rate), "time", date(time), "trade_id", tradeId,
                    "client_tag", tag, "instrmt_id", pair, "pair_name", p.name, "reason", reason, "reject_mode", rejectMode,
                    "clearing_state", "", "buy_rate", p.rate(p.bid), "sell_rate", p.rate(p.ask()), "comment", comment,
                    "trail", trail > 0 ? num(trail, 0) : "");
        }
    }

    static final class Trade {
        String id, acct, pair, sb, parentOrder = "", parentTrade = "", openId, tag = "", comment = "";
        String closeOrder = "", reason = "";
        // A group trade (acct "m" + group id, as the client names the group account) sums the
        // managed trades of its accounts; a managed trade names its group trade in group.
        String groupId, group;
        double amount, openRate, closeRate, netPl;
        long openTime, closeTime;

        Trade copy() {
            Trade t = new Trade();
            t.acct = acct;
            t.pair = pair;
            t.sb = sb;
            t.parentOrder = parentOrder;
            t.openId = openId;
            t.tag = tag;
            t.comment = comment;
            t.amount = amount;
            t.openRate = openRate;
            t.openTime = openTime;
            t.group = group;
            return t;
        }

        String xml(String act, Pair p, long scn) {
            boolean closed = closeTime > 0;
            return el("trade", "act", act, "trade_id", id, "scn", scn, "acct_id", acct, "instrmt_id", pair, "pair_name", p.name,
                    "group_id", groupId, "sb", sb, "amount", num(amount, 2), "lot_count", num(amount / p.lotSize, 2), "lot_size", num(p.lotSize, 0),
                    "open_rate", p.rate(openRate), "open_time", date(openTime), "opnordr_prnt_id", parentOrder,
                    "parent_trade_id", parentTrade, "open_id", openId, "client_tag", tag, "comment", comment,
                    "comm", "0", "comm2", "0", "interest", "0", "open_charge", "0", "pair_comm", "0", "futures_interest", "0",
                    "close_rate", closed ? p.rate(closeRate) : null, "close_time", closed ? date(closeTime) : null,
                    "close_order", closed ? closeOrder : null, "cond_type", closed ? reason : null,
                    "net_pl", closed ? money(netPl) : null, "close_amount", closed ? num(amount, 2) : null);
        }
    }

    static final class Option {
        String id, acct, pair, callPut, period, tag = "", status;
        double stake, payout, strike, expRate = -1;
        long time, expiry;

        String xml(String act, Pair p, long scn, String owner) {
            return el("option", "act", act, "option_id", id, "scn", scn, "acct_id", acct, "instrmt_id", pair, "pair_name", p.name,
                    "sb", "B", "curr_cost", money(stake), "cost", money(payout), "strike", p.rate(strike), "time", date(time),
                    "expiry", date(expiry), "status", status, "owner", owner, "type", "BINARY", "call_put", callPut,
                    "exp_period", period, "client_tag", tag,
                    "curr_spot", p.rate(p.bid), "exp_rate", expRate > 0 ? p.rate(expRate) : null);
        }
    }

    static final class Txn {
        String id, acct, type, orderId = "", pair = "";
        double income, balance;
        long time;

        String xml() {
            return el("account", "tr_id", id, "acct_id", acct, "balance", money(balance), "income", money(income),
                    "order_id", orderId, "tr_time", date(time), "tr_type", type);
        }
    }

    static final class News {
        String uin, source, headline, topicId, topicName, text;
        long time;

        String xml(String act) {
            return el("news", "act", act, "uin", uin, "source_name", source, "source_url", source, "headline", headline,
                    "dt", date(time), "topic_id", topicId, "topic_name", topicName);
        }
    }
}
