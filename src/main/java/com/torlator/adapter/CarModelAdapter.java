/*
 * Shows car models in a RecyclerView, one text row per model built from the shared bottom-sheet
 * list item layout. A tap hands the model's id, not the row index, to
 * RecycleViewOnClick.OnClickModelListener. The adapter keeps the caller's list itself, so edits to
 * it appear only once the adapter is notified.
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

public class CarModelAdapter extends RecyclerView.Adapter<CarModelAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<CarModel> listCarModel;
    private RecycleViewOnClick recycleViewClick;

    public CarModelAdapter(Context mContext, ArrayList<CarModel> listCarModel, RecycleViewOnClick recycleViewClick) {
        this.mContext = mContext;
        this.listCarModel = listCarModel;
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
        // Each bind installs its own listener capturing this position's model, so a reused row
        // view reports the model it currently shows.
        CarModel carModel = listCarModel.get(position);
        holder.tvBottomSheet.setText(carModel.getCarmodel());
        holder.tvBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleViewClick.OnClickModelListener(carModel.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; with an empty list nothing is drawn.
        return listCarModel.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvBottomSheet;
        public ViewHolder(View itemView) {
            super(itemView);
            tvBottomSheet = itemView.findViewById(R.id.tv_bottom_sheet_list);
        }
    }

}
