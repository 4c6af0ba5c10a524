/*
 * Word-collecting activity data: the activity's state, the goods to exchange for, and entries for
 * the group the user started and the one the user joined. The nested beans give the shapes that
 * callers convert the loose Object entries into. GoodsLibraryBean is the only type here that
 * implements Serializable, so it is the only one that can go into an Intent extra as it is.
 */
package com.fenmerix.guoranhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 集字活动信息
 * create、notCreate 以及 CreateBean 的 newExchangeRcd 可能是对象，也可能是 ""，
 * 所以声明为 Object：Gson 把对象读成 Map，把 "" 读成字符串，调用方再转成对应的 Bean。
 */
public class WordActivityInfo {

    private NewActivityBean newActivity;
    private GoodsLibraryBean goodsLibrary;
    /**
     * An empty string here means the user has no such group, so callers must test for a String
     * before converting.
     */
    private Object create; //我发起的
    private Object notCreate; //我参与的

    public NewActivityBean getNewActivity() {
        return newActivity;
    }

    public GoodsLibraryBean getGoodsLibrary() {
        return goodsLibrary;
    }

    public Object getCreate() {
        return create;
    }

    public Object getNotCreate() {
        return notCreate;
    }

    public static class NewActivityBean {

        /**
         * A missing actStatus reads as 0, the same as not started.
         */
        private int actStatus; //0 未开始，1 进行中，2 已结束

        public int getActStatus() {
            return actStatus;
        }
    }

    /**
     * 兑换商品（经 Intent 传递，需可序列化）
     */
    public static class GoodsLibraryBean implements Serializable {

        private String goodsLogo;
        private String goodsName;

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public String getGoodsName() {
            return goodsName;
        }
    }

    public static class CreateBean {

        /**
         * status and exchangeCodeStatus combine: status 1 with exchangeCodeStatus 1 means a code
         * was issued and the exchange request is still to be submitted, while 2 means it has been
         * submitted.
         */
        private int status; //1 已发放兑换码，0 邀请好友中，-1 兑换码已过期
        private int exchangeCodeStatus; //1 待提交兑换申请，2 已提交
        private String cuserId;
        private String groupId;
        private String activityId;
        private String word;
        private String exchangeCode;
        private String endTime;
        /**
         * Members who joined the group, each with a face image string and petName; null if the key
         * is absent.
         */
        private List<GroupNewMemberListBean> groupNewMemberList;
        private Object newExchangeRcd; //兑换记录，没有时为 ""

        public int getStatus() {
            return status;
        }

        public int getExchangeCodeStatus() {
            return exchangeCodeStatus;
        }

        public String getCuserId() {
            return cuserId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getActivityId() {
            return activityId;
        }

        public String getWord() {
            return word;
        }

        public String getExchangeCode() {
            return exchangeCode;
        }

        public String getEndTime() {
            return endTime;
        }

        public List<GroupNewMemberListBean> getGroupNewMemberList() {
            return groupNewMemberList;
        }

        public Object getNewExchangeRcd() {
            return newExchangeRcd;
        }

        /**
         * Shape for a non-empty newExchangeRcd; its status is an int, so a missing value reads as
         * 0.
         */
        public static class NewExchangeRcdBean {

            private String id;
            private int status;
            private String pickUpStatTime;
            private String pickUpEndTime;

            public String getId() {
                return id;
            }

            public int getStatus() {
                return status;
            }

            public String getPickUpStatTime() {
                return pickUpStatTime;
            }

            public String getPickUpEndTime() {
                return pickUpEndTime;
            }
        }

        public static class GroupNewMemberListBean {

            private String faceImgApp;
            private String petName;

            public String getFaceImgApp() {
                return faceImgApp;
            }

            public String getPetName() {
                return petName;
            }
        }
    }
}
