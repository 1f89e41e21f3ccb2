package com.linecorp.pion.share;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int alpha = 2130903079;
        public static final int font = 2130903178;
        public static final int fontProviderAuthority = 2130903180;
        public static final int fontProviderCerts = 2130903181;
        public static final int fontProviderFetchStrategy = 2130903182;
        public static final int fontProviderFetchTimeout = 2130903183;
        public static final int fontProviderPackage = 2130903184;
        public static final int fontProviderQuery = 2130903185;
        public static final int fontStyle = 2130903186;
        public static final int fontWeight = 2130903187;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131034226;
        public static final int notification_icon_bg_color = 2131034227;
        public static final int ripple_material_light = 2131034237;
        public static final int secondary_text_default_material_light = 2131034239;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099743;
        public static final int compat_button_inset_vertical_material = 2131099744;
        public static final int compat_button_padding_horizontal_material = 2131099745;
        public static final int compat_button_padding_vertical_material = 2131099746;
        public static final int compat_control_corner_material = 2131099747;
        public static final int notification_action_icon_size = 2131099757;
        public static final int notification_action_text_size = 2131099758;
        public static final int notification_big_circle_margin = 2131099759;
        public static final int notification_content_margin_start = 2131099760;
        public static final int notification_large_icon_height = 2131099761;
        public static final int notification_large_icon_width = 2131099762;
        public static final int notification_main_column_padding_top = 2131099763;
        public static final int notification_media_narrow_margin = 2131099764;
        public static final int notification_right_icon_size = 2131099765;
        public static final int notification_right_side_padding_top = 2131099766;
        public static final int notification_small_icon_background_padding = 2131099767;
        public static final int notification_small_icon_size_as_large = 2131099768;
        public static final int notification_subtext_size = 2131099769;
        public static final int notification_top_pad = 2131099770;
        public static final int notification_top_pad_large_text = 2131099771;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131165340;
        public static final int notification_bg = 2131165341;
        public static final int notification_bg_low = 2131165342;
        public static final int notification_bg_low_normal = 2131165343;
        public static final int notification_bg_low_pressed = 2131165344;
        public static final int notification_bg_normal = 2131165345;
        public static final int notification_bg_normal_pressed = 2131165346;
        public static final int notification_icon_background = 2131165347;
        public static final int notification_template_icon_bg = 2131165348;
        public static final int notification_template_icon_low_bg = 2131165349;
        public static final int notification_tile_bg = 2131165350;
        public static final int notify_panel_notification_icon_bg = 2131165351;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131230733;
        public static final int action_divider = 2131230735;
        public static final int action_image = 2131230736;
        public static final int action_text = 2131230742;
        public static final int actions = 2131230743;
        public static final int async = 2131230751;
        public static final int blocking = 2131230761;
        public static final int chronometer = 2131230770;
        public static final int forever = 2131230795;
        public static final int icon = 2131230798;
        public static final int icon_group = 2131230799;
        public static final int info = 2131230803;
        public static final int italic = 2131230805;
        public static final int line1 = 2131230809;
        public static final int line3 = 2131230810;
        public static final int normal = 2131230823;
        public static final int notification_background = 2131230824;
        public static final int notification_main_column = 2131230825;
        public static final int notification_main_column_container = 2131230826;
        public static final int right_icon = 2131230850;
        public static final int right_side = 2131230851;
        public static final int tag_transition_group = 2131230883;
        public static final int text = 2131230886;
        public static final int text2 = 2131230887;
        public static final int time = 2131230890;
        public static final int title = 2131230891;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131296261;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131361832;
        public static final int notification_action_tombstone = 2131361833;
        public static final int notification_template_custom_big = 2131361834;
        public static final int notification_template_icon_group = 2131361835;
        public static final int notification_template_part_chronometer = 2131361836;
        public static final int notification_template_part_time = 2131361837;
    }

    public static final class string {
        private string() {
        }

        public static final int share_title = 2131558495;
        public static final int status_bar_notification_info_overflow = 2131558496;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131624184;
        public static final int TextAppearance_Compat_Notification_Info = 2131624185;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624186;
        public static final int TextAppearance_Compat_Notification_Time = 2131624187;
        public static final int TextAppearance_Compat_Notification_Title = 2131624188;
        public static final int Widget_Compat_NotificationActionContainer = 2131624296;
        public static final int Widget_Compat_NotificationActionText = 2131624297;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ColorStateListItem = {
                android.R.attr.color, android.R.attr.alpha, 2130903079
        };
        public static final int ColorStateListItem_android_color = 0x00000000;
        public static final int ColorStateListItem_android_alpha = 0x00000001;
        public static final int ColorStateListItem_alpha = 0x00000002;
        public static final int[] FontFamily = {
                2130903180, 2130903181, 2130903182,
                2130903183, 2130903184, 2130903185
        };
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamilyFont = {
                android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, 2130903178,
                2130903186, 2130903187
        };
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_font = 0x00000003;
        public static final int FontFamilyFont_fontStyle = 0x00000004;
        public static final int FontFamilyFont_fontWeight = 0x00000005;
    }
}
