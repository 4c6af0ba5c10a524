/*
 * Wraps a single GoodsBean reference; the getter returns null until the setter has been called.
 */
package com.fenmerix.guoranhao.bean;

public class GoodsDetailsBean {
    private GoodsBean goodsInfo;

    public GoodsBean getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GoodsBean goodsInfo) {
        this.goodsInfo = goodsInfo;
    }
}
