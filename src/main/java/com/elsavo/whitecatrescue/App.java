/*
 * Starts the application without setting anything up, because the method called from onCreate has
 * an empty body.
 */
package com.elsavo.whitecatrescue;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        this.initTGSdk();
    }

    private void initAdManager() {
    }

    private void initTGSdk() {
    }
}
