/*
 * Shows the files in the IGTV Saver folder on external storage as a grid, newest first, and lets
 * the user open one file or select several for deletion. Scans run in a background task; when it
 * finishes, it builds a fresh adapter and stores the path list in items, which the click handlers
 * index by grid position. A long press enters selection mode and shows the options menu. Taps then
 * toggle paths in Selected_items, and the menu either deletes them after confirmation or leaves
 * the mode. Tab visibility and the permission result both trigger a rescan.
 */
package com.nordevel.saverigtv.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.nordevel.saverigtv.R;
import com.nordevel.saverigtv.adapters.DownloadedItemsAdapter;
import com.nordevel.saverigtv.detailed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class downloaded extends Fragment {

    /**
     * Paths in grid order, set only when a scan finishes; positions from the grid index into this
     * list.
     */
    private List<String> items;
    /**
     * Paths the user has picked, shared by reference with the adapter so the overlay follows each
     * toggle.
     */
    private List<String> Selected_items;
    private DownloadedItemsAdapter adapter;
    /**
     * True while in selection mode, which turns a tap from opening a file into toggling it.
     */
    private boolean isSelected = false;
    private AlertDialog dialog;

    public downloaded() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void DeleteItem(){
        // Each path is checked and deleted on its own; a failed delete only skips the log line.
        for (int i =0;i<Selected_items.size();i++){

            if(new File(Selected_items.get(i)).exists()){
                if(new File(Selected_items.get(i)).delete()){
                    Log.i("Info","deleted");
                }
            }

        }
        // The selection is cleared before rescanning because the adapter built after the scan is
        // handed Selected_items.
        isSelected = false;
        Selected_items = new ArrayList<>();
        setHasOptionsMenu(false);
        getItems();
        Toast.makeText(getActivity(),"Files Deleted Successfuly !",Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete action asks for confirmation; only YES runs DeleteItem, and NO just closes
        // the dialog.
        if (item.getItemId() == R.id.delete) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Confirm Delete ?");
            dialog.setMessage("Are you sure to delete selected items ?");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteItem();
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else if (item.getItemId() == R.id.close) {
            isSelected = false;
            Selected_items = new ArrayList<>();
            setHasOptionsMenu(false);
            refreshAdapter();
        }
        return super.onOptionsItemSelected(item);
    }

    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View the_root = inflater.inflate(R.layout.fragment_downloaded, container, false);

        // gridView must be assigned before getItems, because the scan task is handed this grid.
        gridView = the_root.findViewById(R.id.gridView);

        Selected_items = new ArrayList<>();
        getItems();
        setMenuVisibility(false);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A long press only enters selection mode and marks that cell; while already
                // selecting, further long presses are ignored. Returning true consumes the press,
                // so the item click does not also fire.
                if (!isSelected) {
                    setHasOptionsMenu(true);
                    isSelected = true;
                    selectItem(position);
                }
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In selection mode a tap toggles the path; otherwise the path at that position
                // goes as the data extra to the detailed screen.
                if (isSelected) {
                    selectItem(position);
                } else {
                    startActivity(new Intent(getActivity(), detailed.class).putExtra("data", items.get(position)));
                }
            }
        });
        return the_root;
    }

    private void selectItem(int position) {
        // Toggles by path string. remove(Object) drops the first equal entry, and add runs only
        // when the path is absent, which keeps the list free of duplicates.
        if (Selected_items.contains(items.get(position))) {
            Selected_items.remove(items.get(position));

        } else {
            Selected_items.add(items.get(position));
        }
        refreshAdapter();
    }


    private void refreshAdapter() {
        adapter.setFiles(items);
        adapter.setSelectedFiles(Selected_items);
        adapter.notifyDataSetChanged();
    }

    private void getItems() {

        // listFiles returns null when the folder is missing or cannot be listed; then no task runs
        // and the grid keeps its current contents.
        File Folder = new File(Environment.getExternalStorageDirectory() + File.separator + "IGTV Saver");
        File[] files = Folder.listFiles();
        if (files != null) {
            new displaymedia(getActivity(), gridView).execute(files);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 123 matches the request made when the tab becomes visible, and a grant runs the
        // scan that was skipped.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getItems();
        }
    }

    /**
     * An inner class, so onPostExecute can write the fragment's adapter and items on the main
     * thread after the sort has run off it.
     */
    class displaymedia extends AsyncTask<File[], Void, List<String>> {

        private Context ctx;
        private GridView grid;

        public displaymedia(Context ctx, GridView grid) {
            this.ctx = ctx;
            this.grid = grid;
        }

        @Override
        protected List<String> doInBackground(File[]... files) {

            File[] data = files[0];
            List<String> media = new ArrayList<>();
            if (data != null) {

                // newest files first
                Arrays.sort(data, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {
                        return Long.compare(t1.lastModified(), file.lastModified());
                    }
                });
                for (int i=0;i<data.length;i++){
                    media.add(data[i].getAbsolutePath());
                    Log.i("files",data[i].getName());
                }
            } else {
                return null;
            }
            return media;
        }

        @Override
        protected void onPostExecute(List<String> filesPath) {
            // A null list comes only from a null array; it hides the grid and reports that nothing
            // was found.
            if (filesPath != null) {
                // A new adapter is built for each scan, so the current selection is passed in
                // before the adapter is attached.
                adapter = new DownloadedItemsAdapter(ctx, filesPath);
                adapter.setSelectedFiles(Selected_items);
                grid.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                items = filesPath;

            } else {
                gridView.setVisibility(View.GONE);
                Toast.makeText(ctx, "No item found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the tab becomes visible with its view in place, storage permission is checked.
        // The folder is rescanned if it is granted, or requested with code 123 if not. A pager may
        // mark the tab visible before the fragment is attached; onCreateView then scans instead.
        if (isVisibleToUser && getView() != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Asked through the fragment, so that the answer reaches onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            } else {
                getItems();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
