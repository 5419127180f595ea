/*
 * Shows the activity_function layout and, on creation, copies the "layout" and "state" strings
 * from the launching intent's extras into fields.
 */
package com.torleren.metapp.roar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torleren.metapp.R;

public class FunctionActivity extends AppCompatActivity {

    private static final String TAG = "FunctionActivity";
    private String layout = "";
    private String state = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function);
        //读取启动参数
        Bundle bundle = getIntent().getExtras();
        layout = bundle.getString("layout");
        state = bundle.getString("state");
    }
}
