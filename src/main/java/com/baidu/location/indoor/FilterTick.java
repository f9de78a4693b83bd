package com.baidu.location.indoor;

/**
 * The tick p posts as o: runs q's work, which reposts o, so p.a() can remove it.
 */
class r implements Runnable {
    final q a;

    r(final p owner) {
        this.a = new q(owner);
    }

    @Override
    public void run() {
        this.a.run();
    }
}
