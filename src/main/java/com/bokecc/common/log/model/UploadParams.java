/*
 * Mutable holder for eight string upload parameters: access id, policy, key, callback, signature,
 * expiration, directory and host. Each value is written by its own setter and read by its getter
 * with no checks or conversion. An instance carries whatever was last set to whichever code reads
 * it.
 */
package com.bokecc.common.log.model;

public class UploadParams {
    /**
     * Every field starts null and stays so until its setter runs; nothing checks presence or
     * format, so readers must handle null.
     */
    private String accessId;
    private String policy;
    private String key;
    private String callback;
    private String signature;
    /**
     * Kept as raw text; nothing here parses it into a time or compares it with the clock.
     */
    private String expiration;
    /**
     * Directory and key are stored apart, and nothing in this class joins them into one path.
     */
    private String dir;
    private String host;

    public String getKey() {
        return key;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getDir() {
        return dir;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getCallback() {
        return callback;
    }

    public String getHost() {
        return host;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
