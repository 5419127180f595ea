/*
 * React Native host activity that loads the JS component registered as "metapp".
 */
package com.torleren.metapp;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * JS 端注册的主组件名
     */
    @Override
    protected String getMainComponentName() {
        return "metapp";
    }
}
