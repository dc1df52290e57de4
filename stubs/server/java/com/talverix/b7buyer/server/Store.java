/*
 * Keeps the in-memory state of a mock b7buyer app server and answers its actions. The constructor
 * loads the catalog lists from seed.json on the class path and indexes every SKU by goods_iid,
 * both to itself and to its goods. It then lets Catalog, Account and Orders add their handlers
 * through on(), and seeds the buyers. call() is synchronized, so only one request touches this
 * state at a time. It picks the handler by the "action" param, wraps the params in a Req with the
 * session for the SID (created on first use), and turns a thrown Fail into a reply whose status is
 * "error". The *Out methods build the records that replies carry. They add live figures to the
 * seed values, such as likes counted over all buyers and the asking buyer's cart amounts.
 */
package com.talverix.b7buyer.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Part of the stand-in for the b7buyer app server: its data (the seed file plus the state kept in
 * memory while it runs), the action table and the record shapes shared by several actions.
 */
final class Store {
    static final String NO_USER = "用户不存在";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A failure reply with this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    static final class Buyer {
        int iid;
        String mobile, name, image = "", pwd = "", referrer = "";
        BigDecimal balance = BigDecimal.ZERO;
        int score;
        final List<M> addresses = new ArrayList<>(), cart = new ArrayList<>(), tickets = new ArrayList<>(),
                bills = new ArrayList<>(), scores = new ArrayList<>(), browsed = new ArrayList<>();
        final Set<String> goodsLikes = new LinkedHashSet<>();
        final Set<Integer> shopLikes = new LinkedHashSet<>(), cookLikes = new LinkedHashSet<>(), readMessages = new HashSet<>();
        /** The buyer's messages, newest first: the seed's notices, then one for each order paid. */
        final List<M> messages = new ArrayList<>();
    }

    /** One HTTP client (cookie SID): the buyer logged in on it and what it has verified. */
    static final class Session {
        final String id;
        Buyer buyer;
        long payPwdChecked;
        String mobileChecked;
        /** The messages a visitor (no buyer logged in) has read on this client. */
        final Set<Integer> readMessages = new HashSet<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** One request: its params, the session and the uploaded file (part "files"). */
    static final class Req {
        final Store st;
        final M p;
        final Session ses;
        final byte[] file;

        Req(Store st, M p, Session ses, byte[] file) {
            this.st = st;
            this.p = p;
            this.ses = ses;
            this.file = file;
        }

        Buyer buyer() {
            if (ses.buyer == null) throw new Fail(NO_USER);
            return ses.buyer;
        }

        /** The market the request names; a missing or unknown one fails with the app's texts. */
        M market() {
            String key = p.containsKey("market_iid") ? "market_iid" : "market_id";
            if (p.i(key) == 0) throw new Fail("市场编码不能为空");
            M m = st.market(p.i(key));
            if (m == null) throw new Fail("未知的市场");
            return m;
        }

        /** The part of the list from "offset", at most "rows" (20 when not given) long. */
        <T> List<T> page(List<T> l) {
            int off = Math.max(0, p.i("offset")), rows = p.i("rows") > 0 ? p.i("rows") : 20;
            return off >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(off, Math.min(l.size(), off + rows)));
        }
    }

