/*
 * Second-level categories for the right side of the category page, each with a name and its list
 * of GoodsBean items, all filled by the JSON parser.
 */
package com.fenmerix.guoranhao.bean;

import java.util.List;

/**
 * 分类页右侧二级分类及其商品
 */
public class ShoppingRightMenuBean {

    private List<GoodsTypeSecondVOBean> goodsTypeSecondVO;

    public List<GoodsTypeSecondVOBean> getGoodsTypeSecondVO() {
        return goodsTypeSecondVO;
    }

    public static class GoodsTypeSecondVOBean {

        private String name;
        private List<GoodsBean> goodsInfoVOList;

        public String getName() {
            return name;
        }

        public List<GoodsBean> getGoodsInfoVOList() {
            return goodsInfoVOList;
        }
    }
}
