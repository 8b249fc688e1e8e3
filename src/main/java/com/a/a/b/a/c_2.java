/*
 * Reads and writes Date values as strings. The factory in a returns this adapter only for the Date
 * type. Reads try the default-locale format, then the US format, then a third parser; writes
 * always use the US format. Both DateFormat fields are used only inside synchronized methods,
 * because DateFormat instances are not thread-safe.
 */
package com.a.a.b.a;

import com.json.r;
import com.json.t;
import com.json.u;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

public final class c_2 extends t {
    public static final u a = new u() {
        @Override
        public <T> t<T> a(com.a.a.e gson, com.a.a.c.a_2<T> typeToken) {
            return typeToken.a() == Date.class ? (t<T>) new c_2() : null;
        }
    };

    private final DateFormat b;

    private final DateFormat c;

    public c_2() {
        this.b = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US);
        this.c = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT);
    }

    @Override
    public void a(com.a.a.d.c_2 out, Object value) throws IOException {
        a(out, (Date) value);
    }

    @Override
    public Object b(com.a.a.d.a_2 in) throws IOException {
        return a(in);
    }

    public Date a(com.a.a.d.a_2 in) throws IOException {
        // A JSON null token is consumed with j() and read as null, so it is never parsed as a date
        // string.
        if (in.f() == com.a.a.d.b_2.NULL) {
            in.j();
            return null;
        }
        String date = in.h();
        return b(date);
    }

    private synchronized Date b(String json) {
        // Try the local format first
        try {
            return c.parse(json);
        } catch (ParseException e) {
            //ignore
        }
        try {
            return b.parse(json);
        } catch (ParseException ignored) {
        }
        // Only a failure of this last attempt escapes, wrapped in r together with the input text.
        // Earlier ParseExceptions are swallowed so the next format gets a turn.
        try {
            return com.a.a.b.a.a.a_2.a(json, new ParsePosition(0));
        } catch (ParseException e) {
            throw new r(json, e);
        }
    }

    public synchronized void a(com.a.a.d.c_2 out, Date value) throws IOException {
        if (value == null) {
            out.f();
        } else {
            // Use the en format for serialization
            String dateFormatAsString = b.format(value);
            out.b(dateFormatAsString);
        }
    }
}
