package com.sun.jna;

public final class R {
    private R() {
    }

    public static final class string {
        public static int jna_library_appname = 2131951711;

        private string() {
        }
    }
}
