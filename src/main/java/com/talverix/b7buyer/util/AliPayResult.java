/*
 * Parses the result string returned by the Alipay SDK into its status and result parts once, at
 * construction. The getters then return the stored values, which stay null when the string is null
 * or has no known key.
 */
package com.talverix.b7buyer.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果: PayTask.pay 的返回串, 形如 resultStatus={9000};memo={...};result={...}.
 * 9000 为支付成功, 8000 为处理中, 其余为失败.
 */
public class AliPayResult {
    /**
     * A key counts only at the start of the string or right after a semicolon, followed by "={".
     */
    private static final Pattern KEY = Pattern.compile("(?:^|;)(resultStatus|memo|result)=\\{");
    private final String rawResult;
    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        this.rawResult = rawResult;
        parseResult();
    }

    /**
     * 取出各项花括号内的值: 每项到下一项前的 "}" 为止, 末项到最后一个 "}" 为止.
     */
    public void parseResult() {
        if (rawResult == null) {
            return;
        }
        Matcher m = KEY.matcher(rawResult);
        String key = null;
        int from = 0;
        while (m.find()) {
            if (key != null) {
                // The value ends one character before the next key's semicolon, which drops the
                // closing brace. For example, "resultStatus={9000};memo={}" gives resultStatus
                // "9000".
                put(key, rawResult.substring(from, m.start() - 1));
            }
            key = m.group(1);
            from = m.end();
        }
        if (key != null) {
            // Math.max turns a last value with no closing brace after it into an empty string
            // instead of letting substring fail.
            put(key, rawResult.substring(from, Math.max(from, rawResult.lastIndexOf('}'))));
        }
    }

    private void put(String key, String value) {
        // The memo value is matched but dropped, and unknown keys are never matched at all.
        if ("resultStatus".equals(key)) {
            resultStatus = value;
        } else if ("result".equals(key)) {
            result = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
