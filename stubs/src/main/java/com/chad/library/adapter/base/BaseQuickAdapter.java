// Stand-in for BRVAH 2.x BaseQuickAdapter: inflates one item layout and binds each item through convert.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;

    public BaseQuickAdapter(int layoutResId) { this(layoutResId, null); }
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    @SuppressWarnings("unchecked")
    @Override public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // This always builds a plain BaseViewHolder, so a subclass K fails on use, whereas BRVAH
        // creates K reflectively.
        K holder = (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getLayoutPosition();
            if (onItemClickListener != null && pos >= 0) onItemClickListener.onItemClick(this, v, pos);
        });
        return holder;
    }

    @Override public void onBindViewHolder(K holder, int position) { convert(holder, data.get(position)); }
    @Override public int getItemCount() { return data.size(); }

    // Binds this adapter to rv as its adapter.
    public void bindToRecyclerView(RecyclerView rv) {
        if (rv != null && rv.getAdapter() != this) rv.setAdapter(this);
    }

    // Replaces the data and redraws.
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    // Appends the data.
    public void addData(Collection<T> newData) {
        data.addAll(newData);
        notifyItemRangeInserted(data.size() - newData.size(), newData.size());
    }

    // The current data.
    public List<T> getData() { return data; }

    public T getItem(int position) { return position >= 0 && position < data.size() ? data.get(position) : null; }
    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
