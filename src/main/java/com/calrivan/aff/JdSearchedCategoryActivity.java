/*
 * Shows the same activity_jd_category layout as the category screen but adds no listeners, data
 * loading or other behavior.
 */
package com.calrivan.aff;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class JdSearchedCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_category);
    }
}
