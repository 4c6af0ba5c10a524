/*
 * Home page middle section: a list of titled icons and a list of entrances. Each entrance pairs an
 * icon that names the jump type with params for that jump. Read-only and filled by
 * deserialization.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 首页中部标题与活动入口
 */
public class Home2Bean {

    private List<CenterTitleListBean> centerTitleList;
    private List<EntranceListBean> entranceList;

    public List<CenterTitleListBean> getCenterTitleList() {
        return centerTitleList;
    }

    public List<EntranceListBean> getEntranceList() {
        return entranceList;
    }

    public static class CenterTitleListBean {

        private String name;
        /**
         * CenterTitleListBean and IconBean both call their icon address url.
         */
        private String url; //图标地址

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class EntranceListBean {

        /**
         * IconBean is nested inside EntranceListBean, so its full name is
         * Home2Bean.EntranceListBean.IconBean.
         */
        private IconBean icon;
        private String params; //商品或分类的 ID，或链接参数

        public IconBean getIcon() {
            return icon;
        }

        public String getParams() {
            return params;
        }

        public static class IconBean {

            private String type; //跳转类型，见 ActiveUtils.jumpType
            private String title;
            private String url; //图标地址

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
