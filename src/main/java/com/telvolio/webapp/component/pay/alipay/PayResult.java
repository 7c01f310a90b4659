/*
 * Takes the resultStatus value out of an Alipay result string: "resultStatus={42};memo={}" yields
 * "42". The lazy match stops at the first closing brace, and without a match the status stays
 * null.
 */
package com.telvolio.webapp.component.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝结果：resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        Matcher matcher = Pattern.compile("resultStatus=\\{(.*?)\\}").matcher(rawResult);
        if (matcher.find()) {
            resultStatus = matcher.group(1);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
