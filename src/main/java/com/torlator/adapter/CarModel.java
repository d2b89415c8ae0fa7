/*
 * Pairs a numeric id with a model name, both set once by the constructor and read through getters.
 */
package com.torlator.adapter;

public class CarModel {
    private int id;
    private String carmodel;

    public CarModel(int id, String carmodel) {
        this.id = id;
        this.carmodel = carmodel;
    }

    public int getId() {
        return id;
    }

    public String getCarmodel() {
        return carmodel;
    }
}
