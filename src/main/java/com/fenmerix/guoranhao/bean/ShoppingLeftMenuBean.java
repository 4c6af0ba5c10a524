/*
 * One first-level category of the category page, with its code, name and an optional advert.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 分类页左侧一级分类
 */
public class ShoppingLeftMenuBean {

    private String typeCode;
    private String typeName;
    /**
     * Declared Object because the server sends either an advert object or an empty string; callers
     * test the type and convert it to AdInfoVoBean themselves.
     */
    private Object adInfoVo; //分类广告对象，没有时为 ""

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public Object getAdInfoVo() {
        return adInfoVo;
    }

    /**
     * 分类广告
     */
    public static class AdInfoVoBean {

        private String adLogo;
        private String type; //跳转类型，见 ActiveUtils.jumpType
        private String params;
        private String adContent;

        public String getAdLogo() {
            return adLogo;
        }

        public String getType() {
            return type;
        }

        public String getParams() {
            return params;
        }

        public String getAdContent() {
            return adContent;
        }
    }
}
