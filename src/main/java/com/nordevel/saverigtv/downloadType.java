/*
 * Lets the user pick how downloads run and stores the choice through Prefrences for Viewer to
 * read. The value 1 means the notification button (system DownloadManager) and 2 means the dialog
 * button (in-app progress dialog). onCreate checks the radio button for the stored value, and
 * pressing any options menu item saves the current selection.
 */
package com.nordevel.saverigtv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordevel.saverigtv.prefrences.Prefrences;

public class downloadType extends AppCompatActivity {

    private RadioGroup radioGroup;
    private RadioButton r1,r2;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Anything other than the notification button, including no selection at all, is saved as
        // 2.
        if(radioGroup.getCheckedRadioButtonId() == R.id.notiBtn){
           Prefrences.getInstance(this).saveDownloadingType(1);
        }else {
            Prefrences.getInstance(this).saveDownloadingType(2);
        }

        Toast.makeText(this, "Saved Successfuly", Toast.LENGTH_SHORT).show();
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_type);

        setTitle("Download Type");

        radioGroup = findViewById(R.id.downloadType);
        r1 = findViewById(R.id.notiBtn);
        r2 = findViewById(R.id.dialogBtn);

        // A stored value other than 1 or 2 leaves both buttons unchecked.
        switch (Prefrences.getInstance(this).getChoosenDownloadType()){
            case 1:
                r1.setChecked(true);
                r2.setChecked(false);
                break;
            case 2:
                r2.setChecked(true);
                r1.setChecked(false);
                break;
        }
    }
}
