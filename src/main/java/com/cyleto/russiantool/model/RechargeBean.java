/*
 * Plain holder for a recharge option: an amount string and a description, set only through the
 * two-argument constructor and read by getters.
 */
package com.cyleto.russiantool.model;

public class RechargeBean {

    private String sums;
    private String description;

    public RechargeBean() {
    }

    public String getDescription() {
        return description;
    }

    public String getSums() {
        return sums;
    }

    @Override
    public String toString() {
        return "RechargeBean{" +
                "sums=" + sums +
                ", description='" + description + '\'' +
                '}';
    }

    public RechargeBean(String sums, String description) {
        this.sums = sums;
        this.description = description;
    }
}
