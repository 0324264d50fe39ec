/*
 * Base adapter that owns a typed item list and an inflater, so subclasses only supply getView. No
 * mutator here calls notifyDataSetChanged, so callers must do that for the view to refresh.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<E> extends BaseAdapter {
    private List<E> datas = new ArrayList<E>();
    protected Context context = null;
    protected LayoutInflater inflater;

    public MyBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null item or null list is skipped, not added.
     */
    public void addDatas(E e) {
        if (e != null) {
            datas.add(e);
        }
    }

    public void addDatas(List<E> e) {
        if (e != null) {
            datas.addAll(e);
        }
    }

    public void removeData(E e) {
        if (e != null) {
            datas.remove(e);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public void removeData(int index) {
        datas.remove(index);
    }

    public void clearDatas() {
        datas.clear();
    }

    /**
     * Returns the live backing list, so changes made through it change the adapter directly.
     */
    public List<E> getDatasFromAdapter() {
        return datas;
    }

    public void addDatasIsClear(E e) {
        clearDatas();
        addDatas(e);
    }

    /**
     * With isClear false this only appends. With isClear true and a null list, it still clears.
     */
    public void addDatasIsClear(boolean isClear, List<E> e) {
        if (isClear) {
            clearDatas();
        }
        addDatas(e);
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public E getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
}
