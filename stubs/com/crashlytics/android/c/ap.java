// Stand-in for Crashlytics' report-header holder (served by no registry): a_4 holds the default
// headers an empty report file gets, as a plain map.
package com.crashlytics.android.c;

import java.util.Collections;
import java.util.Map;

class ap {

    static final Map<String, String> a_4 = Collections.singletonMap("report_empty", "true");
}
