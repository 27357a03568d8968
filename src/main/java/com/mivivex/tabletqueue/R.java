package com.mivivex.tabletqueue;

public final class R {
    private R() { }

    public static final class string {
        private string() { }
        public static int app_name = 0x7f0a0001;
        public static int club_ready = 0x7f0a0002;
        public static int club_failed = 0x7f0a0003;
    }

    public static final class xml {
        private xml() { }
        public static int club_data_extraction_rules = 0x7f0d0000;
    }

    public static final class drawable {
        private drawable() { }
        public static int installation_icon             = 0x7f040007;
        public static int installation_icon_foreground  = 0x7f040008;
        public static int caltevio_logo             = 0x7f040016;
    }

    public static final class color {
        private color() { }
        public static int installation_icon_background   = 0x7f020004;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int caltevio_launcher = 0x7f090000;
    }

    public static final class font {
        private font() { }
        public static int club_arabic_regular   = 0x7f050001;
        public static int club_arabic_semibold  = 0x7f050002;
        public static int club_arabic_bold      = 0x7f050000;
        public static int club_manrope_regular  = 0x7f050005;
        public static int club_manrope_semibold = 0x7f050006;
        public static int club_manrope_bold     = 0x7f050004;
        public static int club_barlow_semibold  = 0x7f050003;
    }
}
