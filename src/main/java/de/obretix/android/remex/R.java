package de.obretix.android.remex;

public final class R {
    public static final class array {
        public static final int preferences_order_keys=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_media_next=0x7f020000;
        public static final int ic_media_pause=0x7f020001;
        public static final int ic_media_play=0x7f020002;
        public static final int ic_media_previous=0x7f020003;
        public static final int ic_menu_sort_alphabetically=0x7f020004;
        public static final int ic_menu_view=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int info=0x7f020007;
        public static final int logo=0x7f020008;
        public static final int next=0x7f020009;
        public static final int pause=0x7f02000a;
        public static final int play=0x7f02000b;
        public static final int previous=0x7f02000c;
        public static final int remex_playlist_active=0x7f02000d;
        public static final int remex_playlist_inactive=0x7f02000e;
        public static final int settings=0x7f02000f;
        public static final int test_cover=0x7f020010;
    }
    public static final class id {
        public static final int Button01=0x7f080015;
        public static final int Button02=0x7f080016;
        public static final int Chronometer01=0x7f08000c;
        public static final int EditText01=0x7f080013;
        public static final int EditText02=0x7f080014;
        public static final int ImageView01=0x7f080002;
        public static final int LinearLayout01=0x7f080001;
        public static final int LinearLayout02=0x7f080007;
        public static final int LinearLayout03=0x7f080006;
        public static final int LinearLayout04=0x7f080003;
        public static final int LinearLayout05=0x7f08000b;
        public static final int ListView01=0x7f08000f;
        public static final int SeekBar01=0x7f08000d;
        public static final int TextView01=0x7f080000;
        public static final int TextView02=0x7f080004;
        public static final int TextView03=0x7f080005;
        public static final int TextView04=0x7f08000e;
        public static final int artist=0x7f080012;
        public static final int btNext=0x7f08000a;
        public static final int btPause=0x7f080009;
        public static final int btPrev=0x7f080008;
        public static final int info=0x7f080018;
        public static final int playlistcover=0x7f080010;
        public static final int reconnect=0x7f080019;
        public static final int settings=0x7f080017;
        public static final int title=0x7f080011;
    }
    public static final class layout {
        public static final int info=0x7f030000;
        public static final int main=0x7f030001;
        public static final int playlist=0x7f030002;
        public static final int playlistrow=0x7f030003;
        public static final int settings=0x7f030004;
        public static final int test=0x7f030005;
    }
    public static final class menu {
        public static final int mainmenu=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int appinfo=0x7f060003;
        public static final int connection_error=0x7f060002;
        public static final int hello=0x7f060000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
