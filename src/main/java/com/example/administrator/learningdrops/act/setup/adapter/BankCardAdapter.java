package com.example.administrator.learningdrops.act.setup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.entity.BankCardEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the user's bank cards. The listener hears how many cards are left after each change.
 */
public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.ViewHolder> {
    private final Context context;
    private final List<BankCardEntity> data = new ArrayList<>();
    private OnBankCardActionListener listener;

    public interface OnBankCardActionListener {
        /** The swipe menu of the row at this position is to be closed. */
        void closeSwipeMenu(int position);

        void onCardCountChanged(int count);
    }

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    public void setOnBankCardActionListener(OnBankCardActionListener listener) {
        this.listener = listener;
    }

    public BankCardEntity getItem(int position) {
        return data.get(position);
    }

    public void setData(List<BankCardEntity> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
        if (listener != null) listener.onCardCountChanged(data.size());
    }

    public void removeItem(int position) {
        data.remove(position);
        if (listener != null) listener.closeSwipeMenu(position);
        notifyItemRemoved(position);
        if (listener != null) listener.onCardCountChanged(data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BankCardEntity card = data.get(position);
        holder.txvBankName.setText(card.getBankName());
        holder.txvCardType.setText(card.getCardType());
        holder.txvCardTail.setText(context.getString(R.string.card_tail, card.getCardTail()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txv_bank_name)
        TextView txvBankName;
        @BindView(R.id.txv_card_type)
        TextView txvCardType;
        @BindView(R.id.txv_card_tail)
        TextView txvCardTail;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
