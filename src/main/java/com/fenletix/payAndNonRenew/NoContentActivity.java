package com.fenletix.payAndNonRenew;

import android.app.Activity;
import android.os.Bundle;

import com.fenletix.collection.R;

/**
 * Shown by HomeActivity when the content store holds no content.
 */
public class NoContentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_content);
    }
}
