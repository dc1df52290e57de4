package com.talverix.b7buyer.server;

import com.talverix.b7buyer.server.Store.Buyer;
import com.talverix.b7buyer.server.Store.Fail;
import com.talverix.b7buyer.server.Store.Req;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static com.talverix.b7buyer.server.Store.find;
import static com.talverix.b7buyer.server.Store.money;
import static com.talverix.b7buyer.server.Store.now;
import static com.talverix.b7buyer.server.Store.reply;

/**
 * Part of the stand-in for the b7buyer app server: SMS codes, login, buyer info, addresses,
 * wallet (balance, bills, recharge, pay password), points, coupons, likes, feedback and logs.
 */
final class Account {
    static final SecureRandom RANDOM = new SecureRandom();
    static final String[] ADDRESS_FIELDS = {"person_name", "person_mobile", "address", "address_desc", "address_details",
            "longitude", "latitude"};

    private Account() {
    }

    static Buyer newBuyer(Store st, String mobile) {
        Buyer b = new Buyer();
        b.iid = st.next();
        b.mobile = mobile;
        b.name = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        for (M m : st.seed.ms("messages")) b.messages.add(m.copy());
        st.buyers.put(mobile, b);
        return b;
    }

    static void seedBuyer(Store st, M s) {
        Buyer b = newBuyer(st, s.s("mobile"));
        b.iid = s.i("user_iid");
        b.name = s.s("buyer_name");
        b.image = s.s("image_url");
        b.balance = s.d("balance_money");
        b.score = s.i("balance_score");
        b.pwd = s.s("pay_pwd");
        b.bills.addAll(s.ms("bills"));
        b.scores.addAll(s.ms("scores"));
        for (M a : s.ms("addresses")) b.addresses.add(a.copy().with("row_iid", st.next()));
        for (Object c : s.l("ticket_class_iids")) giveTicket(st, b, find(st.seed.ms("ticket_classes"), "ticket_class_iid", c));
    }

    static M giveTicket(Store st, Buyer b, M c) {
        String begin = now(), end = LocalDateTime.now().plusDays(c.i("valid_days")).format(Store.TIME);
        M t = c.pick("ticket_class_iid", "market_iid", "ticket_class_name", "ticket_price", "full_price", "ticket_desc",
                        "goods_type", "image_url")
                .with("ticket_sid", "T" + st.next()).with("begin_time", begin).with("end_time", end)
                .with("ticket_url", st.page("h5/ticket.html?ticket_class_iid=" + c.i("ticket_class_iid"))).with("used", 0);
        b.tickets.add(t);
        return t;
    }

    /** A wallet bill under the sid of the order or recharge it pays. */
    static void bill(Buyer b, String sid, int style, BigDecimal in, BigDecimal out, String remark) {
        b.bills.add(0, M.of("bill_sid", sid, "style_tag", style, "in_price", money(in), "out_price", money(out),
                "remark", remark, "last_update_time", now()));
    }

    static void points(Buyer b, int score, int style, String remark) {
        b.score += score;
        b.scores.add(0, M.of("score", score, "style_tag", style, "remark", remark, "last_update_time", now()));
    }

    static void checkCode(Store st, Req r) {
        String code = r.p.s("random_code");
        if (code.isEmpty() || !code.equals(st.codes.get(r.p.s("mobile")))) throw new Fail("验证码错误");
        st.codes.remove(r.p.s("mobile"));
    }

    /** Binds the buyer to the session and answers as login does (top level and under data). */
    static M loggedIn(Req r, Buyer b, boolean isNew) {
        r.ses.buyer = b;
        r.ses.payPwdChecked = 0;
        M d = M.of("user_iid", b.iid, "mobile", b.mobile, "is_new_user", isNew ? 1 : 0, "token", r.ses.id);
        return reply("data", d).with("user_iid", b.iid).with("mobile", b.mobile).with("is_new_user", isNew ? 1 : 0)
                .with("token", r.ses.id);
    }

