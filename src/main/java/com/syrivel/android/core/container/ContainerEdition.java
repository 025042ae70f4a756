package com.syrivel.android.core.container;

/**
 * An edition code and the branch of it that is downloaded or opened.
 */
public class ContainerEdition {

    private final String code;
    private final String branch;

    public ContainerEdition(String code, String branch) {
        this.code = code;
        this.branch = branch;
    }

    public String getCode() {
        return code;
    }

    public String getBranch() {
        return branch;
    }
}
