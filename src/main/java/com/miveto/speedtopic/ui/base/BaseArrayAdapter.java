/*
 * Base list adapter backed by an ArrayList. Subclasses supply getView, while this class answers
 * count, item and id lookups. Each list-changing method ends with notifyDataSetChanged so attached
 * views refresh.
 */
package com.miveto.speedtopic.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class BaseArrayAdapter<T> extends BaseAdapter {

    protected final String TAG = getClass().getSimpleName();

    protected Context mCtx;
    protected LayoutInflater mInflater;

    protected ArrayList<T> mObjects;
    protected Object mLock = new Object();

    /**
     * Overload resolution picks this constructor for an ArrayList argument, and that list is kept
     * by reference, so later changes the caller makes show up here. A null becomes an empty list.
     */
    public BaseArrayAdapter(Context ctx, ArrayList<T> list) {
        mCtx = ctx;
        mObjects = list == null ? new ArrayList<T>() : list;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseArrayAdapter(Context ctx, Collection<T> items) {
        mCtx = ctx;
        mObjects = new ArrayList<T>();
        if (items != null) mObjects.addAll(items);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Any other List type is copied into a fresh ArrayList, and a null leaves the adapter empty.
     */
    public BaseArrayAdapter(Context ctx, List<T> items) {
        mCtx = ctx;
        mObjects = new ArrayList<T>();
        if (items != null) mObjects.addAll(items);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BaseArrayAdapter(Context ctx, T... items) {
        mCtx = ctx;
        mObjects = new ArrayList<T>();
        mObjects.addAll(Arrays.asList(items));
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id shifts when items are added or removed before
        // it.
        return position;
    }

    public void add(T item) {
        mObjects.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, T item) {
        mObjects.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        mObjects.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Only the first element equal to item is removed. An absent item changes nothing and sends no
     * change notice.
     */
    public void remove(T item) {
        if (mObjects.contains(item)) {
            int index = mObjects.indexOf(item);
            remove(index);
        }
    }

    /**
     * The given list becomes the backing list itself rather than a copy; null gives an empty list.
     */
    public void replace(ArrayList<T> newObjects) {
        mObjects = newObjects == null ? new ArrayList<T>() : newObjects;
        notifyDataSetChanged();
    }

    public void addAll(T... items) {
        for (T item : items) mObjects.add(item);
        notifyDataSetChanged();
    }

    public void addAll(int index, Collection<? extends T> collection) {
        mObjects.addAll(index, collection);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list. Edits made through it do not call notifyDataSetChanged, so
     * the caller must do that.
     */
    public final ArrayList<T> getAll() {
        return mObjects;
    }
}
