/*
 * Holds three h_2 values in one process-wide a_2 instance. d() builds that instance on first use,
 * taking each value from the object returned by f.a().f() and falling back to the matching static
 * g method when that value is null. Only b() reaches the instance. c() calls d() on each held
 * value that is a c.d.c.g.
 */
package c.h;

import c.d.c.c_2;
import c.g.f;
import c.g.g;
import c.h_2;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 {
    private final h_2 a;

    private final h_2 b;

    private final h_2 c_4;

    private static final AtomicReference<a_2> d =
            new AtomicReference<a_2>();

    /**
     * Lock-free lazy start: any number of threads may build an a_2, but compareAndSet lets only
     * the first one publish it. The others release their copy through c() and loop back to read
     * the winner.
     */
    private static a_2 d() {
        while (true) {
            a_2 service = d.get();
            if (service != null) {
                return service;
            }

            service = new a_2();
            if (d.compareAndSet(null, service)) {
                return service;
            }

            // no point keeping more than one around
            service.c();

        }
    }

    private a_2() {
        //singleton
        f registry = f.a();
        g set = registry.f();

        h_2 cache = set.d();
        if (cache != null) {
            a = cache;
        } else {
            a = g.a();
        }

        h_2 sec = set.e();
        if (sec != null) {
            b = sec;
        } else {
            b = g.b();
        }

        h_2 third = set.f();
        if (third != null) {
            c_4 = third;
        } else {
            c_4 = g.c();
        }
    }

    public static h_2 a() {
        return c_2.a;
    }

    public static h_2 b() {
        return c.g.c_2.a(d().b);
    }

    synchronized void c() {
        if (a instanceof c.d.c.g) {
            c.d.c.g releasable = (c.d.c.g) a;
            releasable.d();
        }

        if (b instanceof c.d.c.g) {
            c.d.c.g releasable = (c.d.c.g) b;
            releasable.d();
        }

        if (c_4 instanceof c.d.c.g) {
            c.d.c.g releasable = (c.d.c.g) c_4;
            releasable.d();
        }
    }
}
