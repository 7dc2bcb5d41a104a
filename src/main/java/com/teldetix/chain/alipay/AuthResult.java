/*
 * Reads an authorization result map: resultStatus is copied as is, and the "result" text is split
 * on "&" and each pair at its first "=", keeping only result_code and auth_code. A null map or a
 * missing "result" leaves the unread fields null, and a pair with no "=" is skipped.
 */
package com.teldetix.chain.alipay;

import java.util.Map;

/**
 * Result of an Alipay authorization: resultStatus from the raw map, and result_code and auth_code
 * from its "result" text, which reads like key="value"&key="value".
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                // With removeBrackets, leading quotes or braces and trailing ones are cut, e.g. a
                // quoted 200 becomes 200, while quotes inside the value stay.
                value = value.replaceAll("^[\"{]+|[\"}]+$", "");
            }
            // Other keys are ignored; when a key repeats, the later value wins.
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
