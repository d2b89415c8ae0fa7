/*
 * Shows the activity_unknow_device layout, whose only behaviour is a close label that ends the
 * screen.
 */
package com.jalretra.gttirepressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalretra.gttirepressure.R;

public class UnknownDevice extends AppCompatActivity {

    TextView tvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unknow_device);

        tvClose = (TextView) findViewById(R.id.tvClose);

        // finish sets no result, so control returns to whatever was beneath this activity.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
