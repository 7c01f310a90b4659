package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 第三方广告：点击上报地址
 */
public class Threeparty {

    /**
     * Null until assigned, because no list is created here.
     */
    public List<String> clickUrls;
}
