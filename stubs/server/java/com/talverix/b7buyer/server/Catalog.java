package com.talverix.b7buyer.server;

import static com.talverix.b7buyer.server.Store.Buyer;
import static com.talverix.b7buyer.server.Store.Fail;
import static com.talverix.b7buyer.server.Store.Req;
import static com.talverix.b7buyer.server.Store.contents;
import static com.talverix.b7buyer.server.Store.find;
import static com.talverix.b7buyer.server.Store.money;
import static com.talverix.b7buyer.server.Store.now;
import static com.talverix.b7buyer.server.Store.reply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the b7buyer app server: markets, shops, goods, classes, home content,
 * search words, messages, versions and recipes with their comments.
 */
final class Catalog {
    private Catalog() {
    }

    static void register(Store st) {
        st.on("get_market_list", r -> {
            double lng = r.p.dbl("longitude"), lat = r.p.dbl("latitude");
            List<M> l = new ArrayList<>();
            for (M m : st.markets) {
                double d = Store.km(lng, lat, m.dbl("longitude"), m.dbl("latitude"));
                if (d <= m.dbl("issue_range")) l.add(st.marketOut(m).with("distance", Math.round(d * 100) / 100.0));
            }
            if (l.isEmpty()) throw new Fail("未匹配到附近市场");
            l.sort(Comparator.comparingDouble(m -> m.dbl("distance")));
            return reply("data", l, "update_rate", 30);
        });
        st.on("get_market_info,get_market_detail", r -> st.marketOut(r.market()));
        st.on("get_market_settings", r -> r.market().pick("market_iid", "issue_fee", "order_goods_price", "issue_range")
                .with("time_range", Orders.timeRanges(st)));
        st.on("get_market_notice", r -> inMarket(st.seed.ms("news"), r.market()));
        st.on("get_city_list", r -> st.seed.ms("cities"));
        st.on("get_banner_list", r -> inMarket(st.seed.ms("banners"), r.market()));
        st.on("get_news_list", r -> inMarket(st.seed.ms("news"), r.market()));
        st.on("get_navigation_list", r -> {
            List<M> l = new ArrayList<>();
            for (M n : inMarket(st.seed.ms("navigation"), r.market())) {
                l.add(n.i("type") == 1 ? n.copy().with("value", st.page(n.s("value"))) : n);
            }
            return l;
        });
        st.on("get_ad_layout", r -> {
            List<M> l = new ArrayList<>();
            for (M a : inMarket(st.seed.ms("ad_layouts"), r.market())) {
                List<M> data = new ArrayList<>();
                for (M d : a.ms("data")) data.add(d.copy().with("ad_url", st.page(d.s("ad_url"))));
                l.add(a.copy().with("data", data));
            }
            return l;
        });
        st.on("get_startup_info", r -> r.p.i("market_iid") == 0 ? new ArrayList<M>()
                : inMarket(st.seed.ms("startup"), r.market()));
        st.on("get_new_app_version", r -> {
            M v = st.seed.m("app_version");
            return reply("data", v, "app_version", v.s("app_version"), "apk_file", v.s("apk_file"), "update_code", v.i("update_code"));
        });
        st.on("get_new_api_version", r -> M.of("version", st.seed.s("api_version"),
                "is_need_update", st.seed.s("api_version").equals(r.p.s("version")) ? 0 : 1));

        st.on("get_shop_list,get_hot_shop_list", r -> {
            M m = r.market();
            String name = r.p.s("shop_name").trim();
            List<M> l = new ArrayList<>();
            for (M s : st.shops) {
                if (s.i("market_iid") == m.i("market_iid") && s.s("shop_name").contains(name)) l.add(st.shopOut(s, r.ses.buyer));
            }
            int sort = r.p.s("action").equals("get_hot_shop_list") ? 3 : r.p.i("sort_type");
            String key = sort == 1 ? "score" : sort == 2 ? "like_amount" : sort == 3 ? "month_sale_amount" : null;
            if (key != null) l.sort(Comparator.comparingInt((M s) -> s.i(key)).reversed());
            return r.page(l);
        });
        st.on("get_shop_info", r -> {
            M s = st.shop(r.p.i("shop_iid"));
            if (s == null) throw new Fail("档口不存在");
            List<M> images = new ArrayList<>();
            for (Object u : s.l("images")) images.add(M.of("image_url", u));
            return st.shopOut(s, r.ses.buyer).with("images", images);
        });
        st.on("get_class_list", r -> {
            r.market();
            List<M> l = new ArrayList<>();
            for (M c : st.classes) {
                if (c.i("up_class_sid") != 0) continue;
                List<M> details = new ArrayList<>();
                for (M d : st.classes) {
                    if (d.i("up_class_sid") == c.i("goods_class_sid")) details.add(d.pick("goods_class_sid", "goods_class_name", "image_url"));
                }
                l.add(c.pick("goods_class_sid", "goods_class_name", "image_url", "image_url2").with("details", details));
            }
            return l;
        });
        st.on("get_class_goods_list", r -> {
            String sid = r.p.s("goods_class_sid");
            List<M> l = new ArrayList<>();
            for (M g : marketGoods(st, r.market(), r.ses.buyer)) {
                M c = find(st.classes, "goods_class_sid", g.i("goods_class_sid"));
                if (sid.isEmpty() || g.s("goods_class_sid").equals(sid) || (c != null && c.s("up_class_sid").equals(sid))) l.add(g);
            }
            return r.page(l);
        });
        st.on("get_hot_class_goods_list", r -> {
            List<M> all = marketGoods(st, r.market(), r.ses.buyer), l = new ArrayList<>();
            sort(all, 0);
            for (M c : st.classes) {
                if (c.i("up_class_sid") != 0) continue;
                List<M> in = new ArrayList<>();
                for (M g : all) {
                    M gc = find(st.classes, "goods_class_sid", g.i("goods_class_sid"));
                    if (in.size() < 6 && gc != null && gc.i("up_class_sid") == c.i("goods_class_sid")) in.add(g);
                }
                if (!in.isEmpty()) l.add(c.pick("goods_class_sid", "goods_class_name", "image_url", "image_url2").with("goods", in));
            }
            return l;
        });
        st.on("get_goods_list,get_hot_goods_list", r -> {
            int spu = r.p.i("goods_spu_iid");
            String name = r.p.s("goods_name").trim();
            boolean hot = r.p.s("action").equals("get_hot_goods_list");
            List<M> l = new ArrayList<>();
            for (M g : marketGoods(st, r.market(), r.ses.buyer)) {
                if ((spu == 0 || g.i("goods_spu_iid") == spu) && g.s("goods_name").contains(name)
                        && (!hot || g.i("is_recommend") == 1)) l.add(g);
            }
            sort(l, r.p.i("sort_type"));
            return r.page(l);
        });
        st.on("get_shop_goods_list", r -> {
            int shop = r.p.i("shop_iid");
            String name = r.p.s("goods_name").trim();
            List<M> l = new ArrayList<>();
            for (M g : marketGoods(st, r.market(), r.ses.buyer)) {
                if (g.i("shop_iid") == shop && g.s("goods_name").contains(name)) l.add(g);
            }
            sort(l, r.p.i("sort_type"));
            return r.page(l);
        });
        st.on("get_shop_goods_info", r -> {
            M g = goodsOf(st, r);
            List<M> images = new ArrayList<>(), details = new ArrayList<>(), cookbooks = new ArrayList<>();
            for (int k = 0; k < 3; k++) {
                String u = g.s("image_url").replace(".png", k == 0 ? ".png" : "-" + k + ".png");
                images.add(M.of("image_url", u));
                details.add(M.of("path", u.replace("goods/", "goods/detail-"), "width", 750, "height", 500));
            }
            for (M c : st.cookbooks) {
                if (usesGoods(c, g.i("goods_spu_iid"))) cookbooks.add(cookbookOut(st, c, null, 0).pick("cookbook_iid",
                        "small_image_url", "cookbook_name", "cookbook_desc", "like_amount", "hit_amount"));
            }
            return reply("goods", st.goodsOut(g, r.ses.buyer), "images", images, "details_images", details,
                    "cookbook_list", cookbooks);
        });
        st.on("get_shop_goods_sku_list", r -> {
            M g = goodsOf(st, r);
            List<M> specs = new ArrayList<>();
            for (M k : g.ms("skus")) specs.add(st.skuOut(k, r.ses.buyer));
            return reply("specs", specs, "goods", st.goodsOut(g, r.ses.buyer));
        });
        st.on("get_comment_list", r -> {
            List<M> l = new ArrayList<>();
            for (M c : st.goodsComments) {
                if (c.i("shop_iid") == r.p.i("shop_iid") && c.i("goods_spu_iid") == r.p.i("goods_spu_iid")) l.add(0, c);
            }
            return r.page(l);
        });
        st.on("get_search_key_list", r -> {
            String key = r.p.s("search_key").trim(), field = r.p.i("search_type") == 1 ? "shop_name" : "goods_name";
            int shop = r.p.i("shop_iid"), market = r.market().i("market_iid");
            Set<String> names = new LinkedHashSet<>();
            for (M s : field.equals("shop_name") ? st.shops : st.goods) {
                M owner = st.shop(s.i("shop_iid"));
                if (owner.i("market_iid") == market && (shop == 0 || s.i("shop_iid") == shop)
                        && s.s(field).contains(key)) names.add(s.s(field));
            }
            List<M> l = new ArrayList<>();
            for (String n : names) if (l.size() < 10) l.add(M.of(field, n));
            return l;
        });
        st.on("get_top_search_key_list", r -> contents(st.seed.l("recipe_keys")));
        st.on("get_comment_keyword_list", r -> contents(st.seed.l("comment_keywords")));

        st.on("get_app_message_list", r -> {
            Buyer b = r.ses.buyer;
            Set<Integer> readIds = b == null ? r.ses.readMessages : b.readMessages;
            List<M> l = new ArrayList<>();
            int unread = 0;
            for (M m : b == null ? st.seed.ms("messages") : b.messages) {
                boolean read = readIds.contains(m.i("message_id"));
                if (!read) unread++;
                l.add(m.copy().with("badge_2_value", read ? 0 : 1));
            }
            return reply("data", l, "message_count", unread);
        });
        st.on("reset_message_count", r -> {
            // A visitor's reads are kept on its client, a buyer's with the buyer.
            Buyer b = r.ses.buyer;
            List<M> messages = b == null ? st.seed.ms("messages") : b.messages;
            Set<Integer> read = b == null ? r.ses.readMessages : b.readMessages;
            for (M m : messages) {
                if (r.p.i("message_id") == 0 || m.i("message_id") == r.p.i("message_id")) read.add(m.i("message_id"));
            }
            return reply("message_count", messages.size() - read.size());
        });
        registerRecipes(st);
    }

