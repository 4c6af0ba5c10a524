/*
 * Carries one cart line: product identity, pricing flags and prices, quantity limits and stock,
 * the chosen quantity, and the selection and validity markers. Every field is public and also has
 * a getter and setter, so code may use either route and both see the same value. Prices and
 * promotion flags are strings, while counts and the two markers are ints; nothing in the class
 * converts or checks them. Each constructor fills a different subset of fields, and the rest keep
 * Java defaults until set.
 */
package com.fenmerix.guoranhao.bean;

public class CommitCart  {

    /**
     * Set only by the longer constructor or its setter; the shorter constructor leaves it null.
     */
    public String goodsTypeType;
    public String goodsId;
    public String goodsName;
    public String goodsLogo;
    /**
     * Identifies the cart line, and is kept separately from goodsId and specificationId; it is the
     * first argument of both filling constructors.
     */
    public String only_id;
    /**
     * These promotion flags are text, so a test for 1 has to compare against the string "1", not
     * the int.
     */
    public String isCombo;//套餐标识，如果为1则为套餐类活动
    public String isDis;//是否折扣，如果为1则表示支持折扣
    public String isGift;//是否满赠，如果为1则表示支持满赠
    public String isVIP;//是否VIP，如果为1则表示支持VIP价
    public String comboPrice;//套餐价，如果套餐类商品此处不为空
    public String discount;//折扣，如果之前的是折扣类活动，如果为9则表示9折
    public String giftmoney;//满赠的满多少钱赠送商品
    public String vipPrice;//VIP价，如果之前的是VIP价商品，则显示价格到这里
    public String nowPrice;//一般情况下的现今价格
    public String specificationId;
    public String specificationDetails;
    public String nomalPrice;//一般情况下的原价

    /**
     * Of these five counts, only initNum is set by a constructor, and only by the longer one;
     * buyNum, saleNum, maxDisBuyNum and stockNum stay 0 until their setters or fields are written.
     */
    public int initNum;//初始化最大购买数
    public int buyNum;//已经购买的次数
    public int saleNum;//销售量
    public int maxDisBuyNum;//活动下最大购买数
    public int stockNum;//商品库存数

    /**
     * Both are filled only by the longer constructor. A line built with the shorter one has
     * purchaseQuantity 0, which the note above reads as no limit.
     */
    public int purchaseQuantity;//1单位限购数量，默认0为无限制
    public int maxBuyNum;//当前规格下最大购买数量

    public int count;//数量

    /**
     * Unlike the string flags above, these two markers are ints compared with 1.
     */
    public int isChoosed;//是否选中，1为选中状态

    public int isInvalid;//是否无效商品,1为无效商品，否则有效

    /**
     * Leaves every string null and every int 0, for code that fills the fields afterwards.
     */
    public CommitCart() {

    }

    /**
     * Fills identity, pricing, specification, count and the two markers; nomalPrice,
     * goodsTypeType, initNum, purchaseQuantity and maxBuyNum stay at their defaults.
     */
    public CommitCart(String only_id, String goodsId, String goodsName, String goodsLogo,
                      String isCombo, String isDis, String isGift, String isVIP, String comboPrice,
                      String discount, String giftmoney, String vipPrice, String nowPrice, String specificationId, String specificationDetails,
                      int count, int isChoosed, int isInvalid) {
        this.only_id = only_id;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsLogo = goodsLogo;
        this.isCombo = isCombo;
        this.isDis = isDis;
        this.isGift = isGift;
        this.isVIP = isVIP;
        this.comboPrice = comboPrice;
        this.discount = discount;
        this.giftmoney = giftmoney;
        this.vipPrice = vipPrice;
        this.nowPrice = nowPrice;
        this.specificationId = specificationId;
        this.specificationDetails = specificationDetails;
        this.count = count;
        this.isChoosed = isChoosed;
        this.isInvalid = isInvalid;
    }
    /**
     * Takes the same arguments as the shorter constructor plus nomalPrice, goodsTypeType, initNum,
     * purchaseQuantity and maxBuyNum, placed between specificationDetails and count. Arguments are
     * assigned in order without checks, so swapping two ints of the same type still compiles.
     */
    public CommitCart(String only_id, String goodsId, String goodsName, String goodsLogo,
                      String isCombo, String isDis, String isGift, String isVIP, String comboPrice,
                      String discount, String giftmoney, String vipPrice, String nowPrice, String specificationId, String specificationDetails, String nomalPrice, String goodsTypeType,int initNum,int purchaseQuantity,int maxBuyNum,
                      int count, int isChoosed, int isInvalid) {
        this.only_id = only_id;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsLogo = goodsLogo;
        this.isCombo = isCombo;
        this.isDis = isDis;
        this.isGift = isGift;
        this.isVIP = isVIP;
        this.comboPrice = comboPrice;
        this.discount = discount;
        this.giftmoney = giftmoney;
        this.vipPrice = vipPrice;
        this.nowPrice = nowPrice;
        this.specificationId = specificationId;
        this.specificationDetails = specificationDetails;
        this.nomalPrice = nomalPrice;
        this.goodsTypeType = goodsTypeType;
        this.initNum = initNum;
        this.purchaseQuantity = purchaseQuantity;
        this.maxBuyNum = maxBuyNum;
        this.count = count;
        this.isChoosed = isChoosed;
        this.isInvalid = isInvalid;
    }