    /** This server's own address, ending in "/": relative web links are answered on it. */
    final String base;
    final M seed;
    final List<M> markets, shops, classes, goods, cookbooks, goodsComments, cookComments;
    final Map<Integer, M> skus = new HashMap<>(), skuGoods = new HashMap<>();
    final Map<String, Buyer> buyers = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>(), sentCodes = new HashMap<>();
    final Map<String, M> orders = new LinkedHashMap<>(), recharges = new LinkedHashMap<>();
    final List<M> feedback = new ArrayList<>(), logs = new ArrayList<>(), votes = new ArrayList<>();
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, Function<Req, Object>> actions = new HashMap<>();
    private int seq = 1000;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            seed = (M) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        markets = seed.ms("markets");
        shops = seed.ms("shops");
        classes = seed.ms("goods_classes");
        goods = seed.ms("goods");
        cookbooks = seed.ms("cookbooks");
        goodsComments = seed.ms("goods_comments");
        cookComments = seed.ms("cookbook_comments");
        for (M g : goods) {
            for (M k : g.ms("skus")) {
                skus.put(k.i("goods_iid"), k);
                skuGoods.put(k.i("goods_iid"), g);
            }
        }
        Catalog.register(this);
        Account.register(this);
        Orders.register(this);
        for (M b : seed.ms("buyers")) Account.seedBuyer(this, b);
    }

    int next() {
        return ++seq;
    }

    void on(String names, Function<Req, Object> f) {
        for (String n : names.split(",")) actions.put(n.trim(), f);
    }

    Session session(String sid) {
        return sessions.computeIfAbsent(sid, Session::new);
    }

    /** Answers one request: a reply (with "status") as it is, anything else as its "data". */
    synchronized M call(String sid, M p, byte[] file) {
        String action = p.s("action");
        Function<Req, Object> f = actions.get(action);
        if (f == null) return err("未知的接口: " + action);
        try {
            Object r = f.apply(new Req(this, p, session(sid), file));
            return r instanceof M && ((M) r).containsKey("status") ? (M) r : ok(r);
        } catch (Fail e) {
            return err(e.getMessage());
        }
    }

    static M ok(Object data) {
        M r = M.of("status", "ok");
        return data == null ? r : r.with("data", data);
    }

    /** A success reply with these top-level fields. */
    static M reply(Object... kv) {
        M r = M.of(kv);
        r.put("status", "ok");
        return r;
    }

    static M err(String message) {
        return M.of("status", "error", "message", message);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String money(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static List<M> contents(List<Object> texts) {
        List<M> l = new ArrayList<>();
        for (Object t : texts) l.add(M.of("content", t));
        return l;
    }

    /** Distance in km between two points given as longitude/latitude. */
    static double km(double lng1, double lat1, double lng2, double lat2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** An address the app uses as given (a page it opens, a picture it loads): relative ones made absolute on this server. */
    String page(String url) {
        return url.isEmpty() || url.contains("://") ? url : base + url;
    }

    static M find(List<M> l, String key, Object value) {
        for (M m : l) if (m.s(key).equals(String.valueOf(value))) return m;
        return null;
    }

    M market(int id) {
        return find(markets, "market_iid", id);
    }

    M shop(int id) {
        return find(shops, "shop_iid", id);
    }

    M goods(int shop, int spu) {
        for (M g : goods) if (g.i("shop_iid") == shop && g.i("goods_spu_iid") == spu) return g;
        return null;
    }

    int marketOf(M g) {
        return shop(g.i("shop_iid")).i("market_iid");
    }

    Buyer buyer(int iid) {
        for (Buyer b : buyers.values()) if (b.iid == iid) return b;
        return null;
    }

    static String likeKey(M g) {
        return g.i("shop_iid") + ":" + g.i("goods_spu_iid");
    }

    /** The market record the app reads (Market). */
    M marketOut(M m) {
        return m.pick("market_iid", "market_name", "city_iid", "longitude", "latitude", "address", "mobile",
                "issue_fee", "order_goods_price");
    }

    M shopOut(M s, Buyer b) {
        int likes = 0;
        for (Buyer x : buyers.values()) if (x.shopLikes.contains(s.i("shop_iid"))) likes++;
        M r = s.copy();
        r.remove("images");
        return r.with("like_amount", s.i("like_amount") + likes)
                .with("is_buyer_like", b != null && b.shopLikes.contains(s.i("shop_iid")) ? 1 : 0);
    }

    /** A goods record (one product of one shop, its first SKU as goods_iid) as lists show it. */
    M goodsOut(M g, Buyer b) {
        M shop = shop(g.i("shop_iid")), cls = find(classes, "goods_class_sid", g.i("goods_class_sid"));
        BigDecimal retail = null, whole = null;
        int stock = 0, cartAmount = 0, cartIid = 0, likes = 0;
        for (M k : g.ms("skus")) {
            stock += k.i("stock_amount");
            BigDecimal p = k.d("price");
            if (k.i("buy_type") == 2) whole = whole == null || p.compareTo(whole) < 0 ? p : whole;
            else retail = retail == null || p.compareTo(retail) < 0 ? p : retail;
        }
        if (b != null) {
            for (M c : b.cart) {
                if (skuGoods.get(c.i("goods_iid")) == g) {
                    cartAmount += c.i("goods_amount");
                    if (cartIid == 0) cartIid = c.i("cart_iid");
                }
            }
        }
        for (Buyer x : buyers.values()) if (x.goodsLikes.contains(likeKey(g))) likes++;
        return g.pick("goods_spu_iid", "shop_iid", "goods_name", "goods_unit_name", "wholesale_desc",
                        "month_sale_amount", "score", "is_recommend", "is_special", "goods_class_sid")
                .with("goods_iid", g.ms("skus").get(0).i("goods_iid"))
                .with("image_url", page(g.s("image_url")))
                .with("video_url", page(g.s("video_url")))
                .with("shop_name", shop.s("shop_name"))
                .with("goods_class_name", cls == null ? "" : cls.s("goods_class_name"))
                .with("price1", money(retail == null ? whole : retail))
                .with("price2", money(whole))
                .with("stock_amount", stock)
                .with("stock_state", stock > 0 ? 1 : 0)
                .with("is_allow_buy", stock > 0 && shop.i("style_tag") == 1 ? 1 : 0)
                .with("like_amount", g.i("like_amount") + likes)
                .with("is_buyer_like", b != null && b.goodsLikes.contains(likeKey(g)) ? 1 : 0)
                .with("cart_amount", cartAmount)
                .with("cart_iid", cartIid);
    }

    /** One SKU: price1 is its own price, buy_type 1 retail / 2 wholesale. */
    M skuOut(M k, Buyer b) {
        M g = skuGoods.get(k.i("goods_iid")), shop = shop(g.i("shop_iid"));
        int inCart = 0;
        if (b != null) for (M c : b.cart) if (c.i("goods_iid") == k.i("goods_iid")) inCart += c.i("goods_amount");
        return k.pick("goods_iid", "goods_spec_name", "goods_attr1_name", "buy_type", "stock_amount", "goods_weight")
                .with("goods_spu_iid", g.i("goods_spu_iid"))
                .with("shop_iid", g.i("shop_iid"))
                .with("shop_name", shop.s("shop_name"))
                .with("goods_name", g.s("goods_name"))
                .with("goods_unit_name", g.s("goods_unit_name"))
                .with("image_url", page(g.s("image_url")))
                .with("is_special", g.i("is_special"))
                .with("price1", money(k.d("price")))
                .with("is_required_spec", k.s("goods_spec_name").isEmpty() ? 0 : 1)
                .with("is_required_attr1", k.s("goods_attr1_name").isEmpty() ? 0 : 1)
                .with("stock_state", k.i("stock_amount") > 0 ? 1 : 0)
                .with("cart_amount", inCart);
    }

    /** A cart line that can no longer be bought (sold out or shop resting). */
    boolean lost(M line) {
        M k = skus.get(line.i("goods_iid"));
        return k == null || k.i("stock_amount") < 1 || shop(skuGoods.get(line.i("goods_iid")).i("shop_iid")).i("style_tag") != 1;
    }

    /** Whether the point is inside the delivery range of the market (of any market when null). */
    boolean inRange(M addr, M market) {
        for (M m : markets) {
            if ((market == null || m == market) && km(addr.dbl("longitude"), addr.dbl("latitude"),
                    m.dbl("longitude"), m.dbl("latitude")) <= m.dbl("issue_range")) return true;
        }
        return false;
    }

    M addressOut(M a, M market) {
        return a.copy().with("is_allow_issue", inRange(a, market) ? 1 : 0);
    }

    /** State of a buyer's coupon: 0 unused, 1 used, 2 expired. */
    static int ticketState(M t) {
        return t.i("used") == 1 ? 1 : t.s("end_time").compareTo(now()) < 0 ? 2 : 0;
    }

    static M ticketOut(M t) {
        M r = t.copy().with("state_tag", ticketState(t));
        r.remove("used");
        return r;
    }

    /** Unused coupons of the buyer valid in the market for this goods price, best first. */
    List<M> usableTickets(Buyer b, M market, BigDecimal goodsPrice) {
        List<M> l = new ArrayList<>();
        for (M t : b.tickets) {
            if (ticketState(t) == 0 && (t.i("market_iid") == 0 || t.i("market_iid") == market.i("market_iid"))
                    && goodsPrice.compareTo(t.d("full_price")) >= 0) l.add(t);
        }
        l.sort((x, y) -> y.d("ticket_price").compareTo(x.d("ticket_price")));
        return l;
    }

    M commentOut(M c) {
        Buyer b = buyer(c.i("buyer_iid"));
        return c.pick("comment_iid", "cookbook_iid", "buyer_iid", "up_comment_iid", "score", "keyword", "content",
                        "images", "last_update_time")
                .with("state_tag", 1)
                .with("buyer_name", b == null ? "" : b.name)
                .with("image_url", b == null ? "" : b.image);
    }

    /** A recipe comment with its replies (reply_comment, oldest first). */
    M commentWithReplies(M c) {
        List<M> replies = new ArrayList<>();
        for (M x : cookComments) if (x.i("up_comment_iid") == c.i("comment_iid")) replies.add(commentOut(x));
        return commentOut(c).with("reply_comment", replies);
    }
}
