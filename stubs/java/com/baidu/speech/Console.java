/* Stand-in for a type of the Baidu speech SDK (which can't be had here): recognition sessions as message queues. */
package com.baidu.speech;

import android.content.Intent;

interface Console {
    Session enter(Intent params);

    interface Session {
        /** The next message, or null when there is none now. */
        Msg msg();

        void cancel(boolean discard);
    }

    interface Msg {
        String getKey();

        Object getValue();
    }
}
