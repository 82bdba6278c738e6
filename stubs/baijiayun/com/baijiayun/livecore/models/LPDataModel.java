/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.models;

import java.io.Serializable;

/** Base of the room server's data models, which Gson fills from the room's messages. */
public class LPDataModel implements Serializable {
}
