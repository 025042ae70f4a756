/*
 * Serializable holder filled only through its constructor. Only the branch name and the package
 * list have getters; id, type and name are kept but cannot be read here.
 */
package com.syrivel.infrastructure.android.container.retrofit;

import java.io.Serializable;
import java.util.List;

/**
 * A branch of an edition and the packages released on it, oldest first.
 */
public class Branch implements Serializable {

    private int id;
    private String type;
    private String name;
    private String githubBranch;
    /**
     * Package is the sibling class of this package, which takes precedence over java.lang.Package.
     */
    private List<Package> packages;

    public Branch(int id, String type, String name, String githubBranch, List<Package> packages) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.githubBranch = githubBranch;
        this.packages = packages;
    }

    public String getGithubBranch() {
        return githubBranch;
    }

    public List<Package> getPackages() {
        return packages;
    }
}
