/*
 * Holds an ad response: int c, strings m and p, and list s of ADBean entries whose fields are only
 * strings, ints and string lists. ADBean is Serializable on its own, and the outer class gets
 * Serializable and the ok flag from BaseBean.
 */
package com.nordelor.changreader.bean;

import java.io.Serializable;
import java.util.List;

// 广告接口返回数据
public class ADResponseBean extends BaseBean {

    public int c;
    public String m;
    public String p;
    public List<ADBean> s;

    public static class ADBean implements Serializable {
        public String a1;
        public int a2;
        public String a21;
        public List<String> a22;
        public List<String> a23;
        public String a3;
        public int r1;
        public String r2;
        public String r3;
        public String r4;
        public int r5;
        public int r6;
        public String r7;
        public List<String> t1;
        public List<String> t2;
        public List<String> t3;
        public List<String> t4;
        public List<String> t5;
        public List<String> t6;
    }
}
