/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.glide.request;

import com.baijiayun.glide.load.engine.DiskCacheStrategy;

public class RequestOptions {
    public DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;

    public RequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        this.strategy = strategy;
        return this;
    }
}
