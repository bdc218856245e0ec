/*
 * Shows swipeable help pages whose layouts depend on the "type" extra: 2 selects lay_1 and lay_2,
 * and any other value selects lay__1 and lay__2. Without extras no adapter is set and the pager
 * stays empty.
 */
package com.nordevel.saverigtv;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.nordevel.saverigtv.adapters.helpPagerAdapter;

public class help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ViewPager viewPager = findViewById(R.id.mv);

        if(getIntent().getExtras() != null){
            // getInt returns 0 when "type" is absent, which selects the second set of pages.
            int code = getIntent().getExtras().getInt("type");
            attachAdapter(viewPager,code);
        }
    }

    private void attachAdapter(ViewPager viewPager, int code) {
        int [] source;
        if(code == 2){
            source = new int [] {R.layout.lay_1,R.layout.lay_2};
        }else {
            source = new int [] {R.layout.lay__1,R.layout.lay__2};
        }

        viewPager.setAdapter(new helpPagerAdapter(help.this,source));
    }
}
