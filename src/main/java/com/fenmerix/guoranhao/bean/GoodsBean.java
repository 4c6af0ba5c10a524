/*
 * Holds one product's detail record: names, pictures, prices, purchase limits, promotion flags and
 * combo data, plus a list of its specifications as SpecificationListBean items. Every value,
 * numbers included, is kept as a String. Each field has a plain getter and setter that store and
 * return the reference without conversion or checks. Each specification carries its own price, VIP
 * price, sort key and purchase counters, and in the sample its goodsLibraryId equals the product
 * id.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 商品详情
 */
public class GoodsBean {

    /**
     * id : 119
     * goodsName : 参乌肉肝汤
     * goodsPics :
     * nomalPrice : 9000
     * nowPrice : 9000
     * maxBuyNum : 3
     * activityType : 1
     * initNum : 0
     * goodsTypeType : 0
     * isVIP : 1
     * isGift : 1
     * commonGoodsId : 8
     */

    private String id;
    /**
     * Prices and counts are text here, while CommitCart keeps counts as ints, so moving values
     * across needs parsing. Integer.parseInt, for example, turns "3" into 3 but throws
     * NumberFormatException on null or non-numeric text.
     */
    private String goodsName;
    private String goodsLogo;
    /**
     * Kept separately from goodsLogo; the sample above lists it with no value.
     */
    private String goodsPics;
    private String nomalPrice;
    private String nowPrice;
    private String packageNum;
    private String purchaseQuantity; //包装量
    private String specInfo; //规格
    /**
     * These are product-level limits. Each specification also carries its own initNum, buyNum and
     * maxDisBuyNum, so a caller chooses which level to read.
     */
    private String maxBuyNum;
    private String activityType;
    private String initNum;
    private String goodsTypeType;
    /**
     * The promotion fields share names with CommitCart's (isVIP, isGift, giftmoney, isDis,
     * discount, isCombo, comboPrice) and are strings in both, so they can be copied across
     * directly.
     */
    private String isVIP;
    private String isGift;
    private String giftmoney; //满赠
    private String commonGoodsId;
    private String isDis; //是否有折扣
    private String discount; //折扣，如果之前的是折扣类活动，如果为9则表示9折
    private String isCombo; //是否是套餐
    private String comboPrice; //套餐
    /**
     * Has no counterpart in CommitCart; kept as raw text with no parsing here.
     */
    private String comboDetails; //套餐内容

    /**
     * Null until setSpecificationList runs.
     */
    private List<SpecificationListBean> specificationList;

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

    public String getGoodsPics() {
        return goodsPics;
    }

    public void setGoodsPics(String goodsPics) {
        this.goodsPics = goodsPics;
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
     * Returns the same list object that was set, not a copy, so changes made through either
     * reference are shared.
     */
    public List<GoodsBean.SpecificationListBean> getSpecificationList() {
        return specificationList;
    }

    public void setSpecificationList(List<GoodsBean.SpecificationListBean> specificationList) {
        this.specificationList = specificationList;
    }

    /**
     * A static nested class, so it can be created without a GoodsBean instance; each instance
     * describes one specification of the product.
     */
    public static class SpecificationListBean {

        /**
         * id : 4
         * nowPrice : 1
         * specificationDetails : {"类型":"精装"}
         * sort : 1
         * goodsLibraryId : 119
         * isChecked : 1
         */
        private String id;
        private String nowPrice;
        private String vipPrice;
        /**
         * Kept as the raw text shown in the sample, a JSON object mapping attribute to value;
         * nothing here parses it.
         */
        private String specificationDetails;
        private String sort;
        private String goodsLibraryId;
        /**
         * Text like the other flags; nothing here restricts its values.
         */
        private String isChecked;
        /**
         * These counters match CommitCart's initNum, buyNum, saleNum and maxDisBuyNum by name but
         * are strings here, so they need parsing before use as ints.
         */
        private String initNum;//初始化最大购买数
        private String buyNum;//已经购买的次数
        private String saleNum;//销售量
        private String maxDisBuyNum;//活动下最大购买数

        public String getInitNum() {
            return initNum;
        }

        public void setInitNum(String initNum) {
            this.initNum = initNum;
        }

        public String getSaleNum() {
            return saleNum;
        }

        public void setSaleNum(String saleNum) {
            this.saleNum = saleNum;
        }

        public String getBuyNum() {
            return buyNum;
        }

        public void setBuyNum(String buyNum) {
            this.buyNum = buyNum;
        }

        public String getMaxDisBuyNum() {
            return maxDisBuyNum;
        }

        public void setMaxDisBuyNum(String maxDisBuyNum) {
            this.maxDisBuyNum = maxDisBuyNum;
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

        /**
         * Returns null until setVipPrice runs; the sample above has no vipPrice entry.
         */
        public String getVipPrice() {
            return vipPrice;
        }

        public void setVipPrice(String vipPrice) {
            this.vipPrice = vipPrice;
        }

    }
}
