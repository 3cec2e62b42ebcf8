/*
 * Entry activity that starts GameActivity and finishes itself at once, so Back from the game does
 * not return to it.
 */
package com.elsavo.whitecatrescue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GameActivity.class));
        this.finish();
    }
}
