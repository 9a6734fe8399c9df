package com.fenletix.payAndNonRenew;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.persistence.ContentStore;
import com.fenletix.payAndNonRenew.persistence.ContentStoreProvider;
import com.fenletix.payAndNonRenew.persistence.ContentUnpacker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Development screen that unpacks the reset, mock and real delta archives bundled in the
 * assets folder into the content store.
 */

public class DebugActivity extends BaseActivity
{
    /**
     * Also read by the background tasks to open the asset cache and to show their result Toasts.
     */
    public Context appContext;
    public ContentStore contentStore;
    private ContentLoadingProgressBar progressBar;
    private final static String CLASS_TAG = "DebugActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugging);

        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener(this));

        Intent i = getIntent();
        String title = i.getStringExtra("com.fenletix.payAndNonRenew.title");
        ((TextView)findViewById(R.id.myTitle)).setText(title);

        appContext = this.getApplicationContext();
        // All three tasks unpack into this same store instance and refresh it when they finish.
        contentStore = ContentStoreProvider.getInstance();

        progressBar = findViewById(R.id.mProgress);
        // Indeterminate because the tasks publish no progress; their progress type is Void.
        progressBar.setIndeterminate(true);
    }

    final void onBackClicked(View v)
    {
        finish();
    }

    /**
    * Starts the ResetContentTask, which unpacks reset.zip and shows a message on the result.
    *
    * @param view - The reset button view.
    */
    public void resetContent(View view)
    {
        new ResetContentTask().execute();
    }

    /**
    * Saves the mock.zip file from assets to cache and then uses the ContentUnpacker
    * to unpack and move files into the content store.
    *
    * @param view - The Button that invoked this event.
    */
    public void unpackMockDelta(View view)
    {
        new UnpackMockDeltaTask().execute();
    }

    /**
     * Saves the real.zip file from assets to cache and then uses the ContentUnpacker
     * to unpack and move files into the content store.
     *
     * @param view - The Button that invoked this event.
     */
    public void unpackRealDelta(View view)
    {
        new UnpackRealDeltaTask().execute();
    }

    /**
     * Copies the given asset to compressed.zip in the cache directory.
     */
    private File copyAssetToCache(String fileName){
        // Stays null if the asset cannot be opened, and the null is what the caller receives.
        File fileResult = null;
        try {
            InputStream input = getAssets().open(fileName);
            // Every asset is copied to the same name, compressed.zip, so each copy replaces the
            // one before it.
            fileResult = new File(appContext.getCacheDir(), "compressed.zip");
            OutputStream output = new FileOutputStream(fileResult);

            // Copies in 4096-byte chunks until read() returns -1 at end of stream. bytesRead
            // limits each write, so a last chunk of 1000 bytes writes only those 1000.
            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            while((bytesRead = input.read(buffer)) != -1){
                output.write(buffer, 0, bytesRead);
            }
            input.close();
            if(output != null){
                output.flush();
                output.close();
            }

        } catch(IOException ex) {
            Log.d(CLASS_TAG, String.format("File %s could not be retrieved from project assets.", fileName));
            ex.printStackTrace();
        }
        return fileResult;
    }

    /**
    * Unpacks the real.zip delta from assets onto the storage system in the background.
    */
    public class UnpackRealDeltaTask extends AsyncTask<Integer, Void, Void>
    {
        private boolean unpacked = true;

        protected Void unpack(Integer... params)
        {
            // Runs on the background thread, so the copy and unpack file I/O stays off the UI
            // thread.
            File realDelta = copyAssetToCache("real.zip");

            // After an IOException, onUnpackFinished reports the failure and still refreshes the
            // store, which then shows what was written.
            try{
                ContentUnpacker.unpack(appContext, realDelta, contentStore);
            } catch (IOException e) {
                unpacked = false;
                Log.d(CLASS_TAG, "Content was not unpacked successfully while trying to unpack a real delta.");
                e.printStackTrace();
            }
            // The cached copy is deleted whether or not unpacking succeeded; a failed delete is
            // only logged.
            if (!realDelta.delete()) {
                Log.w(CLASS_TAG, "Could not delete real.zip file");
            }

            return null;
        }

        protected void onUnpackFinished(Void result)
        {
            // Called from onPostExecute on the UI thread, which is why the views and the Toast can
            // be touched here.
            progressBar.setVisibility(View.GONE);
            progressBar.hide();

            Toast.makeText(appContext, unpacked ? "Delta file was unpacked." : "Delta file was not unpacked.",
                    Toast.LENGTH_SHORT).show();

            // Refresh after unpacking so the store reflects the files just written.
            contentStore.refresh();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return unpack(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onUnpackFinished(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the bar is visible for the whole
            // copy and unpack.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.show();
        }
    }

    /**
    * Unpacks the mock.zip delta from assets onto the storage system in the background.
    */
    public class UnpackMockDeltaTask extends AsyncTask<Integer, Void, Void>
    {
        private boolean unpacked = true;

        protected Void unpack(Integer... params)
        {
            // Same steps as UnpackRealDeltaTask with mock.zip.
            File mockDelta = copyAssetToCache("mock.zip");

            try{
                ContentUnpacker.unpack(appContext, mockDelta, contentStore);
            } catch (IOException e) {
                unpacked = false;
                Log.d(CLASS_TAG, "Content was not unpacked successfully while trying to unpack a mock delta.");
                e.printStackTrace();
            }
            if (!mockDelta.delete()) {
                Log.w(CLASS_TAG, "Could not delete mock.zip file");
            }

            return null;
        }

        protected void onUnpackFinished(Void result)
        {
            progressBar.setVisibility(View.GONE);
            progressBar.hide();

            Toast.makeText(appContext, unpacked ? "Delta file was unpacked." : "Delta file was not unpacked.",
                    Toast.LENGTH_SHORT).show();

            contentStore.refresh();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return unpack(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onUnpackFinished(result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.show();
        }
    }

    /**
    * Unpacks the reset.zip file from assets onto the storage system in the background.
    */
    public class ResetContentTask extends AsyncTask<Integer, Void, Void>
    {
        private boolean unpacked = true;

        protected Void reset(Integer... params)
        {
            File fileResult = copyAssetToCache("reset.zip");

            try
            {
                // The outer activity's application context, the same object held in appContext.
                ContentUnpacker.unpack(getApplicationContext(), fileResult, contentStore);
            } catch (IOException e) {
                unpacked = false;
                Log.d(CLASS_TAG, "Content was not unpacked successfully while trying to reset the bundle.");
                e.printStackTrace();
            }
            if (!fileResult.delete()) {
                Log.w(CLASS_TAG, "Could not delete reset.zip file");
            }

            return null;
        }

        protected void onResetFinished(Void result)
        {
            progressBar.setVisibility(View.GONE);
            progressBar.hide();

            // The reset task reports its own message; the two delta tasks share theirs.
            Toast.makeText(appContext, unpacked ? "Content was reset." : "Content was not reset.",
                    Toast.LENGTH_SHORT).show();

            contentStore.refresh();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return reset(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onResetFinished(result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.show();
        }
    }
}
