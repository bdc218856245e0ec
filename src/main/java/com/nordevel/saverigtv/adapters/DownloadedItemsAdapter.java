/*
 * Binds a list of absolute file paths to grid cells. Each cell shows a Glide-loaded thumbnail, a
 * video badge for any path not ending in jpg, and a selection overlay when the path is in the
 * selected list. The gallery fragment replaces both lists through the setters and then calls
 * notifyDataSetChanged, so getCount and getView read whatever lists were last assigned.
 */
package com.nordevel.saverigtv.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nordevel.saverigtv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedItemsAdapter extends ArrayAdapter<String> {

    private Context ctx;
    /**
     * Drives getCount and getView in place of the superclass's own list. The setters store the
     * caller's list reference, so later changes to that list show up on the next redraw.
     */
    private List<String> files;
    private List<String> selectedFiles;


    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void setSelectedFiles(List<String> items){
        this.selectedFiles = items;
    }


    public DownloadedItemsAdapter(@NonNull Context context, @NonNull List<String> objects) {
        super(context, R.layout.downloaded_item, objects);
        this.files = objects;
        this.ctx = context;
        selectedFiles = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Cells are recycled, so only a null convertView is inflated; the overlay, badge and image
        // below are set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.downloaded_item, parent, false);
        }

        RelativeLayout selector = convertView.findViewById(R.id.seleter);
        // contains compares with equals, so the overlay appears only when the exact same path
        // string is in the selection.
        if (selectedFiles.contains(files.get(position))) {
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }
        ImageView imgView = convertView.findViewById(R.id.thumbnailOfMedia);
        ImageView ifVideo = convertView.findViewById(R.id.ifVideo);
        if (files.get(position).endsWith("jpg")){
            ifVideo.setVisibility(View.GONE);
        } else {
            // A recycled cell may come from a .jpg, so the badge is shown again.
            ifVideo.setVisibility(View.VISIBLE);
        }

        Glide.with(ctx).load(Uri.fromFile(new File(files.get(position))))
                .into(imgView);
        return convertView;
    }
}
