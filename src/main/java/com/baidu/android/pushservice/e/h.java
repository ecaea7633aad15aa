/*
 * Handles the reply to the request held in b. On success it runs a step through b.i, reports the
 * code and a message built from the reply to b.c, then runs a second b.i step.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class h implements l {
    final g b;
    final c a;

    h(g bindParams, c resultListener) {
        this.b = bindParams;
        this.a = resultListener;
    }

    @Override
    public void a(int code, HashMap<String, String> result) {
        // A null result map drops the reply: no step runs and no listener is told.
        if (result != null) {
            String channelId = result.get("channel_id");
            String userId = result.get("user_id");
            String errorMsg = null;
            if (code == 0) {
                this.b.i.a(this.b.a_4, this.a);
            } else {
                errorMsg = result.get("error_msg");
            }
            // Holds only when both a.g() and b.b are true; it sets the message flag to 0,
            // otherwise 1, and is passed to the step that runs after success.
            boolean persistent = this.a.g() && this.b.b;
            if (this.b.c != null) {
                this.b.c.c(code, this.b.i.a(code, channelId, this.b.d_3, this.b.e, userId, errorMsg, persistent ? 0 : 1));
            }
            if (code == 0) {
                this.b.i.a(persistent, this.b.a_4, this.a);
            }
        }
    }
}
