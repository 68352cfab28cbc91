package com.evnovel.ghostfinder;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int aliendot=0x7f020000;
        public static final int cam_overlayb=0x7f020001;
        public static final int cambutton=0x7f020002;
        public static final int cambutton_pressed=0x7f020003;
        public static final int camera_button=0x7f020004;
        public static final int frameb=0x7f020005;
        public static final int gff=0x7f020006;
        public static final int ghost1=0x7f020007;
        public static final int ghost10=0x7f020008;
        public static final int ghost11=0x7f020009;
        public static final int ghost12=0x7f02000a;
        public static final int ghost13=0x7f02000b;
        public static final int ghost14=0x7f02000c;
        public static final int ghost15=0x7f02000d;
        public static final int ghost16=0x7f02000e;
        public static final int ghost17=0x7f02000f;
        public static final int ghost18=0x7f020010;
        public static final int ghost19=0x7f020011;
        public static final int ghost2=0x7f020012;
        public static final int ghost20=0x7f020013;
        public static final int ghost21=0x7f020014;
        public static final int ghost22=0x7f020015;
        public static final int ghost23=0x7f020016;
        public static final int ghost24=0x7f020017;
        public static final int ghost25=0x7f020018;
        public static final int ghost26=0x7f020019;
        public static final int ghost27=0x7f02001a;
        public static final int ghost28=0x7f02001b;
        public static final int ghost29=0x7f02001c;
        public static final int ghost3=0x7f02001d;
        public static final int ghost30=0x7f02001e;
        public static final int ghost4=0x7f02001f;
        public static final int ghost5=0x7f020020;
        public static final int ghost6=0x7f020021;
        public static final int ghost7=0x7f020022;
        public static final int ghost8=0x7f020023;
        public static final int ghost9=0x7f020024;
        public static final int ghost_folder=0x7f020025;
        public static final int ghost_icon=0x7f020026;
        public static final int green=0x7f020027;
        public static final int howtocapture=0x7f020028;
        public static final int howtofinder=0x7f020029;
        public static final int led_active2=0x7f02002a;
        public static final int led_active3=0x7f02002b;
        public static final int led_inactive2=0x7f02002c;
        public static final int led_inactive3=0x7f02002d;
        public static final int options=0x7f02002e;
        public static final int options_button=0x7f02002f;
        public static final int options_pressed=0x7f020030;
        public static final int radarscreenb=0x7f020031;
        public static final int red=0x7f020032;
        public static final int yellow=0x7f020033;
    }
    public static final class id {
        public static final int audio=0x7f090003;
        public static final int horror=0x7f090004;
        public static final int howto=0x7f090001;
        public static final int override=0x7f090005;
        public static final int rateit=0x7f090007;
        public static final int scrollView1=0x7f090000;
        public static final int settings=0x7f090002;
        public static final int supportus=0x7f090006;
    }
    public static final class layout {
        public static final int howto_layout=0x7f030000;
        public static final int splash_bootup_layout=0x7f030001;
    }
    public static final class menu {
        public static final int splash__bootup=0x7f080000;
    }
    public static final class raw {
        public static final int ghost_ambience=0x7f040000;
        public static final int ghost_breath=0x7f040001;
        public static final int ghost_entity=0x7f040002;
        public static final int ghost_flyby=0x7f040003;
        public static final int ghost_laughing=0x7f040004;
        public static final int ghost_laughing2=0x7f040005;
        public static final int ghost_mirror=0x7f040006;
        public static final int ghost_moan=0x7f040007;
        public static final int ghost_moan2=0x7f040008;
        public static final int ghost_no=0x7f040009;
        public static final int ghost_presence=0x7f04000a;
        public static final int ghost_scream=0x7f04000b;
        public static final int ghost_screams=0x7f04000c;
        public static final int ghost_supernatural=0x7f04000d;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
