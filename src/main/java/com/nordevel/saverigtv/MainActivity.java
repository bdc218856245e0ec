package com.nordevel.saverigtv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.nordevel.saverigtv.adapters.PagerAdapter;

/**
 * Launcher screen: the Dashboard and Gallery tabs, and a menu item that opens downloadType.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items belong to the Gallery tab's selection menu.
        if (item.getItemId() == R.id.download_type) {
            startActivity(new Intent(this, downloadType.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
