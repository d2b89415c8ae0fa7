/*
 * Receives the id of a tapped brand or model row from the adapters.
 */
package com.torlator.adapter;

public interface RecycleViewOnClick {
    public void OnClickBrandListener(int id);
    public void OnClickModelListener(int id);
}
