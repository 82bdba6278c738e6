/* Stand-in for the CC live SDK (not served by any registry): the callback a stream player is started
   with; the app's managers only pass it on. */
package com.bokecc.common.stream;

public interface CCStreamPlayerCallback {
}
