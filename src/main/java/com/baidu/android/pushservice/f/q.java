/*
 * Runs a send through p when the check on p.a_4 passes; otherwise it returns, logging only when
 * a_2.a is true.
 */
package com.baidu.android.pushservice.f;

import com.baidu.android.pushservice.a_2;

class q implements Runnable {
    final p b;
    final boolean a_4;

    q(p baseSender, boolean force) {
        this.b = baseSender;
        this.a_4 = force;
    }

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(this.b.a_4)) {
            if (a_2.a(this.b.a_4)) {
                com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
                return;
            }
            return;
        }
        p.a(this.b, this.a_4);
        // Reset only after a send attempt, not on the early returns.
        this.b.c_3 = false;
    }
}
