/* Stand-in for the Gensee webcast/VOD SDK (not served by any registry): only the members this app calls. */
package com.gensee.entity;

/** Shell of the SDK's DocInfo: the app receives these lists in callbacks and reads nothing from them. */
public class DocInfo {
}