    static List<M> inMarket(List<M> l, M market) {
        List<M> r = new ArrayList<>();
        for (M m : l) if (m.i("market_iid") == 0 || m.i("market_iid") == market.i("market_iid")) r.add(m);
        return r;
    }

    static List<M> marketGoods(Store st, M market, Buyer b) {
        List<M> l = new ArrayList<>();
        for (M g : st.goods) if (st.marketOf(g) == market.i("market_iid")) l.add(st.goodsOut(g, b));
        return l;
    }

    /** 0 recommended first, 1 price up, 2 price down, 3 score, 4 likes, 5 sales. */
    static void sort(List<M> l, int sort) {
        Comparator<M> price = Comparator.comparing(g -> g.d("price1"));
        String key = sort == 3 ? "score" : sort == 4 ? "like_amount" : sort == 5 ? "month_sale_amount" : "is_recommend";
        l.sort(sort == 1 ? price : sort == 2 ? price.reversed() : Comparator.comparingInt((M g) -> g.i(key)).reversed());
    }

    static M goodsOf(Store st, Req r) {
        M g = st.goods(r.p.i("shop_iid"), r.p.i("goods_spu_iid"));
        if (g == null) throw new Fail("商品不存在");
        return g;
    }

    static boolean usesGoods(M cookbook, int spu) {
        for (M x : cookbook.ms("goods")) if (x.i("goods_spu_iid") == spu) return true;
        return false;
    }

