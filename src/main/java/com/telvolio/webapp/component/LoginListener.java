package com.telvolio.webapp.component;

/**
 * 第三方登录成功后的回调
 */
public interface LoginListener {

    /**
     * @param userInfo 用户信息 JSON，交给页面回调
     */
    void onLoginSuccess(String nickname, String avatar, String userInfo, String forword, String callback);
}
