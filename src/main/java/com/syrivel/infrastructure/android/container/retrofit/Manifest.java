package com.syrivel.infrastructure.android.container.retrofit;

import java.util.List;

/**
 * The container manifest: the editions a container offers.
 */
public class Manifest {

    private List<Edition> editions;

    public List<Edition> getEditions() {
        return editions;
    }
}