    /**
     * Stock, sales, bought and activity-limit counts are reachable only through these accessors or
     * the public fields, since no constructor takes them.
     */
    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getMaxDisBuyNum() {
        return maxDisBuyNum;
    }

    public void setMaxDisBuyNum(int maxDisBuyNum) {
        this.maxDisBuyNum = maxDisBuyNum;
    }

    public String getNomalPrice() {
        return nomalPrice;
    }

    public void setNomalPrice(String nomalPrice) {
        this.nomalPrice = nomalPrice;
    }

    public String getGoodsTypeType() {
        return goodsTypeType;
    }

    public void setGoodsTypeType(String goodsTypeType) {
        this.goodsTypeType = goodsTypeType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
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

    public String getOnly_id() {
        return only_id;
    }

    public void setOnly_id(String only_id) {
        this.only_id = only_id;
    }

    public String getIsCombo() {
        return isCombo;
    }

    public void setIsCombo(String isCombo) {
        this.isCombo = isCombo;
    }

    public String getIsDis() {
        return isDis;
    }

    public void setIsDis(String isDis) {
        this.isDis = isDis;
    }

    public String getIsGift() {
        return isGift;
    }

    public void setIsGift(String isGift) {
        this.isGift = isGift;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(String comboPrice) {
        this.comboPrice = comboPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getGiftmoney() {
        return giftmoney;
    }

    public void setGiftmoney(String giftmoney) {
        this.giftmoney = giftmoney;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getSpecificationId() {
        return specificationId;
    }

    public void setSpecificationId(String specificationId) {
        this.specificationId = specificationId;
    }

    public String getSpecificationDetails() {
        return specificationDetails;
    }

    public void setSpecificationDetails(String specificationDetails) {
        this.specificationDetails = specificationDetails;
    }

    public int getInitNum() {
        return initNum;
    }

    public void setInitNum(int initNum) {
        this.initNum = initNum;
    }

    public int getPurchaseQuantity() {
        return purchaseQuantity;
    }

    public void setPurchaseQuantity(int purchaseQuantity) {
        this.purchaseQuantity = purchaseQuantity;
    }

    public int getMaxBuyNum() {
        return maxBuyNum;
    }

    public void setMaxBuyNum(int maxBuyNum) {
        this.maxBuyNum = maxBuyNum;
    }

    /**
     * The quantity in the cart.
     */
    public int getCount() {
        return count;
    }

    /**
     * Stores any int, including 0 or negatives, with no bound against maxBuyNum, purchaseQuantity
     * or stockNum.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getIsChoosed() {
        return isChoosed;
    }

    /**
     * Stores the value as given; only 1 is documented as chosen.
     */
    public void setIsChoosed(int isChoosed) {
        this.isChoosed = isChoosed;
    }

    public int getIsInvalid() {
        return isInvalid;
    }

    /**
     * Follows the same pattern: 1 marks the line invalid, and the field's note treats every other
     * value as valid.
     */
    public void setIsInvalid(int isInvalid) {
        this.isInvalid = isInvalid;
    }

}
