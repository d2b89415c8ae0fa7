/*
 * Pairs a numeric id with a brand name, both set once by the constructor and read through getters.
 */
package com.torlator.adapter;

public class CarBrand {
    private int id;
    private String carbrand;

    public CarBrand(int id, String carbrand) {
        this.id = id;
        this.carbrand = carbrand;
    }

    public int getId() {
        return id;
    }

    public String getCarbrand() {
        return carbrand;
    }
}
