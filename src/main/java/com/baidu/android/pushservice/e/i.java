/*
 * Handles a key/value reply. On success it either stores the pair through e and the db singleton,
 * or passes the value to e.a. It then reports the code and a message to d_3.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class i implements l {
    final d e;
    final boolean a_4;
    final String b;
    final String c;
    final a d_3;

    i(d pushRequestManager, boolean save, String key, String value, a responseCallback) {
        this.e = pushRequestManager;
        this.a_4 = save;
        this.b = key;
        this.c = value;
        this.d_3 = responseCallback;
    }

    @Override
    public void a(int code, HashMap<String, String> result) {
        String errorMsg = null;
        if (code != 0) {
            // The result map is read only on failure.
            errorMsg = result.get("error_msg");
        } else if (this.a_4) {
            this.e.d(this.b, this.c);
            com.baidu.android.pushservice.db.a.a().a(this.b, this.c);
        } else {
            // With a_4 false, a success sends only the value to e.a, with a null first argument
            // and false.
            this.e.a(null, this.c, false);
        }
        if (this.d_3 != null) {
            String message = this.e.a(code, null, this.c, this.b, null, errorMsg, -1);
            // a_4 also picks the callback method: d when saving, b otherwise.
            if (this.a_4) {
                this.d_3.d(code, message);
            } else {
                this.d_3.b(code, message);
            }
        }
    }
}
