package com.talverix.b7buyer.server;

import com.talverix.b7buyer.server.Store.Buyer;
import com.talverix.b7buyer.server.Store.Fail;
import com.talverix.b7buyer.server.Store.Req;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.talverix.b7buyer.server.Store.find;
import static com.talverix.b7buyer.server.Store.money;
import static com.talverix.b7buyer.server.Store.now;
import static com.talverix.b7buyer.server.Store.reply;

/**
 * Part of the stand-in for the b7buyer app server: carts, order pricing and creation, payment
 * (balance here; WeChat/Alipay only hand out pay parameters and stay unpaid) and the order list.
 */
final class Orders {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final long PAY_PWD_VALID_MILLIS = 5 * 60 * 1000;

    private Orders() {
    }

    /** Delivery dates (today and tomorrow) with the time slots still open. */
    static List<M> timeRanges(Store st) {
        LocalDateTime now = LocalDateTime.now();
        List<M> days = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            List<M> slots = new ArrayList<>();
            for (M t : st.seed.ms("time_ranges")) {
                if (d > 0 || t.i("begin_hour") > now.getHour()) slots.add(t.pick("issue_time_range_iid", "issue_time_range_name"));
            }
            days.add(M.of("issue_date", now.plusDays(d).toLocalDate().toString(), "issue_date_desc", d == 0 ? "今天" : "明天",
                    "issue_time", slots));
        }
        return days;
    }

    static M line(Buyer b, int cartIid) {
        return find(b.cart, "cart_iid", cartIid);
    }

    /** The buyer's cart lines named by "cart" (ids), all of the market and still buyable. */
    static List<M> cartLines(Store st, Req r, Buyer b, M market) {
        List<M> lines = new ArrayList<>();
        for (Object o : r.p.l("cart")) {
            M l = line(b, o instanceof M ? ((M) o).i("cart_iid") : M.of("v", o).i("v"));
            if (l == null) throw new Fail("购物车商品不存在");
            if (l.i("market_iid") != market.i("market_iid")) throw new Fail("商品不属于当前市场");
            M k = st.skus.get(l.i("goods_iid"));
            if (st.lost(l) || k.i("stock_amount") < l.i("goods_amount")) {
                throw new Fail("商品库存不足: " + st.skuGoods.get(l.i("goods_iid")).s("goods_name"));
            }
            lines.add(l);
        }
        if (lines.isEmpty()) throw new Fail("请选择要结算的商品");
        return lines;
    }

    static BigDecimal linesPrice(Store st, List<M> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (M l : lines) sum = sum.add(st.skus.get(l.i("goods_iid")).d("price").multiply(BigDecimal.valueOf(l.i("goods_amount"))));
        return sum;
    }

    static M cartLineOut(Store st, M l, Buyer b) {
        return st.skuOut(st.skus.get(l.i("goods_iid")), b).with("cart_iid", l.i("cart_iid"))
                .with("goods_amount", l.i("goods_amount")).with("state_tag", st.lost(l) ? 0 : 1)
                .with("status", st.lost(l) ? 0 : 1).with("is_allow_buy", st.lost(l) ? 0 : 1);
    }

    /** Prices of an order from the request: goods, delivery fee, coupon ("" best, "-1" none). */
    static M quote(Store st, Req r, Buyer b, M market, int issueTag) {
        List<M> lines = cartLines(st, r, b, market);
        BigDecimal goodsPrice = linesPrice(st, lines), issuePrice = BigDecimal.ZERO, ticketPrice = BigDecimal.ZERO;
        if (issueTag == 0 && goodsPrice.compareTo(market.d("order_goods_price")) < 0) issuePrice = market.d("issue_fee");
        List<M> usable = st.usableTickets(b, market, goodsPrice);
        String sid = r.p.s("used_ticket_sid");
        M ticket = sid.isEmpty() ? (usable.isEmpty() ? null : usable.get(0))
                : sid.equals("-1") || sid.equals("0") ? null : find(usable, "ticket_sid", sid);
        if (ticket == null && !sid.isEmpty() && !sid.equals("-1") && !sid.equals("0")) throw new Fail("优惠券不可用");
        if (ticket != null) ticketPrice = ticket.d("ticket_price");
        int amount = 0;
        List<M> out = new ArrayList<>();
        for (M l : lines) {
            amount += l.i("goods_amount");
            out.add(cartLineOut(st, l, b));
        }
        BigDecimal orderPrice = goodsPrice.add(issuePrice).subtract(ticketPrice).max(BigDecimal.ZERO);
        return M.of("lines", lines, "goods", out, "ticket", ticket, "order", M.of("order_price", money(orderPrice),
                "goods_amount", amount, "goods_price", money(goodsPrice), "issue_price", money(issuePrice), "post_price", money(issuePrice),
                "used_ticket_price", money(ticketPrice)));
    }

    static M order(Req r, String sid) {
        int buyer = r.buyer().iid;
        M o = r.st.orders.get(sid);
        if (o == null || o.i("buyer_iid") != buyer) throw new Fail("订单不存在");
        return o;
    }

    static void paid(Store st, M o, int payWay) {
        o.with("state_tag", 1).with("pay_way", payWay).with("pay_time", now()).with("is_enable_share", 1);
        for (M l : o.ms("goods")) {
            M g = st.skuGoods.get(l.i("goods_iid"));
            g.put("month_sale_amount", g.i("month_sale_amount") + l.i("goods_amount"));
        }
        Buyer b = st.buyer(o.i("buyer_iid"));
        Account.points(b, o.d("order_price").intValue(), 0, "购物奖励 " + o.s("order_sid"));
        b.messages.add(0, st.seed.m("order_message").copy().with("message_id", st.next()).with("order_sid", o.s("order_sid")));
    }

    /** Marks an unpaid order or recharge paid, as the pay platform's notice would. */
    static boolean markPaid(Store st, String sid) {
        M o = st.orders.get(sid), x = st.recharges.get(sid);
        if (o != null && o.i("state_tag") == 0) {
            paid(st, o, o.i("pay_way") == 0 ? 1 : o.i("pay_way"));
            return true;
        }
        if (x != null && x.i("state_tag") == 0) {
            Buyer b = st.buyer(x.i("buyer_iid"));
            b.balance = b.balance.add(x.d("recharge_price"));
            x.with("state_tag", 1).with("pay_time", now());
            Account.bill(b, x.s("buyer_recharge_sid"), 1, x.d("recharge_price"), BigDecimal.ZERO, "钱包充值");
            return true;
        }
        return false;
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pay parameters: 1 WeChat (PayReq fields), 2 Alipay (bill_info order string). */
    static M payParams(String sid, BigDecimal price, int payWay, String subject) {
        String nonce = Long.toHexString(Account.RANDOM.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
        if (payWay == 1) {
            // The app id, partner id and signing key are fixed strings, and the prepay id is built
            // locally from the MD5 of the order sid. WeChat Pay creates a real prepay id through
            // its own unified-order call, so the WeChat SDK cannot complete a payment with these
            // parameters.
            Map<String, String> p = new TreeMap<>(Map.of("appid", "wxb7buyerstub", "partnerid", "1900000109",
                    "prepayid", "wx" + md5(sid).substring(0, 24), "noncestr", nonce, "timestamp", time, "package", "Sign=WXPay"));
            StringBuilder s = new StringBuilder();
            p.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
            M r = reply();
            p.forEach(r::put);
            return r.with("sign", md5(s + "key=b7buyerstub").toUpperCase());
        }
        if (payWay == 2) {
            String biz = Json.write(M.of("out_trade_no", sid, "total_amount", money(price), "subject", subject,
                    "product_code", "QUICK_MSECURITY_PAY"));
            // The app id is a fixed value. The sign below is the MD5 hex of the order string, even
            // though sign_type says RSA2. Alipay checks an RSA2 (SHA256withRSA) signature made
            // with the merchant's private key, so the Alipay SDK cannot complete a payment with
            // this string.
            String order = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(now(), StandardCharsets.UTF_8) + "&version=1.0";
            return reply("bill_info", order + "&sign=" + md5(order));
        }
        throw new Fail("不支持的支付方式");
    }

    static void register(Store st) {
        st.on("add_cart", r -> {
            Buyer b = r.buyer();
            int gid = r.p.i("goods_iid"), n = r.p.i("goods_amount");
            M k = st.skus.get(gid), g = st.skuGoods.get(gid);
            if (k == null || (r.p.i("shop_iid") != 0 && r.p.i("shop_iid") != g.i("shop_iid"))) throw new Fail("商品不存在");
            if (n <= 0) throw new Fail("商品数量不正确");
            if (st.shop(g.i("shop_iid")).i("style_tag") != 1) throw new Fail("档口休息中");
            M l = find(b.cart, "goods_iid", gid);
            int total = (l == null ? 0 : l.i("goods_amount")) + n;
            if (total > k.i("stock_amount")) throw new Fail("库存不足");
            if (l == null) {
                l = M.of("cart_iid", st.next(), "goods_iid", gid, "market_iid", st.marketOf(g), "create_time", now());
                b.cart.add(l);
            }
            l.put("goods_amount", total);
            return l.i("cart_iid");
        });
        st.on("sub_cart", r -> {
            Buyer b = r.buyer();
            M l = find(b.cart, "goods_iid", r.p.i("goods_iid"));
            if (l == null) throw new Fail("购物车中没有该商品");
            int left = l.i("goods_amount") - Math.max(1, r.p.i("goods_amount"));
            if (left <= 0) b.cart.remove(l);
            else l.put("goods_amount", left);
            return Math.max(0, left);
        });
        st.on("remove_cart", r -> {
            if (!r.buyer().cart.remove(line(r.buyer(), r.p.i("cart_iid")))) throw new Fail("购物车商品不存在");
            return null;
        });
        st.on("remove_carts", r -> {
            for (Object o : r.p.l("cart_iids")) r.buyer().cart.remove(line(r.buyer(), M.of("v", o).i("v")));
            return null;
        });
        st.on("clear_cart,clear_invalid_cart", r -> {
            // The app sends clear_cart only from the cart's "清空失效商品" row: both clear the lines that can't be bought.
            int market = r.p.i("market_iid");
            r.buyer().cart.removeIf(l -> (market == 0 || l.i("market_iid") == market) && st.lost(l));
            return null;
        });
        st.on("get_cart_amount", r -> {
            int market = r.market().i("market_iid"), n = 0;
            if (r.ses.buyer != null) for (M l : r.ses.buyer.cart) if (l.i("market_iid") == market) n += l.i("goods_amount");
            return n;
        });
        st.on("get_cart_list", r -> {
            M m = r.market();
            List<M> l = new ArrayList<>();
            if (r.ses.buyer != null) {
                for (M c : r.ses.buyer.cart) if (c.i("market_iid") == m.i("market_iid")) l.add(0, cartLineOut(st, c, r.ses.buyer));
            }
            return reply("market", m.pick("market_iid", "market_name", "issue_fee", "order_goods_price"), "data", l);
        });

        st.on("pay_before", r -> {
            Buyer b = r.buyer();
            M m = r.market(), q = quote(st, r, b, m, 0);
            M a = r.p.i("address_row_iid") > 0 ? Account.address(b, r.p.i("address_row_iid")) : Account.defaultAddress(b);
            M address = a == null ? new M() : a.pick("address", "address_desc", "address_details", "person_mobile", "person_name")
                    .with("address_row_iid", a.i("row_iid")).with("is_allow_issue", st.inRange(a, m) ? 1 : 0);
            M out = reply("goods", q.get("goods"), "order", q.get("order"),
                    "market", m.pick("market_iid", "market_name", "order_goods_price", "issue_fee"), "address", address,
                    "issue", M.of("address", m.s("address"), "mobile", m.s("mobile")),
                    "buyer_balance_money", money(b.balance), "time_range", timeRanges(st));
            M t = q.m("ticket");
            if (!t.isEmpty()) {
                out.put("used_ticket", M.of("used_ticket_sid", t.s("ticket_sid"), "used_ticket_name", t.s("ticket_class_name"),
                        "used_ticket_price", t.s("ticket_price")));
            }
            return out;
        });
        st.on("pay_after", r -> {
            Buyer b = r.buyer();
            M m = r.market();
            int tag = r.p.i("issue_tag");
            // The order page sends the coupon it shows: "" there means none (only pay_before picks the best).
            if (r.p.s("used_ticket_sid").isEmpty()) r.p.put("used_ticket_sid", "-1");
            M q = quote(st, r, b, m, tag), price = q.m("order"), t = q.m("ticket");
            M a = r.p.i("address_row_iid") > 0 ? Account.address(b, r.p.i("address_row_iid")) : Account.defaultAddress(b);
            if (tag == 0 && a == null) throw new Fail("请选择收货地址");
            if (tag == 0 && !st.inRange(a, m)) throw new Fail("收货地址不在配送范围内");
            M range = null;
            for (M d : timeRanges(st)) {
                if (d.s("issue_date").equals(r.p.s("issue_date"))) range = find(d.ms("issue_time"), "issue_time_range_iid", r.p.i("issue_time_range_iid"));
            }
            if (range == null) throw new Fail("请选择配送时间");
            String sid = LocalDateTime.now().format(DAY) + String.format("%06d", st.next());
            List<M> goods = new ArrayList<>();
            for (M l : q.ms("lines")) {
                M k = st.skus.get(l.i("goods_iid"));
                k.put("stock_amount", k.i("stock_amount") - l.i("goods_amount"));
                goods.add(st.skuOut(k, null).with("order_row_iid", st.next()).with("goods_amount", l.i("goods_amount"))
                        .with("back_amount", 0).with("back_price", "0.00"));
                b.cart.remove(l);
            }
            if (!t.isEmpty()) t.with("used", 1).with("order_sid", sid);
            M o = M.of("order_sid", sid, "buyer_iid", b.iid, "market_iid", m.i("market_iid"), "market_name", m.s("market_name"),
                    "state_tag", 0, "state_tag2", 0, "back_tag", 0, "is_allow_comment", 0, "create_time", now(),
                    "issue_tag", tag, "issue_date", r.p.s("issue_date"), "source_tag", r.p.i("source_tag"));
            o.putAll(range);
            o.with("buyer_name", a == null ? b.name : a.s("person_name"))
                    .with("buyer_mobile", a == null ? b.mobile : a.s("person_mobile"))
                    .with("buyer_address", a == null ? "" : a.s("address") + a.s("address_desc") + a.s("address_details"))
                    .with("buyer_remark", r.p.s("buyer_remark"))
                    .with("issue_address", m.s("address")).with("issue_mobile", m.s("mobile"));
            o.putAll(price);
            o.with("used_ticket_sid", t.s("ticket_sid")).with("used_ticket_name", t.s("ticket_class_name"))
                    .with("is_enable_share", 0).with("share_image_url", st.page("img/share/order.png"))
                    .with("pay_way", 0).with("pay_time", "").with("goods", goods);
            st.orders.put(sid, o);
            return reply("order_sid", sid, "data", M.of("order_sid", sid, "order_price", o.s("order_price")));
        });
        st.on("get_order_pay_info", r -> {
            M o = order(r, r.p.s("order_sid"));
            if (o.i("state_tag") != 0) throw new Fail("订单状态已改变");
            M pay = payParams(o.s("order_sid"), o.d("order_price"), r.p.i("pay_way"), o.s("market_name") + "订单");
            o.put("pay_way", r.p.i("pay_way"));
            return pay;
        });
        st.on("pay_finish", r -> {
            Buyer b = r.buyer();
            M o = order(r, r.p.s("order_sid"));
            if (r.p.i("pay_way") != 4) throw new Fail("不支持的支付方式");
            if (o.i("state_tag") != 0) throw new Fail("订单状态已改变");
            if (b.pwd.isEmpty()) throw new Fail("未设置支付密码");
            if (System.currentTimeMillis() - r.ses.payPwdChecked > PAY_PWD_VALID_MILLIS) throw new Fail("请先验证支付密码");
            BigDecimal price = o.d("order_price");
            if (!r.p.s("pay_price").isEmpty() && r.p.d("pay_price").compareTo(price) != 0) throw new Fail("支付金额不正确");
            if (b.balance.compareTo(price) < 0) throw new Fail("余额不足");
            b.balance = b.balance.subtract(price);
            r.ses.payPwdChecked = 0;
            Account.bill(b, o.s("order_sid"), 2, BigDecimal.ZERO, price, "订单支付 " + o.s("order_sid"));
            paid(st, o, 4);
            return null;
        });
        st.on("get_order_list", r -> {
            int tab = r.p.i("state_tag");
            List<M> l = new ArrayList<>();
            for (M o : st.orders.values()) {
                int s = o.i("state_tag");
                if (o.i("buyer_iid") == r.buyer().iid && (tab == 0 || s == tab - 1 || (tab == 4 && s == 4))) l.add(0, o);
            }
            return r.page(l);
        });
        st.on("get_order_info", r -> order(r, r.p.s("order_sid")));
        st.on("get_order_summary", r -> {
            // data1 unpaid, data2 sent, data3 paid (to be sent), data4 to be commented
            int[] n = new int[5], slot = {1, 3, 2};
            if (r.ses.buyer != null) {
                for (M o : st.orders.values()) {
                    if (o.i("buyer_iid") != r.ses.buyer.iid) continue;
                    int s = o.i("state_tag");
                    if (s < 3) n[slot[s]]++;
                    if (s == 3 && o.i("is_allow_comment") == 1) n[4]++;
                }
            }
            return reply("data1", n[1], "data2", n[2], "data3", n[3], "data4", n[4]);
        });
        st.on("cancel_order", r -> {
            M o = order(r, r.p.s("order_sid"));
            if (o.i("state_tag") != 0) throw new Fail("订单当前状态不能取消");
            o.put("state_tag", 5);
            for (M l : o.ms("goods")) {
                M k = st.skus.get(l.i("goods_iid"));
                k.put("stock_amount", k.i("stock_amount") + l.i("goods_amount"));
            }
            M t = find(r.buyer().tickets, "ticket_sid", o.s("used_ticket_sid"));
            if (t != null) t.put("used", 0);
            return null;
        });
        st.on("check_order", r -> {
            M o = order(r, r.p.s("order_sid"));
            if (o.i("state_tag") == 5) throw new Fail("订单已取消");
            if (o.i("state_tag") != 0) throw new Fail("订单已支付");
            return null;
        });
        st.on("apply_back", r -> {
            M o = order(r, r.p.s("order_sid"));
            if (o.i("state_tag") != 1 || o.i("state_tag2") != 0 || o.i("back_tag") != 0) throw new Fail("订单当前状态不能退货");
            if (r.p.s("buyer_remark").trim().isEmpty()) throw new Fail("请选择退货原因");
            o.with("back_tag", 1).with("back_remark", r.p.s("buyer_remark"));
            return null;
        });
        st.on("rebuy_order", r -> {
            Buyer b = r.buyer();
            int added = 0;
            for (M x : order(r, r.p.s("order_sid")).ms("goods")) {
                M k = st.skus.get(x.i("goods_iid")), l = find(b.cart, "goods_iid", x.i("goods_iid"));
                M probe = M.of("goods_iid", x.i("goods_iid"));
                if (st.lost(probe)) continue;
                int want = Math.min(k.i("stock_amount"), (l == null ? 0 : l.i("goods_amount")) + x.i("goods_amount"));
                if (l == null) {
                    l = M.of("cart_iid", st.next(), "goods_iid", x.i("goods_iid"), "market_iid", st.marketOf(st.skuGoods.get(x.i("goods_iid"))),
                            "create_time", now());
                    b.cart.add(l);
                }
                l.put("goods_amount", want);
                added++;
            }
            if (added == 0) throw new Fail("商品已失效");
            return added;
        });
        st.on("add_comment", r -> {
            Buyer b = r.buyer();
            M o = order(r, r.p.s("order_sid"));
            if (o.i("is_allow_comment") != 1) throw new Fail("订单当前不能评价");
            for (Object e : r.p.l("goods")) {
                M c = (M) e, l = find(o.ms("goods"), "order_row_iid", c.i("order_row_iid"));
                if (l == null) throw new Fail("订单商品不存在");
                l.put("goods_score", c.i("goods_score"));
                st.goodsComments.add(M.of("shop_iid", l.i("shop_iid"), "goods_spu_iid", l.i("goods_spu_iid"),
                        "buyer_name", b.name, "content", c.s("content"), "goods_score", c.i("goods_score"),
                        "goods_spec_name", l.s("goods_spec_name"), "goods_attr1_name", l.s("goods_attr1_name"), "last_update_time", now()));
            }
            o.with("is_allow_comment", 0).with("state_tag", 4).with("delivery_score", r.p.i("delivery_score"))
                    .with("delivery_content", r.p.s("delivery_content"));
            return null;
        });
        st.on("get_share_info", r -> {
            M o = order(r, r.p.s("order_sid"));
            if (o.i("is_enable_share") != 1) throw new Fail("订单暂不能分享");
            return M.of("title", o.s("market_name") + "的好货", "content", "我在" + o.s("market_name") + "买了" + o.i("goods_amount") + "件商品",
                    "url", "h5/share.html?order_sid=" + o.s("order_sid"), "image_url", o.s("share_image_url"),
                    "origin_appid", "gh_b7buyerstub", "path", "pages/order/share?order_sid=" + o.s("order_sid"), "mp_type", 0);
        });
    }
}
