package com.miririx.example;

import android.app.Activity;
import android.os.Bundle;

/**
 * The example game: the host's part only. Each part's main flow runs from here and every
 * callback is printed.
 */
public class ExampleGame extends Activity {

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        print("application " + getApplication().getClass().getName() + " started");
    }
}
