package com.example.administrator.learningdrops.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.entity.CheckEntity;

import java.util.List;

/**
 * The check items of an activity: name and selling price a row. A click selects the row and tells
 * the listener.
 */
public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder> {

    public interface OnCheckItemListener {
        void onCheckResult(CheckEntity checkEntity, int position);
    }

    private final List<CheckEntity> checkList;
    private final OnCheckItemListener listener;
    private int selected = -1;

    public CheckAdapter(List<CheckEntity> checkList, OnCheckItemListener listener) {
        this.checkList = checkList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_check, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CheckEntity checkEntity = checkList.get(position);
        holder.txvName.setText(checkEntity.getName());
        holder.txvPrice.setText(holder.itemView.getContext().getString(R.string.money_icon_num, String.valueOf(checkEntity.getSellingPrice())));
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                selected = position;
                notifyDataSetChanged();
                if (listener != null) listener.onCheckResult(checkList.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return checkList == null ? 0 : checkList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txvName;
        final TextView txvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            txvName = itemView.findViewById(R.id.txv_check_name);
            txvPrice = itemView.findViewById(R.id.txv_check_price);
        }
    }
}