    /** The recipe's ingredients as goods of the market (market 0: of any market). */
    static List<M> recipeGoods(Store st, M c, int market, Buyer b) {
        List<M> l = new ArrayList<>();
        for (M x : c.ms("goods")) {
            for (M g : st.goods) {
                if (g.i("goods_spu_iid") == x.i("goods_spu_iid") && (market == 0 || st.marketOf(g) == market)) {
                    l.add(st.goodsOut(g, b).with("goods_type", x.i("goods_type")).with("goods_weight", x.s("goods_weight")));
                    break;
                }
            }
        }
        return l;
    }

    static M cookbookOut(Store st, M c, Buyer b, int market) {
        int likes = 0;
        for (Buyer x : st.buyers.values()) if (x.cookLikes.contains(c.i("cookbook_iid"))) likes++;
        return c.pick("cookbook_iid", "cookbook_class_iid", "cookbook_name", "cookbook_desc", "image_url", "small_image_url",
                        "score", "hit_amount", "level", "people", "cook_time", "style_tag")
                .with("like_amount", c.i("like_amount") + likes)
                .with("is_buyer_like", b != null && b.cookLikes.contains(c.i("cookbook_iid")) ? 1 : 0)
                .with("goods", recipeGoods(st, c, market, b));
    }

    static M cookbook(Store st, Req r) {
        M c = find(st.cookbooks, "cookbook_iid", r.p.i("cookbook_iid"));
        if (c == null) throw new Fail("菜谱不存在");
        return c;
    }

