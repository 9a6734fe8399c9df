/*
 * Fetches, installs and reads the guide's content. synchronizeContent streams the bundle into
 * content-bundle.zip in the app's files folder, posting percentages through the shared
 * ContentDownload. unpackContentBundle turns that file into the content folder. unpackFtsDatabase
 * then moves search.db out of that folder. getSagaOfflineData reads config.json from the folder,
 * so the steps depend on each other's files in that order. getSagaOfflineData runs at construction
 * and after removeContent, and it is the only place that sets the cached config, the config
 * LiveData and the version date.
 */
package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.api.NagaDataApi;
import com.fenletix.payAndNonRenew.data.model.content.ContentConfig;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.persistence.ContentStore;
import com.fenletix.payAndNonRenew.persistence.ContentUnpacker;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The guide's content: downloads the bundle, unpacks it into the content folder and reads its
 * config.json.
 */
public class ContentRepository extends NagaBaseRepository {
    public static final String TAG = "ContentRepository";
    /**
     * Read from the content folder by getSagaOfflineData.
     */
    public static final String CONFIG_FILE = "config.json";
    /**
     * Used as a name both inside the content folder and among the app's databases;
     * unpackFtsDatabase moves the file from the first to the second.
     */
    public static final String FTS_DATABASE = "search.db";

    private static ContentRepository mInstance;

    private final NagaDataApi mApi;
    private final Application mApplication;
    /**
     * Holds the download between synchronizeContent and unpackContentBundle, which deletes it once
     * unpacking succeeds.
     */
    private final File mBundleFile;
    private final File mFtsDatabase;
    private final MutableLiveData<Integer> mDownloadProgress = new MutableLiveData<>();
    /**
     * synchronizeContent posts its errors here and also throws them to its caller.
     */
    private final SingleLiveEvent<NagaBaseException> mContentApiErrorEvent = new SingleLiveEvent<>();
    private final MutableLiveData<ContentConfig> mContentConfig = new MutableLiveData<>();
    private final MutableLiveData<String> mContentVersionDate = new MutableLiveData<>();
    /**
     * One ContentDownload for the repository, so every download reports into the same progress
     * LiveData.
     */
    private final ContentDownload mCurrentContentDownload = new ContentDownload();
    /**
     * Written by getSagaOfflineData and read without a lock by getCurrentContentVersion; volatile
     * makes a new config visible to other threads.
     */
    private volatile ContentConfig mConfig;

    /**
     * The running download's progress: 0 to 100 while downloading, 102 and 103 while unpacking,
     * 200 when done.
     */
    public class ContentDownload {
        public void setCurrentProgress(int progress) {
            // postValue lets a background download report progress; several quick posts may reach
            // observers as only the latest one.
            mDownloadProgress.postValue(progress);
        }
    }

    private ContentRepository(Application application) {
        super(application);
        mApi = createApi(NagaDataApi.class);
        mApplication = application;
        mBundleFile = new File(application.getFilesDir(), "content-bundle.zip");
        mFtsDatabase = application.getDatabasePath(FTS_DATABASE);
        // Publishes whatever content is already installed, or null, as soon as the repository
        // exists.
        getSagaOfflineData();
    }

    public static ContentRepository getInstance(Application application) {
        // The first call creates the instance; later calls return it and ignore their argument.
        if (mInstance == null) {
            mInstance = new ContentRepository(application);
        }
        return mInstance;
    }

    public LiveData<Integer> getDownloadProgress() {
        return mDownloadProgress;
    }

    public SingleLiveEvent<NagaBaseException> getContentApiErrorEvent() {
        return mContentApiErrorEvent;
    }

    public ContentDownload getCurrentContentDownload() {
        return mCurrentContentDownload;
    }

    public LiveData<ContentConfig> getContentConfigLiveData() {
        return mContentConfig;
    }

    /**
     * @return the installed content's version, 0 when none is installed
     */
    public long getCurrentContentVersion() {
        // Copies the volatile field once, so the null check and the read see the same config.
        ContentConfig config = mConfig;
        return config != null ? config.version : 0;
    }

    /**
     * @return the installed content's date
     */
    public LiveData<String> getCurrentContentVersionLiveData() {
        return mContentVersionDate;
    }

