/*
 * Wraps one report file as an ao, exposing the file, its name with and without extension, a
 * one-element file array and a read-only header map, and deleting the file on request. Headers are
 * settled in the constructor, so later writes to the file do not change them.
 */
package com.crashlytics.android.c;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ar implements ao {
   private final File file;
   private final File[] files;
   private final Map<String, String> headers;


   public ar(File file) {
      this(file, Collections.<String, String>emptyMap());
   }

   public ar(File file, Map<String, String> map) {
      this.file = file;
      this.files = new File[]{file};
      // Copying into a new HashMap keeps later changes to the caller's map out of this report. The
      // putAll below overwrites caller entries with matching keys. File.length() is also 0 for a
      // file that does not exist.
      this.headers = new HashMap<String, String>(map);
      // An empty report file gets the default headers
      if(this.file.length() == 0L) {
         this.headers.putAll(ap.a_4);
      }

   }

   public String a() {
      return this.c().getName();
   }

   public String b() {
      String name = this.a();
      // A name without a dot gives -1, and substring then throws
      // StringIndexOutOfBoundsException. "crash.cls" yields "crash".
      int dotIndex = name.lastIndexOf('.');
      return name.substring(0, dotIndex);
   }

   public File c() {
      return this.file;
   }

   public File[] d() {
      return this.files;
   }

   public Map<String, String> e() {
      return Collections.unmodifiableMap(this.headers);
   }

   public void f() {
      a.a.a.a.c.g().a("CrashlyticsCore", "Removing report at " + this.file.getPath());
      this.file.delete();
   }

   public ao.a_2 g() {
      return ao.a_2.JAVA;
   }
}
