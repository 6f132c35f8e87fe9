/*
 * Stand-in for the smartadapter list-adapter library (com.henley.smartadapter), which no registry
 * here serves: only the members this app calls. Written from the app's calls.
 */
package com.henley.smartadapter.abslistview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ViewHolder;

/**
 * An adapter of list views (ListView, AdapterViewFlipper) with one row layout: convert() binds
 * each item to its row.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final List<T> datas = new ArrayList<>();
    private Context context;

    public CommonAdapter(Collection<T> data) {
        if (data != null) datas.addAll(data);
    }

    protected abstract int getItemLayoutID();

    protected abstract void convert(ViewHolder holder, T data, int position);

    /** The context of the list this adapter draws rows for */
    public Context getContext() {
        return context;
    }

    /** Shows list in place of the items */
    public void refresh(List<T> list) {
        datas.clear();
        if (list != null) datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        context = parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemLayoutID(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, datas.get(position), position);
        return convertView;
    }
}
