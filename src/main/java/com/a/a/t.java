/*
 * Abstract two-way converter: subclasses supply a (write one value) and b (read one value), and
 * the final helpers build on them. Reading wraps a Reader or String in a com.a.a.d.a_2; writing
 * goes into a com.a.a.b.a.f to produce a j.
 */
package com.a.a;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public abstract class t<T> {
    public abstract void a(com.a.a.d.c_2 out, T value) throws IOException;
    public abstract T b(com.a.a.d.a_2 in) throws IOException;

    /**
     * The returned adapter deals with null on both sides, so this adapter's a and b never receive
     * a null value or a NULL token.
     */
    public final t<T> a() {
        return new t<T>() {
            @Override
            public void a(com.a.a.d.c_2 out, T value) throws IOException {
                if (value == null) {
                    out.f();
                } else {
                    t.this.a(out, value);
                }
            }

            @Override
            public T b(com.a.a.d.a_2 reader) throws IOException {
                if (reader.f() == com.a.a.d.b_2.NULL) {
                    reader.j();
                    return null;
                }
                return t.this.b(reader);
            }
        };
    }

    public final j a(T value) {
        try {
            com.a.a.b.a.f jsonWriter = new com.a.a.b.a.f();
            a(jsonWriter, value);
            return jsonWriter.a();
        } catch (IOException e) {
            throw new k(e);
        }
    }

    public final T a(Reader in) throws IOException {
        com.a.a.d.a_2 reader = new com.a.a.d.a_2(in);
        return b(reader);
    }

    public final T a(String json) throws IOException {
        return a(new StringReader(json));
    }
}
