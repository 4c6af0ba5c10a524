/*
 * WeChat login profile built once through the constructor; it has no getters, so only the
 * serializer reads its fields, keyed by field name.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 微信登录时发给后台的用户基本信息（Gson 序列化）
 */
public class WXLoginBean {

    private String nickName;
    private String avatarUrl;
    private String gender; //"1" 男，"2" 女

    public WXLoginBean(String nickName, String avatarUrl, String gender) {
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.gender = gender;
    }
}
