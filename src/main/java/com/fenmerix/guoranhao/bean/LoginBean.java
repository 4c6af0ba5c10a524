/*
 * Login response: the session token and key plus the user's profile, read-only and filled by
 * deserialization. Empty strings in the profile act as flags for steps still to do, such as
 * binding a phone or setting passwords.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 登录结果
 */
public class LoginBean {

    private String tokenId;
    private String secretKey;
    private CuserInfoBean cuserInfo;

    public String getTokenId() {
        return tokenId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public CuserInfoBean getCuserInfo() {
        return cuserInfo;
    }

    public static class CuserInfoBean {

        private String id;
        private String mobile; //为空表示微信登录尚未绑定手机
        private String petName;
        private String userGrade;
        private String faceImg;
        /**
         * A "1" string here, while GroupSubmitBean carries isVip as an int.
         */
        private String isVip; //"1" 会员
        private String beforeIsVip;
        /**
         * A missing key leaves null rather than empty, so a not-set check should cover both.
         */
        private String payPassword; //为空表示未设置支付密码
        private String password; //为空表示未设置登录密码

        public String getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPetName() {
            return petName;
        }

        public String getUserGrade() {
            return userGrade;
        }

        public String getFaceImg() {
            return faceImg;
        }

        public String getIsVip() {
            return isVip;
        }

        public String getBeforeIsVip() {
            return beforeIsVip;
        }

        public String getPayPassword() {
            return payPassword;
        }

        public String getPassword() {
            return password;
        }
    }
}
