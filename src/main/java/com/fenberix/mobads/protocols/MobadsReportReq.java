/*
 * Plain holder for a report about one ad: the request it came from, the ad id, a status string and
 * an int request type, with getters, setters and a one-line toString.
 */
package com.fenberix.mobads.protocols;

public final class MobadsReportReq {

    private String requestId;

    private String adId;

    private String status;

    private int requestType;

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    public final String getAdId() {
        return adId;
    }

    public final void setAdId(final String adId) {
        this.adId = adId;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final int getRequestType() {
        return requestType;
    }

    public final void setRequestType(final int requestType) {
        this.requestType = requestType;
    }

    @Override
    public final String toString() {
        // The labels read request_id and ad_id while the fields are camelCase; requestType prints
        // 0 if never set.
        return "MobadsReportReq [request_id=" + requestId + ", ad_id=" + adId + ", status=" + status + ", requestType=" + requestType + "]";
    }

}
