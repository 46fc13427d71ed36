package live.wallpaper;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bullet1=0x7f020000;
        public static final int bullet2=0x7f020001;
        public static final int bullet3=0x7f020002;
        public static final int bullet4=0x7f020003;
        public static final int hit_logo=0x7f020004;
        public static final int icon=0x7f020005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int gun_shot1=0x7f050000;
        public static final int gun_shot2=0x7f050001;
        public static final int gun_shot3=0x7f050002;
        public static final int gun_shot4=0x7f050003;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int text=0x7f060003;
        public static final int wallapapr_name=0x7f060002;
    }
    public static final class xml {
        public static final int wlp=0x7f040000;
    }
}
