package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's sections and opens the one tapped.
 */
public class MainActivity extends ActionBarListDashboardActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.list);
        // The titles array and the classes array are read by the same position, so they must keep
        // the same order and length.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.activity_000_titles)));
        list.setOnItemClickListener(this);
    }

    /**
     * Starts the tapped section if it is an activity; otherwise creates it and calls its
     * runIntent(Context), as the PDF and store sections share no type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Class.forName needs fully qualified names in the classes array.
        String className = getResources().getStringArray(R.array.activity_000_classes)[position];
        try {
            Class<?> section = Class.forName(className);
            if (Activity.class.isAssignableFrom(section)) {
                startActivity(new Intent(this, section));
            } else {
                // A non-activity section needs a public no-argument constructor and a public
                // runIntent(Context) method.
                section.getMethod("runIntent", Context.class)
                        .invoke(section.getDeclaredConstructor().newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflective failure crashes with the class name, so a bad entry shows up on the
            // first tap.
            throw new IllegalStateException(className, e);
        }
    }
}
