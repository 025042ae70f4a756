/*
 * Declares two Retrofit GET calls to the container service: one fetches the manifest of a
 * container, the other one edition by code and branch, and each also sends the app version.
 */
package com.syrivel.infrastructure.android.service.container;

import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.Manifest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The container web service, under the base URL that ContainerAPI gives.
 */
public interface ContainerManifestApi {

    /**
     * Each argument becomes a query parameter, and Retrofit leaves out one whose value is null.
     */
    @GET("manifest")
    Call<Manifest> getContainerManifest(@Query("containerId") String containerId,
                                        @Query("type") String type,
                                        @Query("appVersion") String appVersion);

    @GET("edition")
    Call<Edition> getEdition(@Query("editionCode") String editionCode,
                             @Query("branch") String branch,
                             @Query("appVersion") String appVersion);
}