    static void checkPwdFormat(String pwd) {
        if (!pwd.matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
    }

    static M address(Buyer b, int rowIid) {
        M a = find(b.addresses, "row_iid", rowIid);
        if (a == null) throw new Fail("地址不存在");
        return a;
    }

    static void makeDefault(Buyer b, M a) {
        for (M x : b.addresses) x.put("is_default", x == a ? 1 : 0);
    }

    static M defaultAddress(Buyer b) {
        return find(b.addresses, "is_default", 1);
    }

    static void setAddress(Req r, Buyer b, M a) {
        for (String k : ADDRESS_FIELDS) a.put(k, r.p.get(k));
        if (a.s("person_name").trim().isEmpty() || a.s("person_mobile").trim().isEmpty() || a.s("address").trim().isEmpty())
            throw new Fail("请填写完整的收货信息");
        if (!b.addresses.contains(a)) b.addresses.add(a);
        if (r.p.i("is_default") == 1 || defaultAddress(b) == null) makeDefault(b, a);
        else if (a.i("is_default") == 1 && r.p.i("is_default") == 0 && b.addresses.size() > 1) {
            makeDefault(b, b.addresses.get(b.addresses.get(0) == a ? 1 : 0));
        }
    }

    static void register(Store st) {
        st.on("send_random_code", r -> {
            String mobile = r.p.s("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            st.codes.put(mobile, code);
            st.sentCodes.put(mobile, code);
            // The code is only printed to standard output; no SMS or voice call is made.
            System.out.println((r.p.i("type") == 1 ? "Voice call to " : "SMS to ") + mobile + ": " + code);
            return null;
        });
        st.on("check_random_code", r -> {
            checkCode(st, r);
            r.ses.mobileChecked = r.p.s("mobile");
            return null;
        });
        st.on("login,quick_login", r -> {
            checkCode(st, r);
            Buyer b = st.buyers.get(r.p.s("mobile"));
            return b == null ? loggedIn(r, newBuyer(st, r.p.s("mobile")), true) : loggedIn(r, b, false);
        });
        st.on("register", r -> {
            String mobile = r.p.s("mobile"), referrer = r.p.s("referrer_mobile").trim();
            if (st.buyers.containsKey(mobile)) throw new Fail("该手机号已注册");
            if (!referrer.isEmpty() && !st.buyers.containsKey(referrer)) throw new Fail("推荐人不存在");
            checkCode(st, r);
            Buyer b = newBuyer(st, mobile);
            b.referrer = referrer;
            return loggedIn(r, b, true);
        });
        st.on("clear_session", r -> {
            r.ses.buyer = null;
            r.ses.payPwdChecked = 0;
            r.ses.mobileChecked = null;
            return null;
        });
        st.on("get_buyer_info", r -> {
            Buyer b = r.ses.buyer;
            if (b == null) {
                return M.of("user_iid", 0, "buyer_iid", 0, "token", "", "mobile", "", "buyer_name", "", "image_url", "",
                        "balance_money", "0.00", "balance_score", 0, "valid_ticket_amount", 0, "is_set_pay_pwd", 0, "cart_amount", 0);
            }
            int tickets = 0, cart = 0;
            for (M t : b.tickets) if (Store.ticketState(t) == 0) tickets++;
            for (M c : b.cart) if (c.i("market_iid") == r.p.i("market_iid")) cart += c.i("goods_amount");
            return M.of("user_iid", b.iid, "buyer_iid", b.iid, "token", r.ses.id, "mobile", b.mobile, "buyer_name", b.name,
                    "image_url", b.image, "balance_money", money(b.balance), "balance_score", b.score,
                    "valid_ticket_amount", tickets, "is_set_pay_pwd", b.pwd.isEmpty() ? 0 : 1, "cart_amount", cart,
                    "referrer_mobile", b.referrer);
        });
        st.on("update_buyer_info", r -> {
            Buyer b = r.buyer();
            String name = r.p.s("buyer_name").trim();
            if (name.isEmpty() || name.length() > 20) throw new Fail("用户名须为1到20个字");
            b.name = name;
            return null;
        });
        st.on("upload_head_img", r -> {
            Buyer b = r.buyer();
            if (r.file == null || r.file.length == 0) throw new Fail("请选择图片");
            String key = "head-" + b.iid + "-" + st.next() + ".jpg";
            st.photos.put(key, r.file);
            b.image = "photo/" + key;
            return M.of("image_url", b.image);
        });
        st.on("get_qiniu_upload_token", r -> {
            r.buyer();
            // Qiniu's form (access key, sign, URL-safe base64 of the policy); the SDK reads scope and deadline
            String policy = "{\"scope\":\"b7buyer\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            // The middle part is random hex, not an HMAC-SHA1 of the encoded policy under a secret
            // key as Qiniu's tokens carry, so Qiniu's own service would refuse this token.
            String token = "b7buyer:" + Long.toHexString(RANDOM.nextLong()) + ":"
                    + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            st.uploadTokens.add(token);
            return reply("token", token, "data", M.of("token", token));
        });
        st.on("add_feedback", r -> {
            if (r.p.s("content").trim().isEmpty()) throw new Fail("反馈内容不能为空");
            st.feedback.add(r.p.copy().with("buyer_iid", r.ses.buyer == null ? 0 : r.ses.buyer.iid).with("create_time", now()));
            return null;
        });
        st.on("add_buyer_log", r -> {
            if (st.logs.size() >= 1000) st.logs.remove(0);
            st.logs.add(r.p.copy());
            return null;
        });
        st.on("add_market_vote,update_location", r -> {
            st.votes.add(r.p.copy().with("create_time", now()));
            return null;
        });

        st.on("get_address_list", r -> {
            List<M> l = new ArrayList<>();
            if (r.ses.buyer == null) return l;
            M market = st.market(r.p.i("market_iid"));
            for (M a : r.ses.buyer.addresses) {
                if (a.i("is_default") == 1) l.add(0, st.addressOut(a, market));
                else l.add(st.addressOut(a, market));
            }
            return l;
        });
        st.on("get_address_info", r -> st.addressOut(address(r.buyer(), r.p.i("row_iid")), null));
        st.on("add_address", r -> {
            M a = M.of("row_iid", st.next(), "is_default", 0);
            setAddress(r, r.buyer(), a);
            return M.of("row_iid", a.i("row_iid"));
        });
        st.on("modify_address", r -> {
            Buyer b = r.buyer();
            M a = address(b, r.p.i("row_iid")), before = a.copy();
            try {
                setAddress(r, b, a);
            } catch (Fail e) {
                a.putAll(before);
                throw e;
            }
            return null;
        });
        st.on("remove_address", r -> {
            Buyer b = r.buyer();
            M a = address(b, r.p.i("row_iid"));
            b.addresses.remove(a);
            if (a.i("is_default") == 1 && !b.addresses.isEmpty()) makeDefault(b, b.addresses.get(0));
            return null;
        });
        st.on("set_default_address", r -> {
            Buyer b = r.buyer();
            makeDefault(b, address(b, r.p.i("row_iid")));
            return null;
        });

        st.on("set_pay_pwd", r -> {
            Buyer b = r.buyer();
            String pwd = r.p.s("buyer_pay_pwd");
            checkPwdFormat(pwd);
            if (!b.pwd.isEmpty() && !b.mobile.equals(r.ses.mobileChecked)) throw new Fail("请先验证手机号码");
            b.pwd = pwd;
            r.ses.mobileChecked = null;
            return null;
        });
        st.on("update_pay_pwd", r -> {
            Buyer b = r.buyer();
            if (b.pwd.isEmpty()) throw new Fail("未设置支付密码");
            if (!b.pwd.equals(r.p.s("buyer_pay_pwd"))) throw new Fail("支付密码错误");
            checkPwdFormat(r.p.s("new_buyer_pay_pwd"));
            b.pwd = r.p.s("new_buyer_pay_pwd");
            return null;
        });
        st.on("check_pay_pwd", r -> {
            Buyer b = r.buyer();
            if (b.pwd.isEmpty()) throw new Fail("未设置支付密码");
            if (!b.pwd.equals(r.p.s("buyer_pay_pwd"))) throw new Fail("支付密码错误");
            r.ses.payPwdChecked = System.currentTimeMillis();
            return null;
        });
        st.on("get_account_list", r -> r.page(r.buyer().bills));
        st.on("get_score_list", r -> r.page(r.buyer().scores));
        st.on("recharge", r -> {
            Buyer b = r.buyer();
            BigDecimal price = r.p.d("recharge_price");
            if (price.signum() <= 0) throw new Fail("充值金额不正确");
            String sid = "R" + LocalDateTime.now().format(Orders.DAY) + st.next();
            st.recharges.put(sid, M.of("buyer_recharge_sid", sid, "buyer_iid", b.iid, "recharge_price", money(price),
                    "style_tag", r.p.i("style_tag"), "state_tag", 0, "pay_way", 0, "create_time", now()));
            return reply("buyer_recharge_sid", sid, "data", M.of("buyer_recharge_sid", sid));
        });
        st.on("get_recharge_list", r -> {
            List<M> l = new ArrayList<>();
            for (M x : st.recharges.values()) if (x.i("buyer_iid") == r.buyer().iid) l.add(0, x);
            return r.page(l);
        });
        st.on("get_recharge_pay_info", r -> {
            int buyer = r.buyer().iid;
            M x = st.recharges.get(r.p.s("buyer_recharge_sid"));
            if (x == null || x.i("buyer_iid") != buyer) throw new Fail("充值单不存在");
            if (x.i("state_tag") != 0) throw new Fail("充值单已支付");
            M pay = Orders.payParams(x.s("buyer_recharge_sid"), x.d("recharge_price"), r.p.i("pay_way"), "钱包充值");
            x.put("pay_way", r.p.i("pay_way"));
            return pay;
        });

        st.on("get_send_ticket_list,get_ticket_class_list", r -> {
            boolean send = r.p.s("action").equals("get_send_ticket_list");
            List<M> l = new ArrayList<>();
            for (M c : Catalog.inMarket(st.seed.ms("ticket_classes"), r.market())) {
                if (!send || (c.i("is_send") == 1 && (r.ses.buyer == null
                        || find(r.ses.buyer.tickets, "ticket_class_iid", c.i("ticket_class_iid")) == null))) {
                    l.add(c.pick("ticket_class_iid", "image_url", "ticket_class_name", "ticket_price", "full_price", "ticket_desc"));
                }
            }
            return l;
        });
        st.on("add_ticket,receive_post_ticket", r -> {
            Buyer b = r.buyer();
            M c = find(st.seed.ms("ticket_classes"), "ticket_class_iid", r.p.i("ticket_class_iid"));
            if (c == null) throw new Fail("优惠券不存在");
            if (c.i("is_send") != 1) throw new Fail("该优惠券不可领取");
            if (find(b.tickets, "ticket_class_iid", c.i("ticket_class_iid")) != null) throw new Fail("您已领取过该优惠券");
            return M.of("ticket_sid", giveTicket(st, b, c).s("ticket_sid"));
        });
        st.on("receive_ticket,claim_tickets", r -> {
            Buyer b = r.buyer();
            int n = 0;
            for (Object o : r.p.l("tickets")) {
                int id = o instanceof M ? ((M) o).i("ticket_class_iid") : M.of("v", o).i("v");
                M c = find(st.seed.ms("ticket_classes"), "ticket_class_iid", id);
                if (c != null && c.i("is_send") == 1 && find(b.tickets, "ticket_class_iid", id) == null) {
                    giveTicket(st, b, c);
                    n++;
                }
            }
            return n;
        });
        st.on("get_ticket_list,get_post_ticket_list", r -> {
            int market = r.p.i("market_iid");
            boolean post = r.p.s("action").contains("post");
            List<M> l = new ArrayList<>();
            for (M t : r.buyer().tickets) {
                if (Store.ticketState(t) == r.p.i("state_tag") && (market == 0 || t.i("market_iid") == 0 || t.i("market_iid") == market)
                        && (!post || t.i("goods_type") == 2)) l.add(0, Store.ticketOut(t));
            }
            return r.page(l);
        });
        st.on("get_able_ticket_list,get_able_post_ticket_list", r -> {
            Buyer b = r.buyer();
            BigDecimal price = r.p.l("cart").isEmpty() ? r.p.d("order_goods_price")
                    : Orders.linesPrice(st, Orders.cartLines(st, r, b, r.market()));
            List<M> l = new ArrayList<>();
            for (M t : st.usableTickets(b, r.market(), price)) {
                if (!r.p.s("action").contains("post") || t.i("goods_type") == 2) l.add(Store.ticketOut(t));
            }
            return l;
        });

        st.on("add_goods_like,remove_goods_like", r -> {
            String key = Store.likeKey(Catalog.goodsOf(st, r));
            if (r.p.s("action").startsWith("add")) r.buyer().goodsLikes.add(key);
            else r.buyer().goodsLikes.remove(key);
            return null;
        });
        st.on("add_shop_like,remove_shop_like", r -> {
            M s = st.shop(r.p.i("shop_iid"));
            if (s == null) throw new Fail("档口不存在");
            if (r.p.s("action").startsWith("add")) r.buyer().shopLikes.add(s.i("shop_iid"));
            else r.buyer().shopLikes.remove(s.i("shop_iid"));
            return null;
        });
        st.on("get_goods_like_list", r -> {
            Buyer b = r.buyer();
            List<M> l = new ArrayList<>();
            for (String key : b.goodsLikes) {
                String[] k = key.split(":");
                M g = st.goods(Integer.parseInt(k[0]), Integer.parseInt(k[1]));
                if (r.p.i("market_iid") == 0 || st.marketOf(g) == r.p.i("market_iid")) l.add(0, st.goodsOut(g, b));
            }
            return reply("data", r.page(l), "total_amount", l.size());
        });
        st.on("get_shop_like_list", r -> {
            Buyer b = r.buyer();
            List<M> l = new ArrayList<>();
            for (int id : b.shopLikes) {
                M s = st.shop(id);
                if (r.p.i("market_iid") == 0 || s.i("market_iid") == r.p.i("market_iid")) l.add(0, st.shopOut(s, b));
            }
            return reply("data", r.page(l), "total_amount", l.size());
        });
    }
}