    static M comment(Store st, int iid) {
        M c = find(st.cookComments, "comment_iid", iid);
        if (c == null) throw new Fail("评论不存在");
        return c;
    }

    private static void registerRecipes(Store st) {
        st.on("get_cookbook_class_list,get_recipe_categories", r -> st.seed.ms("cookbook_classes"));
        st.on("get_cookbook_list,search_recipes,get_cookbook_list_by_style,get_hot_cookbooks,get_hot_cookbook_list", r -> {
            String a = r.p.s("action"), key = (r.p.s("keyword") + r.p.s("search_text")).trim();
            List<M> l = new ArrayList<>();
            for (M c : st.cookbooks) {
                if ((r.p.i("cookbook_class_iid") == 0 || c.i("cookbook_class_iid") == r.p.i("cookbook_class_iid"))
                        && (c.s("cookbook_name") + c.s("cookbook_desc")).contains(key)
                        && (!a.equals("get_cookbook_list_by_style") || c.i("style_tag") == r.p.i("style_tag"))) {
                    l.add(cookbookOut(st, c, r.ses.buyer, r.p.i("market_iid")));
                }
            }
            if (a.contains("hot")) l.sort(Comparator.comparingInt((M c) -> c.i("hit_amount")).reversed());
            return r.page(l);
        });
        st.on("get_cookbook_price", r -> {
            List<M> l = new ArrayList<>();
            for (M c : st.cookbooks) {
                M out = cookbookOut(st, c, r.ses.buyer, r.market().i("market_iid"));
                BigDecimal total = BigDecimal.ZERO;
                for (M g : out.ms("goods")) if (g.i("goods_type") == 0) total = total.add(g.d("price1"));
                if (total.compareTo(r.p.d("order_goods_price")) <= 0) l.add(out.with("cookbook_price", money(total)));
            }
            return l;
        });
        st.on("get_recipe_home,get_recipe_settings", r -> {
            List<M> hot = new ArrayList<>(st.cookbooks);
            hot.sort(Comparator.comparingInt((M c) -> c.i("hit_amount")).reversed());
            List<M> top = new ArrayList<>();
            for (M c : hot.subList(0, Math.min(4, hot.size()))) top.add(cookbookOut(st, c, r.ses.buyer, 0));
            return M.of("cookbook_classes", st.seed.ms("cookbook_classes"), "cookbooks", top,
                    "top_search_keys", contents(st.seed.l("recipe_keys")));
        });
        st.on("get_recipe_notice", r -> contents(st.seed.l("recipe_notices")));
        st.on("get_cookbook_info", r -> {
            M c = cookbook(st, r);
            c.put("hit_amount", c.i("hit_amount") + 1);
            M out = cookbookOut(st, c, r.ses.buyer, r.p.i("market_iid"));
            List<M> main = new ArrayList<>();
            for (M g : out.ms("goods")) if (g.i("goods_type") == 0) main.add(g);
            return out.with("tips", c.s("tips")).with("details", c.ms("details")).with("default_goods", main);
        });
        st.on("get_relation_cookbook_list", r -> {
            List<M> l = new ArrayList<>();
            for (M c : st.cookbooks) {
                if (usesGoods(c, r.p.i("goods_spu_iid"))) l.add(cookbookOut(st, c, r.ses.buyer, r.p.i("market_iid")));
            }
            return r.page(l);
        });
        st.on("add_cookbook_like,remove_cookbook_like", r -> {
            int id = cookbook(st, r).i("cookbook_iid");
            if (r.p.s("action").startsWith("add")) r.buyer().cookLikes.add(id);
            else r.buyer().cookLikes.remove(id);
            return null;
        });
        st.on("get_cookbook_like_list", r -> {
            List<M> l = new ArrayList<>();
            for (int id : r.buyer().cookLikes) {
                l.add(0, cookbookOut(st, find(st.cookbooks, "cookbook_iid", id), r.ses.buyer, r.p.i("market_iid")));
            }
            return reply("data", r.page(l), "total_amount", l.size());
        });
        st.on("add_cookbook_browser", r -> {
            M c = cookbook(st, r);
            c.put("hit_amount", c.i("hit_amount") + 1);
            if (r.ses.buyer != null) r.ses.buyer.browsed.add(M.of("cookbook_iid", c.i("cookbook_iid"), "last_update_time", now()));
            return null;
        });
        st.on("remove_cookbook_browser", r -> {
            r.buyer().browsed.removeIf(x -> x.i("cookbook_iid") == r.p.i("cookbook_iid"));
            return null;
        });
        st.on("get_cookbook_comment_list", r -> {
            List<M> l = new ArrayList<>();
            for (M c : st.cookComments) {
                if (c.i("cookbook_iid") == r.p.i("cookbook_iid") && c.i("up_comment_iid") == 0) l.add(0, st.commentWithReplies(c));
            }
            return r.page(l);
        });
        st.on("get_cookbook_comment_info", r -> st.commentWithReplies(comment(st, r.p.i("comment_iid"))));
        st.on("add_cookbook_comment,reply_comment", r -> {
            Buyer b = r.buyer();
            int up = r.p.i("up_comment_iid");
            M c = up > 0 ? find(st.cookbooks, "cookbook_iid", comment(st, up).i("cookbook_iid")) : cookbook(st, r);
            List<Object> images = new ArrayList<>();
            for (Object o : r.p.l("images")) images.add(o instanceof M ? ((M) o).s("url") : String.valueOf(o));
            if (r.p.s("content").trim().isEmpty() && images.isEmpty()) throw new Fail("评论内容不能为空");
            int iid = st.next();
            st.cookComments.add(M.of("comment_iid", iid, "cookbook_iid", c.i("cookbook_iid"), "buyer_iid", b.iid,
                    "up_comment_iid", up, "score", r.p.i("score"), "keyword", r.p.s("keyword"), "content", r.p.s("content"),
                    "images", images, "last_update_time", now()));
            return M.of("comment_iid", iid);
        });
        st.on("delete_cookbook_comment", r -> {
            M c = comment(st, r.p.i("comment_iid"));
            if (c.i("buyer_iid") != r.buyer().iid) throw new Fail("只能删除自己的评论");
            st.cookComments.removeIf(x -> x == c || x.i("up_comment_iid") == c.i("comment_iid"));
            return null;
        });
    }
}
