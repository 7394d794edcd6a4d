package net.cs76.projects.nPuzzleSTAFF;

public final class R {
    public static final class anim {
        public static final int slide_down=0x7f040000;
        public static final int slide_left=0x7f040001;
        public static final int slide_right=0x7f040002;
        public static final int slide_up=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int holder=0x7f020001;
        public static final int ic_menu_delete=0x7f020002;
        public static final int ic_menu_easy=0x7f020003;
        public static final int ic_menu_hard=0x7f020004;
        public static final int ic_menu_med=0x7f020005;
        public static final int ic_menu_rotate=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int puzzle_0=0x7f020008;
        public static final int puzzle_1=0x7f020009;
        public static final int puzzle_2=0x7f02000a;
        public static final int puzzle_3=0x7f02000b;
        public static final int puzzle_4=0x7f02000c;
        public static final int puzzle_5=0x7f02000d;
        public static final int puzzle_6=0x7f02000e;
        public static final int puzzle_7=0x7f02000f;
        public static final int puzzle_8=0x7f020010;
        public static final int puzzle_9=0x7f020011;
    }
    public static final class id {
        public static final int board=0x7f070000;
        public static final int countdown=0x7f070001;
        public static final int image_selection=0x7f070002;
        public static final int instructions=0x7f070003;
        public static final int listview=0x7f070004;
        public static final int item=0x7f070005;
        public static final int img=0x7f070006;
        public static final int txt=0x7f070007;
        public static final int won_image=0x7f070008;
        public static final int won_text=0x7f070009;
        public static final int moves=0x7f07000a;
        public static final int cool=0x7f07000b;
        public static final int menu_shuffle=0x7f07000c;
        public static final int menu_quit=0x7f07000d;
        public static final int menu_easy=0x7f07000e;
        public static final int menu_medium=0x7f07000f;
        public static final int menu_hard=0x7f070010;
    }
    public static final class layout {
        public static final int game_play=0x7f030000;
        public static final int image_selection=0x7f030001;
        public static final int imagelist_item=0x7f030002;
        public static final int you_win=0x7f030003;
    }
    public static final class menu {
        public static final int options_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int select=0x7f050001;
        public static final int won=0x7f050002;
        public static final int win_button_text=0x7f050003;
        public static final int menu_easy=0x7f050004;
        public static final int menu_medium=0x7f050005;
        public static final int menu_hard=0x7f050006;
        public static final int menu_shuffle=0x7f050007;
        public static final int menu_quit=0x7f050008;
    }
}
