/*
 * Shows car brands in a RecyclerView, one text row per brand using the bottom-sheet list item
 * layout. Tapping a row reports that brand's id, not its position, through
 * RecycleViewOnClick.OnClickBrandListener. The list is kept by reference, so changes made to it
 * appear only after the caller notifies the adapter.
 */
package com.torlator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalretra.gttirepressure.R;

import java.util.ArrayList;

public class CarBrandAdapter extends RecyclerView.Adapter<CarBrandAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<CarBrand> listCarBrand;
    private RecycleViewOnClick recycleViewClick;

    public CarBrandAdapter(Context mContext, ArrayList<CarBrand> listCarBrand, RecycleViewOnClick recycleViewClick) {
        this.mContext = mContext;
        this.listCarBrand = listCarBrand;
        this.recycleViewClick = recycleViewClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.item_bottom_sheet_list,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new click listener is set on every bind and replaces the one left from the view's
        // previous item, so recycled rows never report a stale id.
        CarBrand carBrand = listCarBrand.get(position);
        holder.tvBottomSheet.setText(carBrand.getCarbrand());
        holder.tvBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleViewClick.OnClickBrandListener(carBrand.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return listCarBrand.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBottomSheet;
        public ViewHolder(View itemView) {
            super(itemView);
            tvBottomSheet = itemView.findViewById(R.id.tv_bottom_sheet_list);
        }
    }

}