    /**
     * Downloads the content bundle newer than the version, reporting progress from 0 to 100.
     * Errors are also posted to the content API error event.
     *
     * @param version the version to update from, "@0" for the whole content
     * @return true when there was a bundle
     */
    public boolean synchronizeContent(String version) throws IOException, NagaBaseException {
        try {
            // execute runs the call synchronously, so this method must run off the main thread.
            Response<ResponseBody> response = mApi.getContentBundle(version).execute();
            ResponseBody body = bodyOf(response);
            // A 204 answer or an empty body means there is nothing newer; the bundle file is left
            // untouched.
            if (response.code() == 204 || body == null) {
                return false;
            }
            // OkHttp reports -1 when the length is unknown; progress then stays at 0 until the
            // final 100.
            long length = body.contentLength();
            long read = 0;
            int progress = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mBundleFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    read += count;
                    // For example, 500,000 of 2,000,000 bytes gives 25. The multiplication is done
                    // in long, and only a higher percentage is posted, so at most about 100
                    // updates are sent.
                    int now = length > 0 ? (int) (read * 100 / length) : 0;
                    if (now > progress) {
                        progress = now;
                        mCurrentContentDownload.setCurrentProgress(progress);
                    }
                }
            }
            // Posted even when the length was unknown, to mark the end of the download.
            mCurrentContentDownload.setCurrentProgress(100);
            return true;
        } catch (NagaBaseException ex) {
            mContentApiErrorEvent.postValue(ex);
            throw ex;
        } catch (IOException ex) {
            // The event receives the converted exception, while the caller gets the original
            // IOException.
            mContentApiErrorEvent.postValue(verifyGoogleDHCPCheck(ex));
            throw ex;
        }
    }

    /**
     * Replaces the content folder with the downloaded bundle.
     */
    public void unpackContentBundle() throws IOException {
        File directory = new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH);
        // The old folder is wiped first, so no file from the previous content survives. If
        // unpacking throws, the bundle file stays in place.
        deleteRecursively(directory);
        ContentUnpacker.unpack(mApplication, mBundleFile, new ContentStore(directory));
        mBundleFile.delete();
    }

    /**
     * Moves the bundle's search database, if it has one, to the app's databases.
     */
    public void unpackFtsDatabase(Application application) throws IOException {
        File source = new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, FTS_DATABASE);
        // A bundle without a search database leaves the existing one in place.
        if (!source.isFile()) {
            return;
        }
        File target = application.getDatabasePath(FTS_DATABASE);
        // The databases folder may not exist yet on a fresh install.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            ContentUnpacker.copy(in, out);
        }
        // Deleted only after the copy's streams have closed without an error.
        source.delete();
    }

    /**
     * Reads the installed content's config and posts it with its version.
     */
    public void getSagaOfflineData() {
        ContentConfig config = null;
        File directory = new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH);
        // A missing file or unparsable JSON ends up in the catch below, leaving config null.
        try (Reader reader = new FileReader(new File(directory, CONFIG_FILE))) {
            config = new Gson().fromJson(reader, ContentConfig.class);
            for (ContentScreen screen : config.screens) {
                setLocalFileUri(screen, directory);
            }
        } catch (IOException | RuntimeException ex) {
            Log.d(TAG, "No content installed");
        }
        mConfig = config;
        // Posting null tells observers that no content is installed.
        mContentConfig.postValue(config);
        mContentVersionDate.postValue(config != null ? config.versionDate : null);
    }

    private static void setLocalFileUri(ContentScreen screen, File directory) {
        if (!screen.fileName.isEmpty()) {
            screen.localFileUri = "file://" + new File(directory, screen.fileName).getAbsolutePath();
        }
        // Follows the targetItem chain, so nested targets get their URIs too.
        if (screen.targetItem != null) {
            setLocalFileUri(screen.targetItem, directory);
        }
    }

    /**
     * Deletes the installed content, the downloaded bundle and the search database.
     */
    public void removeContent() {
        deleteRecursively(new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH));
        mBundleFile.delete();
        mFtsDatabase.delete();
        // Re-reads the now missing config, which publishes null and makes the version 0.
        getSagaOfflineData();
    }

    static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first, because File.delete fails on a directory that isn't empty. Failures
        // are ignored.
        file.delete();
    }
}
