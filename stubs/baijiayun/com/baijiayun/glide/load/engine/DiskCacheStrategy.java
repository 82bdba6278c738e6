/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.glide.load.engine;

public enum DiskCacheStrategy {
    ALL, NONE, DATA, RESOURCE, AUTOMATIC
}
