package com.crashlytics.android.c;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ar implements ao {
   private final File a_4;
   private final File[] b;
   private final Map<String, String> c_2;


   public ar(File file) {
      this(file, Collections.<String, String>emptyMap());
   }

   public ar(File file, Map<String, String> map) {
      this.a_4 = file;
      this.b = new File[]{file};
      // Copies the caller's map, so later changes to it do not reach this report.
      this.c_2 = new HashMap<String, String>(map);
      // An empty report file gets the default headers
      if(this.a_4.length() == 0L) {
         this.c_2.putAll(ap.a_4);
      }

   }

   public String a() {
      return this.c().getName();
   }

   public String b() {
      String name = this.a();
      // 46 is the '.' character. A name without a dot gives -1, and substring then throws
      // StringIndexOutOfBoundsException. "crash.cls" yields "crash".
      int dotIndex = name.lastIndexOf(46);
      return name.substring(0, dotIndex);
   }

   public File c() {
      return this.a_4;
   }

   public File[] d() {
      return this.b;
   }

   public Map<String, String> e() {
      // Read-only view; callers cannot change the stored headers.
      return Collections.unmodifiableMap(this.c_2);
   }

   public void f() {
      a.a.a.a.c instance = a.a.a.a.c.g();
      StringBuilder builder = (new StringBuilder()).append("Removing report at ");
      String path = this.a_4.getPath();
      String message = builder.append(path).toString();
      instance.a("CrashlyticsCore", message);
      this.a_4.delete();
   }

   public ao.a_2 g() {
      return ao.a_2.JAVA;
   }
}
