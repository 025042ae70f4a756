/*
 * Serializable holder for one manifest edition with no logic, keeping every value as received.
 * Dates and the download size stay text, and callers must parse them. Each getter returns the
 * stored object itself, so array and list changes made by a caller show up in this Edition.
 */
package com.syrivel.infrastructure.android.container.retrofit;

import java.io.Serializable;
import java.util.List;

/**
 * One edition of the container manifest, as the container web service sends it.
 */
public class Edition implements Serializable {

    private String code;
    private String title;
    private String subTitle;
    private String type;
    private String description;
    /**
     * Null until set; callers should not assume an empty array.
     */
    private String[] images;
    /**
     * Kept unparsed in whatever text form the service uses; nothing here checks the format.
     */
    private String startDate;
    private String endDate;
    private String venueName;
    private String venueCity;
    private String venueState;
    private String venueCountry;
    /**
     * Text rather than a number, so callers cannot do arithmetic on it without parsing.
     */
    private String estimatedDownloadSize;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean expired;
    private String expirationAlert;
    /**
     * A single string; any list or range inside it is left for callers to interpret.
     */
    private String supportedActivtouchVersions;
    private String maximumBuildType;
    private List<Branch> branches;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unlike most fields, subTitle has a getter but no setter.
     */
    public String getSubTitle() {
        return subTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public String[] getImages() {
        return images;
    }

    /**
     * Keeps the caller's array, so later changes to it show here.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueCity() {
        return venueCity;
    }

    public void setVenueCity(String venueCity) {
        this.venueCity = venueCity;
    }

    public String getVenueState() {
        return venueState;
    }

    public void setVenueState(String venueState) {
        this.venueState = venueState;
    }

    public String getVenueCountry() {
        return venueCountry;
    }

    public void setVenueCountry(String venueCountry) {
        this.venueCountry = venueCountry;
    }

    public String getEstimatedDownloadSize() {
        return estimatedDownloadSize;
    }

    public void setEstimatedDownloadSize(String estimatedDownloadSize) {
        this.estimatedDownloadSize = estimatedDownloadSize;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getExpirationAlert() {
        return expirationAlert;
    }

    public void setExpirationAlert(String expirationAlert) {
        this.expirationAlert = expirationAlert;
    }

    public String getSupportedActivtouchVersions() {
        return supportedActivtouchVersions;
    }

    public void setSupportedActivtouchVersions(String supportedActivtouchVersions) {
        this.supportedActivtouchVersions = supportedActivtouchVersions;
    }

    public String getMaximumBuildType() {
        return maximumBuildType;
    }

    public void setMaximumBuildType(String maximumBuildType) {
        this.maximumBuildType = maximumBuildType;
    }

    /**
     * May be null; Branch in turn exposes its packages.
     */
    public List<Branch> getBranches() {
        return branches;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }
}
