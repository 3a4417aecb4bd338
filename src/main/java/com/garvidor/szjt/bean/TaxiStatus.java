/*
 * Records taxi availability for ordinary and barrier-free cars, each as an int where STATUS_NO (0)
 * means none and STATUS_OK (1) means some. The setters accept any int.
 */
package com.garvidor.szjt.bean;

import java.io.Serializable;

/***
 * 出租车情况
 */
public class TaxiStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_NO = 0;
    public static final int STATUS_OK = 1;

    private int common;// 普通车有无（0：无 1：有）
    private int special;// 无障碍车有无（0：无 1：有）

    public int getCommon() {
        return common;
    }

    public void setCommon(int common) {
        this.common = common;
    }

    public int getSpecial() {
        return special;
    }

    public void setSpecial(int special) {
        this.special = special;
    }
}
