package com.talverix.b7buyer.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Part of the stand-in for the b7buyer app server: one JSON object (a record of its data or a reply). */
final class M extends LinkedHashMap<String, Object> {
    static M of(Object... kv) {
        M m = new M();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    M with(String k, Object v) {
        put(k, v);
        return this;
    }

    M copy() {
        M c = new M();
        c.putAll(this);
        return c;
    }

    /** A copy holding only the given keys that this record has. */
    M pick(String... keys) {
        M c = new M();
        for (String k : keys) if (containsKey(k)) c.put(k, get(k));
        return c;
    }

    String s(String k) {
        Object v = get(k);
        return v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    int i(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        try {
            return (int) Double.parseDouble(s(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double dbl(String k) {
        return d(k).doubleValue();
    }

    BigDecimal d(String k) {
        try {
            return new BigDecimal(s(k).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    M m(String k) {
        Object v = get(k);
        return v instanceof M ? (M) v : new M();
    }

    @SuppressWarnings("unchecked")
    List<Object> l(String k) {
        Object v = get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    List<M> ms(String k) {
        Object v = get(k);
        if (!(v instanceof List)) put(k, v = new ArrayList<M>());
        return (List<M>) v;
    }
}
