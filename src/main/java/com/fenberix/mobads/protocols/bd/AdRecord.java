package com.fenberix.mobads.protocols.bd;

/**
 * Most getters and two setters are private, so only adId can be read from outside.
 */
public final class AdRecord {
    private String mediaId;

    private String adId;

    private String title;

    private String description;

    private String imageUrl;

    private String landingUrl;

    private String clickUrl;

    /**
     * 媒体商id
     */
    private String getMediaId() {
        return mediaId;
    }

    /**
     * 媒体商id
     */
    public final void setMediaId(final String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * 广告id
     */
    public final String getAdId() {
        return adId;
    }

    /**
     * 广告id
     */
    public final void setAdId(final String adId) {
        this.adId = adId;
    }

    /**
     * 广告标题
     */
    private String getTitle() {
        return title;
    }

    /**
     * 广告标题
     */
    private void setTitle(final String title) {
        this.title = title;
    }

    /**
     * 广告描述
     */
    private String getDescription() {
        return description;
    }

    /**
     * 广告描述
     */
    public final void setDescription(final String description) {
        this.description = description;
    }

    /**
     * 广告图片地址
     */
    private String getImageUrl() {
        return imageUrl;
    }

    /**
     * 广告图片地址
     */
    public final void setImageUrl(final String image_url) {
        this.imageUrl = image_url;
    }

    /**
     * 广告落地页地址
     */
    private String getLandingUrl() {
        return landingUrl;
    }

    /**
     * 广告落地页地址
     */
    public final void setLandingUrl(final String landing_url) {
        this.landingUrl = landing_url;
    }

    /**
     * 广告点击后连接
     */
    private String getClickUrl() {
        return clickUrl;
    }

    /**
     * 广告点击后连接
     */
    private void setClickUrl(final String click_url) {
        this.clickUrl = click_url;
    }

    /**
     * Two records are equal when their adId values match; all other fields are ignored. The other
     * record's adId must be non-null, or this throws NullPointerException. Any argument that is
     * not an AdRecord, including null, yields false. hashCode follows adId alike.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof AdRecord) {
            final AdRecord temp = (AdRecord) obj;
            return temp.adId.equals(this.adId);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public final int hashCode() {
        return adId == null ? 0 : adId.hashCode();
    }

}
