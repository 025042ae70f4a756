/*
 * Loads the container settings from the ContainerConfig.json asset into public fields with Gson,
 * for example to supply the id and type used in the manifest request.
 */
package com.syrivel.infrastructure.android.service.container;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContainerConfig {

    public String containerId;
    public String type;
    public String directActivTouchLaunchEdition;
    public String githubBranch;

    /**
     * Any failure to open or parse the asset is logged at debug level and yields a new instance
     * whose fields are all null, so no reading or parsing exception reaches the caller.
     */
    public static ContainerConfig containerConfig(Context context) {
        try (InputStream inputStream = context.getAssets().open("ContainerConfig.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            Gson gson = new Gson();
            return gson.fromJson(reader, ContainerConfig.class);
        } catch (Exception e) {
            Log.d(ContainerConfig.class.getSimpleName(), "fromJson: " + e.getLocalizedMessage(), e);
        }
        return new ContainerConfig();
    }
}
