/*
 * Mutable request options, an enabled flag, a verbose flag and a label, each defaulted at its
 * declaration.
 */
package com.bokecc.common.http.model;

public class  RequestConfig {
    /**
     * A fresh instance is enabled, quiet and labelled with the empty string.
     */
    private boolean enabled = true;
    private boolean verbose = false;
    private String label = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Null is accepted as is, so getLabel can then return null instead of the empty default.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVerbose() {
        return verbose;
    }
}
