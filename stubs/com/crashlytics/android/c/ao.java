// Stand-in for the crash-report interface of Crashlytics' internal package (served by no
// registry): the members com.crashlytics.android.c.ar implements.
package com.crashlytics.android.c;

import java.io.File;
import java.util.Map;

interface ao {

    enum a_2 {
        JAVA
    }

    String a();

    String b();

    File c();

    File[] d();

    Map<String, String> e();

    void f();

    a_2 g();
}
