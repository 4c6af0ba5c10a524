/*
 * Wraps one cart line for submission; the constructor's count is stored as goodsNum, which is the
 * name that appears in the serialized form.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 提交的购物车商品，Gson 序列化为 {"goodsId","specificationId","goodsNum"}
 */
public class Commit {

    public String goodsId;
    private String specificationId;
    private int goodsNum;

    public Commit(String goodsId, String specificationId, int count) {
        this.goodsId = goodsId;
        this.specificationId = specificationId;
        this.goodsNum = count;
    }

    public String getSpecificationId() {
        return specificationId;
    }
}
