/*
 * Binds each image path of the list to a cropped thumbnail with a check box and toggles that
 * position's selection when the cell is tapped. getView binds the cell and installs its tap
 * handler. The handler reads and writes selectionMap, and it refuses a new selection once
 * selectedCount reaches limit. The activity reads the map through getSelectionMap and empties it
 * with clearSelectionMap.
 */
package com.miveto.speedtopic.ui.activitys.multiphoto;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Cells of the photo wall. A tap selects or unselects the photo, up to limit photos. The
 * selection is kept by position in selectionMap; the list is shared with the activity, which
 * refills it when the folder changes.
 */
public class PhotoWallAdapter extends BaseArrayAdapter<String> {

    /**
     * Upper bound on checked photos. With limit 3 and three photos checked, a fourth tap shows
     * only the toast and changes nothing.
     */
    private int limit;
    private SparseBooleanArray selectionMap = new SparseBooleanArray();

    public PhotoWallAdapter(Context ctx, ArrayList<String> imagePaths, int limit) {
        super(ctx, imagePaths);
        this.limit = limit;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_photo_wall, parent, false);
            holder = new ViewHolder();
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Glide loads the path as a local file. The check box is reset from the map on every bind,
        // so a reused cell never keeps another position's state; an absent position reads as
        // false.
        Glide.with(mCtx).load(new File(getItem(position))).centerCrop().into(holder.imgPhoto);
        holder.cbSelect.setChecked(selectionMap.get(position));

        // The listener is replaced on each bind so it captures this bind's position and holder,
        // not those of the cell's earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !selectionMap.get(position);
                // The limit applies only when adding a selection; unselecting is always allowed.
                if (select && selectedCount() >= limit) {
                    Toast.makeText(mCtx, "最多只能选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unselected photo stays in the map as false.
                selectionMap.put(position, select);
                holder.cbSelect.setChecked(select);
            }
        });

        return convertView;
    }

    /**
     * Counts only the true values. The map's size would also count positions that were selected
     * once and then unselected.
     */
    private int selectedCount() {
        int count = 0;
        for (int i = 0; i < selectionMap.size(); i++) {
            if (selectionMap.valueAt(i)) {
                count++;
            }
        }
        return count;
    }

    public SparseBooleanArray getSelectionMap() {
        return selectionMap;
    }

    public void clearSelectionMap() {
        selectionMap.clear();
    }

    private class ViewHolder {
        ImageView imgPhoto;
        CheckBox cbSelect;
    }
}
