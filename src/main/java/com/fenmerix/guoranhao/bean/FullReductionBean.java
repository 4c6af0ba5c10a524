/*
 * One threshold-discount tier held as two text amounts, filled by deserialization with no setters.
 */
package com.fenmerix.guoranhao.bean;

/**
 * 满减档位：满 minCost 减 freeMoney
 */
public class FullReductionBean {

    private String minCost;
    private String freeMoney;

    public String getMinCost() {
        return minCost;
    }

    public String getFreeMoney() {
        return freeMoney;
    }
}
