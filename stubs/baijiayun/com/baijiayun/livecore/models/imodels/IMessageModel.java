/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.models.imodels;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
