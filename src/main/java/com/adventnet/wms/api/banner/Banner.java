/*
 * Holds a banner's name, its content id and an active flag. The flag starts false for every new
 * banner.
 */
package com.adventnet.wms.api.banner;

public class Banner {

    private String name;
    private String contentId;
    private Boolean isActive;

    public Banner(String name, String contentId) {
        this.name = name;
        this.contentId = contentId;
        this.isActive = false;
    }

    public String getName() {
        return name;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * A null here is stored as given, and a later isActive call then throws while unboxing it.
     */
    public void setActive(Boolean active) {
        isActive = active;
    }
}
