/*
 * Holds one int result; its getter and setter are private, so other classes see it only through
 * toString.
 */
package com.fenberix.mobads.protocols;

public final class MobadsReportResp {
    private int result;

    private int getResult() {
        return result;
    }

    private void setResult(final int result) {
        this.result = result;
    }

    @Override
    public final String toString() {
        return "MobadsReportResp [result=" + result + "]";
    }

}
