/*
 * Models a nested home page response as plain data: the top object holds a list of ad entries and
 * a list of goods sections, each section holds its own list of goods, and each goods entry can
 * carry a specification value. Every class here only stores and returns fields, so the nesting is
 * the whole structure, and reading a deep value means walking it level by level and checking each
 * list for null on the way. All nested classes are static, so any of them can be created on its
 * own without an enclosing instance.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

public class Home1Bean {

    /**
     * Null until set; the getter hands back the very list that was passed in, so adding to or
     * removing from it changes this bean's contents.
     */
    private List<AdInfoListBean> adInfoList;
    /**
     * Each element is one section; its goods sit one level deeper, in goodsInfoVOList.
     */
    private List<MainPageGoodsDetailsBean> mainPageGoodsDetails;

    public List<AdInfoListBean> getAdInfoList() {
        return adInfoList;
    }

    public void setAdInfoList(List<AdInfoListBean> adInfoList) {
        this.adInfoList = adInfoList;
    }

    public List<MainPageGoodsDetailsBean> getMainPageGoodsDetails() {
        return mainPageGoodsDetails;
    }

    public void setMainPageGoodsDetails(List<MainPageGoodsDetailsBean> mainPageGoodsDetails) {
        this.mainPageGoodsDetails = mainPageGoodsDetails;
    }

    /**
     * One ad entry with five string fields; type and params are stored as given, and nothing here
     * interprets them or pairs one with the other.
     */
    public static class AdInfoListBean {

        private String id;
        private String adLogo;
        private String adContent;
        private String type;
        private String params;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAdLogo() {
            return adLogo;
        }

        public void setAdLogo(String adLogo) {
            this.adLogo = adLogo;
        }

        public String getAdContent() {
            return adContent;
        }

        public void setAdContent(String adContent) {
            this.adContent = adContent;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }
    }

    /**
     * One section of goods: code, name and type strings plus the list of goods shown under it.
     */
    public static class MainPageGoodsDetailsBean {

        private String code;
        private String name;
        private String type;
        /**
         * Null until set, so code looping over sections should guard each section's list
         * separately; one section having goods says nothing about another.
         */
        private List<GoodsInfoVOListBean> goodsInfoVOList;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<GoodsInfoVOListBean> getGoodsInfoVOList() {
            return goodsInfoVOList;
        }

        public void setGoodsInfoVOList(List<GoodsInfoVOListBean> goodsInfoVOList) {
            this.goodsInfoVOList = goodsInfoVOList;
        }

        /**
         * One goods entry; every field except specificationList is a String, including prices,
         * counts and flags, so numeric use needs parsing and a missing value must be handled by
         * the caller.
         */
        public static class GoodsInfoVOListBean {

            private String id;
            private String goodsName;
            private String goodsLogo;
            /**
             * The two prices are held side by side with no link between them; for example a
             * nowPrice of "8.5" and a nomalPrice of "10" are stored as given, and any difference
             * shown must be computed by the reader.
             */
            private String nomalPrice;
            private String nowPrice;
            /**
             * Counts such as packageNum, purchaseQuantity, maxBuyNum and initNum are strings, so
             * nothing here enforces that purchaseQuantity stays within maxBuyNum.
             */
            private String packageNum;
            private String purchaseQuantity;
            private String specInfo;
            private String maxBuyNum;
            private String activityType;
            private String initNum;
            private String goodsTypeType;
            /**
             * Flags are strings rather than booleans, so each check must compare against the exact
             * text the data carries, and nothing here ties isGift to giftmoney or isDis to
             * discount.
             */
            private String isVIP;
            private String isGift;
            private String giftmoney;
            private String commonGoodsId;
            private String isDis;
            private String discount;
            /**
             * Likewise isCombo, comboPrice and comboDetails are stored independently; comboDetails
             * is one string, not a parsed structure.
             */
            private String isCombo;
            private String comboPrice;
            private String comboDetails;
            /**
             * Typed as Object rather than as a list of SpecificationListBean, so the getter
             * returns whatever was set, possibly null, and callers must check its runtime type
             * before casting or iterating.
             */
            private Object specificationList;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getGoodsLogo() {
                return goodsLogo;
            }

            public void setGoodsLogo(String goodsLogo) {
                this.goodsLogo = goodsLogo;
            }

            public String getNomalPrice() {
                return nomalPrice;
            }

            public void setNomalPrice(String nomalPrice) {
                this.nomalPrice = nomalPrice;
            }

            public String getNowPrice() {
                return nowPrice;
            }

            public void setNowPrice(String nowPrice) {
                this.nowPrice = nowPrice;
            }

            public String getPackageNum() {
                return packageNum;
            }

            public void setPackageNum(String packageNum) {
                this.packageNum = packageNum;
            }

            public String getPurchaseQuantity() {
                return purchaseQuantity;
            }

            public void setPurchaseQuantity(String purchaseQuantity) {
                this.purchaseQuantity = purchaseQuantity;
            }

            public String getSpecInfo() {
                return specInfo;
            }

            public void setSpecInfo(String specInfo) {
                this.specInfo = specInfo;
            }

            public String getMaxBuyNum() {
                return maxBuyNum;
            }

            public void setMaxBuyNum(String maxBuyNum) {
                this.maxBuyNum = maxBuyNum;
            }

            public String getActivityType() {
                return activityType;
            }

            public void setActivityType(String activityType) {
                this.activityType = activityType;
            }

            public String getInitNum() {
                return initNum;
            }

            public void setInitNum(String initNum) {
                this.initNum = initNum;
            }

            public String getGoodsTypeType() {
                return goodsTypeType;
            }

            public void setGoodsTypeType(String goodsTypeType) {
                this.goodsTypeType = goodsTypeType;
            }

            public String getIsVIP() {
                return isVIP;
            }

            public void setIsVIP(String isVIP) {
                this.isVIP = isVIP;
            }

            public String getIsGift() {
                return isGift;
            }

            public void setIsGift(String isGift) {
                this.isGift = isGift;
            }

            public String getGiftmoney() {
                return giftmoney;
            }

            public void setGiftmoney(String giftmoney) {
                this.giftmoney = giftmoney;
            }

            public String getCommonGoodsId() {
                return commonGoodsId;
            }

            public void setCommonGoodsId(String commonGoodsId) {
                this.commonGoodsId = commonGoodsId;
            }

            public String getIsDis() {
                return isDis;
            }

            public void setIsDis(String isDis) {
                this.isDis = isDis;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public String getIsCombo() {
                return isCombo;
            }

            public void setIsCombo(String isCombo) {
                this.isCombo = isCombo;
            }

            public String getComboPrice() {
                return comboPrice;
            }

            public void setComboPrice(String comboPrice) {
                this.comboPrice = comboPrice;
            }

            public String getComboDetails() {
                return comboDetails;
            }

            public void setComboDetails(String comboDetails) {
                this.comboDetails = comboDetails;
            }

            /**
             * No conversion happens here; the value returned is the same object passed to the
             * setter.
             */
            public Object getSpecificationList() {
                return specificationList;
            }

            public void setSpecificationList(Object specificationList) {
                this.specificationList = specificationList;
            }

            /**
             * One specification option with eight string fields; it is declared here, but no field
             * in this file is typed with it.
             */
            public static class SpecificationListBean {

                private String id;
                private String specificationDetails;
                /**
                 * nowPrice and vipPrice are kept per option, so an option's prices can differ from
                 * the nowPrice on the enclosing goods entry; nothing here reconciles them.
                 */
                private String nowPrice;
                private String vipPrice;
                /**
                 * isChecked is a string flag, and nothing here keeps at most one option in a list
                 * marked as checked.
                 */
                private String isChecked;
                /**
                 * sort is a String here, unlike the int sort in GroupListBean, so comparing "10"
                 * with "2" as text puts "10" first.
                 */
                private String sort;
                private String goodsLibraryId;
                /**
                 * Stock is a string too; a value such as "0" must be parsed before it can be
                 * tested as a number.
                 */
                private String stockNum;

                public String getStockNum() {
                    return stockNum;
                }

                public void setStockNum(String stockNum) {
                    this.stockNum = stockNum;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getNowPrice() {
                    return nowPrice;
                }

                public void setNowPrice(String nowPrice) {
                    this.nowPrice = nowPrice;
                }

                public String getSpecificationDetails() {
                    return specificationDetails;
                }

                public void setSpecificationDetails(String specificationDetails) {
                    this.specificationDetails = specificationDetails;
                }

                public String getSort() {
                    return sort;
                }

                public void setSort(String sort) {
                    this.sort = sort;
                }

                public String getGoodsLibraryId() {
                    return goodsLibraryId;
                }

                public void setGoodsLibraryId(String goodsLibraryId) {
                    this.goodsLibraryId = goodsLibraryId;
                }

                public String getIsChecked() {
                    return isChecked;
                }

                public void setIsChecked(String isChecked) {
                    this.isChecked = isChecked;
                }

                public String getVipPrice() {
                    return vipPrice;
                }

                public void setVipPrice(String vipPrice) {
                    this.vipPrice = vipPrice;
                }
            }
        }
    }
}
