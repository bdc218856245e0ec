/*
 * Runs the Dashboard tab. It checks a pasted Instagram TV link, or takes a URL handed in on the
 * launching intent, and runs LinkExtractor with a progress dialog. When the extractor reports a
 * Result through receiver, the input is cleared and Viewer opens with that Result. A switch starts
 * or stops the backgroundDownloader service and saves the choice in Prefrences; on every resume
 * the switch is set from that saved choice. Views and the dialog are created in onCreateView,
 * which the lifecycle runs before onActivityCreated, onResume and the click callbacks use them.
 */
package com.nordevel.saverigtv.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nordevel.saverigtv.R;
import com.nordevel.saverigtv.Viewer;
import com.nordevel.saverigtv.help;
import com.nordevel.saverigtv.informationReceiver;
import com.nordevel.saverigtv.models.Result;
import com.nordevel.saverigtv.prefrences.Prefrences;
import com.nordevel.saverigtv.scrapping.LinkExtractor;
import com.nordevel.saverigtv.service.backgroundDownloader;

public class main extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private SwitchCompat switchBtn;
    private ImageView help1, help2;
    private ImageButton downloadBtn;
    private EditText editText;
    private AlertDialog dialog;
    private static main Instance;

    public main() {
    }

    /**
     * Built with the fragment and handed to each extractor; it reads editText, so it relies on the
     * view having been created.
     */
    informationReceiver receiver = new informationReceiver() {
        @Override
        public void onReceiverInformation(Result file) {

            editText.setText("");
            startActivity(new Intent(getActivity(), Viewer.class).putExtra("data", file));

        }
    };


    @Override
    public void onResume() {

        // setChecked calls the change listener when the state differs, so restoring the saved
        // state also starts or stops the service and saves the state again.
        switchBtn.setChecked(new Prefrences(getActivity()).getServiceSavedState());

        super.onResume();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View the_root = inflater.inflate(R.layout.fragment_main, container, false);
        switchBtn = the_root.findViewById(R.id.switchBtn);
        help1 = the_root.findViewById(R.id.h1);
        help2 = the_root.findViewById(R.id.h2);
        downloadBtn = the_root.findViewById(R.id.downloadBtn);
        editText = the_root.findViewById(R.id.inputField);
        help1.setOnClickListener(this);
        help2.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        switchBtn.setOnCheckedChangeListener(this);
        // One dialog holding the progress layout is reused for every extraction and passed to each
        // LinkExtractor.
        dialog = new AlertDialog.Builder(getActivity()).create();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
        dialog.setView(v);
        return the_root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Any extras on the launching intent start an extraction at once, using the URL extra as
        // the link.
        if (getActivity().getIntent().getExtras() != null) {
            dialog.show();
            String url = getActivity().getIntent().getExtras().getString("URL");
            editText.setText(url);

            LinkExtractor extractor = new LinkExtractor(getActivity(), url, dialog);
            extractor.setReceiver(receiver);
            extractor.execute();
        }


        super.onActivityCreated(savedInstanceState);
    }


    private boolean validInputs() {

        if (editText.getText().toString().length() > 0) {
            if (editText.getText().toString().startsWith("https://") && editText.getText().toString().contains("instagram.com/tv/")) {
                return true;
            } else {
                editText.setError("Not a valid URL.");
                return false;
            }
        } else {

            editText.setError("Required.");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadBtn: {
                if (validInputs()) {
                    String url = editText.getText().toString();
                    dialog.show();


                    LinkExtractor extractor = new LinkExtractor(getActivity(), url, dialog);
                    extractor.setReceiver(receiver);
                    extractor.execute();
                }
                break;
            }
            case R.id.h1: {

                // The help screen gets type 1 or 2, depending on which help icon was tapped.
                startActivity(new Intent(getActivity(), help.class).putExtra("type", 1));
                break;
            }
            case R.id.h2: {

                startActivity(new Intent(getActivity(), help.class).putExtra("type", 2));
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Intent serviceIntent = new Intent(getActivity(), backgroundDownloader.class);

        // Without storage permission, the request goes through the activity with code 123, so its
        // result reaches the activity rather than this fragment. The switch is then forced back
        // off and nothing is saved.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            switchBtn.setChecked(false);
        } else {

            if (isChecked) {

                getActivity().startService(serviceIntent);
            } else {

                getActivity().stopService(serviceIntent);
            }
            // The state is saved only after the service has been started or stopped.
            new Prefrences(getActivity()).SaveServiceStatus(isChecked);
        }
    }
}
