/*
 * Checks the brand and model list adapters. A bound row shows the item's name as a TextView.
 * Tapping a row calls the matching RecycleViewOnClick method with the item's id rather than its
 * position.
 */
package com.torlator.adapter;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CarListTest {

    @Test
    public void rowsShowNamesAndATapHandsOnTheId() {
        List<String> taps = new ArrayList<>();
        // Records each callback as text so the order and the ids can be checked at the end.
        RecycleViewOnClick click = new RecycleViewOnClick() {
            @Override
            public void OnClickBrandListener(int id) {
                taps.add("brand " + id);
            }

            @Override
            public void OnClickModelListener(int id) {
                taps.add("model " + id);
            }
        };
        // A RecyclerView with a layout manager serves as the parent passed to onCreateViewHolder.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));

        CarBrandAdapter brands = new CarBrandAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new CarBrand(3, "Mazda"), new CarBrand(7, "Toyota"))), click);
        assertEquals(2, brands.getItemCount());
        CarBrandAdapter.ViewHolder brandRow = brands.onCreateViewHolder(list, 0);
        // Binds position 1, whose id 7 differs from its position, so the final check proves the id
        // is what gets passed on.
        brands.onBindViewHolder(brandRow, 1);
        assertEquals("Toyota", ((TextView) brandRow.itemView).getText().toString());
        brandRow.itemView.performClick();

        CarModelAdapter models = new CarModelAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new CarModel(11, "CX-5"))), click);
        CarModelAdapter.ViewHolder modelRow = models.onCreateViewHolder(list, 0);
        // Id 11 at position 0 makes the same distinction for models.
        models.onBindViewHolder(modelRow, 0);
        assertEquals("CX-5", ((TextView) modelRow.itemView).getText().toString());
        modelRow.itemView.performClick();

        assertEquals(Arrays.asList("brand 7", "model 11"), taps);
    }
}
