/*
 * Fetches container manifests and edition descriptions from a web service through Retrofit,
 * downloads an edition's package files with OkHttp into a per-edition directory, and records each
 * downloaded package in the edition tracking table. The blocking download method and AsyncDownload
 * follow the same path: make the target directory, count the tracking rows already stored, fetch
 * the edition, download only the packages past that count, then insert their rows. On failure, the
 * edition's packages directory is deleted. The OkHttp client is a lazily created static shared by
 * all downloads.
 */
package com.syrivel.infrastructure.android.service.container;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.container.ContainerEdition;
import com.syrivel.android.core.utils.file.SherpaFileUtils;
import com.syrivel.common.util.file.FileUtil;
import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.infrastructure.android.container.retrofit.Manifest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContainerAPI {

    /**
     * Created on first use by getOkHttpClient and reused for every file download.
     */
    private static OkHttpClient okHttpClient;
    private static final String APPLICATION_VERSION = "android";
    public static final String PKG_FULL = "full";

    public static Call<Manifest> getManifestAPICall(Context context) {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // The base URL can be overridden through the container.baseUrl system property; otherwise
        // the built-in default is used.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("container.baseUrl", "https://webservices.container.example/web-services/edition/container/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ContainerManifestApi containerManifestApi = retrofit.create(ContainerManifestApi.class);
        // ContainerConfig falls back to an instance with null fields when its asset cannot be
        // read, so the id and type passed here can be null.
        ContainerConfig containerConfig = ContainerConfig.containerConfig(context);
        return containerManifestApi.getContainerManifest(
                containerConfig.containerId,
                containerConfig.type,
                APPLICATION_VERSION);
    }

    private static Call <Edition>  getEditionAPICall(String editionCode, String branch) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("container.baseUrl", "https://webservices.container.example/web-services/edition/container/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ContainerManifestApi containerManifestApi = retrofit.create(ContainerManifestApi.class);
        return containerManifestApi.getEdition(editionCode, branch, APPLICATION_VERSION);
    }

    /**
     * Does network and file work synchronously, so it has to run off Android's main thread.
     * Returns false on any exception, after removing the edition's packages directory.
     */
    public static boolean download(Context context, String editionCode, String branch) {
        try {
            // Create directory to save file
            String targetPath = createEditionInRelease(context, editionCode, branch);

            // Look up what the user has downloaded already
            int downloadedPackages = noOfExistingPackages(context, editionCode, branch);

            // The tracking row count serves as the index of the first package not yet downloaded,
            // so the rows must correspond one for one to the leading packages of the list. With 3
            // rows and 5 packages, indexes 3 and 4 are downloaded. Only the first branch's package
            // list is used.
            Edition edition = getEdition(editionCode, branch);
            List<com.syrivel.infrastructure.android.container.retrofit.Package> packageList =
                    edition.getBranches().get(0).getPackages();

            // Download no of new packages since then
            for (int i = downloadedPackages; i < packageList.size(); i++) {
                downloadFile(packageList.get(i).getUrl(), targetPath);
            }

            // Insert the packages we just downloaded into the edition tracking table
            for (int i = downloadedPackages; i < packageList.size(); i++) {
                // Rows are inserted only after every file in the batch has downloaded. A failed
                // download therefore adds no rows, and the next attempt restarts from the same
                // index.
                EditionTrackingProvider.insertEntryToEditionTrackingTable(context,
                        edition,
                        branch,
                        packageList.get(i));
            }
            return true;
        } catch (Exception e) {
            Log.e(ContainerAPI.class.getSimpleName(), e.getMessage(), e);
            deletePendingPackages(context, editionCode, branch);
            return false;
        }
    }

    private static void deletePendingPackages(Context context, String editionCode, String branch) {
        String targetPath = ContainerCore.getEditionPath(context, "packages", new ContainerEdition(editionCode, branch));
        File dir = new File(targetPath);
        FileUtils.deleteQuietly(dir); // no exception
    }

    /**
     * A non-success HTTP response gives a null body, so the caller's next dereference throws and
     * lands in its catch block.
     */
    private static Edition getEdition(String editionCode, String branch) throws IOException {
        Call< Edition> getEditionCall = ContainerAPI.getEditionAPICall(editionCode, branch);
        retrofit2.Response<Edition> editionResponse = getEditionCall.execute();
        return editionResponse.body();
    }

    /**
     * Counts the rows matching the edition code and branch. Try-with-resources closes the cursor
     * once the count is read.
     */
    public static int noOfExistingPackages( Context context, String editionCode, String branch) {
        EditionTrackingProvider editionTrackingProvider =
                EditionTrackingProvider.getInstance(context);
        String[] params = {editionCode, branch};
        String query = context.getResources().getString(R.string.sql_req_count_edition_branch);
        try (Cursor cursor = editionTrackingProvider.rawQuery(query, params)) {
            return cursor.getCount();
        }
    }

    private static void downloadFile(String url, String targetPath) throws Exception {
        // The file name is the text after the last '/', the same derivation used for the tracking
        // row's file name column. A URL such as .../p/pack.zip is saved as pack.zip.
        String filename = url.substring(url.lastIndexOf('/')+1);
        File targetFile = new File(targetPath, filename);
        downloadOkio(url, targetFile);
    }

    private static void downloadOkio(String url, File targetFile) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try (Response response = getOkHttpClient().newCall(request).execute()) {
            // Any non-2xx status becomes an IOException naming the code and URL, which the callers
            // treat as a failed download.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // The whole response body is streamed into the file, replacing any existing one. Both
            // the sink and the response close when their blocks exit.
            try (BufferedSink sink = Okio.buffer(Okio.sink(targetFile))) {
                sink.writeAll(response.body().source());
            }
        }
    }

    private static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    private static String createEditionInRelease( Context context, String editionCode, String branch) {
        // Slashes are replaced so that each value forms a single directory level. For example,
        // branch a/b becomes a-b, and the path ends in packages/code/a-b under the file root.
        editionCode = editionCode.replaceAll("/", "-");
        branch = branch.replaceAll("/", "-");
        String targetPath = FileUtil.concatFileName(
                FileUtil.concatFileName(
                        FileUtil.concatFileName( SherpaFileUtils.getFileRootPath(context), "packages"),
                        editionCode),
                branch);
        File dir = new File(targetPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so a directory that could not be made only
            // shows up later as a failed file write.
            dir.mkdirs();
        }
        return targetPath;
    }
    public static class AsyncDownload extends AsyncTask<Void, Integer, Boolean> {
        public AsyncDownload( Context context,
                              String editionCode,
                              String branch,
                              PostExecuteCallBack postExecuteCallBack,
                              ProgressCallBack progressCallBack) {
            // Holding the context weakly means the task does not keep it alive, and the UI-thread
            // callbacks check for null before cleanup.
            this.weakContext = new WeakReference<>(context);
            this.editionCode = editionCode;
            this.branch = branch;
            this.postExecuteCallBack = postExecuteCallBack;
            this.progressCallBack = progressCallBack;
        }

        public interface PostExecuteCallBack {
            void callBack(boolean result, boolean cancelled);
        }

        public interface ProgressCallBack {
            void callBack(int progress);
        }

        private final WeakReference<Context> weakContext;
        String editionCode;
        String branch;
        PostExecuteCallBack postExecuteCallBack;
        ProgressCallBack progressCallBack;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Create directory to save file
                Context context = weakContext.get();
                String targetPath =
                        ContainerAPI.createEditionInRelease(context, editionCode, branch);

                // Look up what the user has downloaded already
                int downloadedPackages =
                        ContainerAPI.noOfExistingPackages(context, editionCode, branch);

                Edition edition = getEdition(editionCode, branch);
                List<com.syrivel.infrastructure.android.container.retrofit.Package> packageList =
                        edition.getBranches().get(0).getPackages();

                // Download no of new packages since then
                for (int i = downloadedPackages; i < packageList.size(); i++) {
                    // Cancellation is checked before each file, so a file already started finishes
                    // before the loop stops. publishProgress passes the zero-based index of the
                    // package about to download.
                    if (!isCancelled()) {
                        publishProgress(i);
                        downloadFile(packageList.get(i).getUrl(), targetPath);
                    } else {
                        break;
                    }
                }

                // Insert the packages we just downloaded into the edition tracking table
                for (int i = downloadedPackages; i < packageList.size(); i++) {
                    // If the task was cancelled during downloading, this loop stops on its first
                    // pass, so no rows are written for that batch.
                    if (!isCancelled()) {
                        EditionTrackingProvider.insertEntryToEditionTrackingTable(context,
                                edition,
                                branch,
                                packageList.get(i));
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(ContainerAPI.class.getSimpleName(), e.getMessage(), e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread, and only for runs that were not cancelled. A false result
            // removes the packages directory before the callback reports it with cancelled set to
            // false.
            if (!success) {
                Context context = weakContext.get();
                if (context != null) {
                    ContainerAPI.deletePendingPackages(context, editionCode, branch);
                }
            }
            postExecuteCallBack.callBack(success, false);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressCallBack.callBack(values[0]);
        }

        @Override
        protected void onCancelled(Boolean success) {
            // AsyncTask calls this instead of onPostExecute once cancel has been requested.
            // Cleanup and the cancelled=true callback therefore happen here, even when
            // doInBackground returned true.
            Context context = weakContext.get();
            if (context != null) {
                ContainerAPI.deletePendingPackages(context, editionCode, branch);
            }
            postExecuteCallBack.callBack(success, true);
        }
    }
}
