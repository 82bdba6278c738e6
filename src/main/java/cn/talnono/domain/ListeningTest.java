package cn.talnono.domain;

import java.io.Serializable;

/**
 * One category of trial-listening videos.
 */
public class ListeningTest implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
