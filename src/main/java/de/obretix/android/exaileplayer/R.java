package de.obretix.android.exaileplayer;

public final class R {
    public static final class array {
        public static final int preferences_order_keys=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int info=0x7f020001;
        public static final int logo=0x7f020002;
        public static final int next=0x7f020003;
        public static final int pause=0x7f020004;
        public static final int play=0x7f020005;
        public static final int previous=0x7f020006;
        public static final int remex_playlist_active=0x7f020007;
        public static final int remex_playlist_inactive=0x7f020008;
        public static final int settings=0x7f020009;
    }
    public static final class id {
        public static final int Button01=0x7f08000c;
        public static final int Button02=0x7f08000d;
        public static final int EditText01=0x7f080009;
        public static final int EditText02=0x7f08000b;
        public static final int ImageView01=0x7f080001;
        public static final int LinearLayout01=0x7f080000;
        public static final int LinearLayout02=0x7f080003;
        public static final int ScrollView01=0x7f080007;
        public static final int TableLayout01=0x7f080008;
        public static final int TextView01=0x7f080002;
        public static final int TextView02=0x7f08000a;
        public static final int btNext=0x7f080006;
        public static final int btPause=0x7f080005;
        public static final int btPrev=0x7f080004;
        public static final int info=0x7f08000f;
        public static final int playlist=0x7f080010;
        public static final int settings=0x7f08000e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int playlist=0x7f030001;
        public static final int settings=0x7f030002;
    }
    public static final class menu {
        public static final int mainmenu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int connection_error=0x7f060002;
        public static final int hello=0x7f060000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
