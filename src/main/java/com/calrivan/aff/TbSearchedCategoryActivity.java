/*
 * Activity that only inflates the same layout as TbCategoryActivity, with no views bound and no
 * data loaded.
 */
package com.calrivan.aff;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TbSearchedCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tb_category);
    }
}
