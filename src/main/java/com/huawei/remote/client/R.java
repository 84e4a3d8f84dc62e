package com.huawei.remote.client;

public final class R {
	public static final class anim {
		public static final int remote_popup_enter = 0x7f04000b;
		public static final int remote_popup_exit = 0x7f04000c;
		public static final int remote_smooth_hide = 0x7f04000d;
		public static final int remote_smooth_show = 0x7f04000e;
		public static final int remote_touch_track_down = 0x7f04000f;
		public static final int remote_touch_track_left = 0x7f040010;
		public static final int remote_touch_track_right = 0x7f040011;
		public static final int remote_touch_track_up = 0x7f040012;
	}
	public static final class attr {
/**
 * 自定义属性，用于表明一个按钮的状态
 * @attr name com.huawei.remote.client:checked
 */
		public static final int checked = 0x7f010015;
/**
 * 触摸抛点的参数高度
 * @attr name com.huawei.remote.client:pointHeight
 */
		public static final int pointHeight = 0x7f010017;
/**
 * 触摸抛点的参数宽度
 * @attr name com.huawei.remote.client:pointWidth
 */
		public static final int pointWidth = 0x7f010016;
	}
	public static final class color {
		public static final int remote_devices_info_tv_color_selector = 0x7f050036;
		public static final int remote_speech_color = 0x7f050020;
		public static final int remote_touch_hint_text_color_selector = 0x7f050037;
	}
	public static final class dimen {
		public static final int devices_list_item_height = 0x7f06006b;
		public static final int devices_list_item_padding = 0x7f06006c;
		public static final int devices_list_item_text_size = 0x7f06006d;
		public static final int main_back_bottom_padding_bottom = 0x7f060068;
		public static final int main_bottom_back = 0x7f060069;
		public static final int main_bottom_back_size = 0x7f06006a;
		public static final int main_keyboard_size = 0x7f060064;
		public static final int main_mouse_size = 0x7f060065;
		public static final int main_topbar_device_height = 0x7f06005d;
		public static final int main_topbar_device_width = 0x7f06005c;
		public static final int main_topbar_height = 0x7f060057;
		public static final int main_topbar_item_height = 0x7f060059;
		public static final int main_topbar_item_padding_h = 0x7f06005a;
		public static final int main_topbar_item_padding_v = 0x7f06005b;
		public static final int main_topbar_item_width = 0x7f060058;
		public static final int main_topbar_padding = 0x7f06005e;
		public static final int main_topbar_text_size = 0x7f06005f;
		public static final int main_tv_buttons_height = 0x7f060062;
		public static final int main_tv_buttons_width = 0x7f060061;
		public static final int main_tv_lighting_height = 0x7f060060;
		public static final int main_tv_top_buttons_margin_top = 0x7f060063;
		public static final int main_tv_touch_track_height = 0x7f060067;
		public static final int main_tv_touch_track_width = 0x7f060066;
	}
	public static final class drawable {
		public static final int remote_bar_btn_device_off = 0x7f0200d0;
		public static final int remote_bar_btn_device_on = 0x7f0200d1;
		public static final int remote_bar_btn_pressed = 0x7f0200d2;
		public static final int remote_bar_btn_selector = 0x7f0200d3;
		public static final int remote_bar_devices_arrow = 0x7f0200d4;
		public static final int remote_bar_home_normal = 0x7f0200d5;
		public static final int remote_bar_mode_keyboard = 0x7f0200d6;
		public static final int remote_bar_mode_mouse = 0x7f0200d7;
		public static final int remote_bar_mode_touch = 0x7f0200d8;
		public static final int remote_bg = 0x7f0200d9;
		public static final int remote_box_name_selector = 0x7f0200da;
		public static final int remote_choose_mode_bg = 0x7f0200db;
		public static final int remote_devices_checked = 0x7f0200dc;
		public static final int remote_devices_img_selector = 0x7f0200dd;
		public static final int remote_devices_list_bg = 0x7f0200de;
		public static final int remote_devices_list_divider = 0x7f0200df;
		public static final int remote_icon = 0x7f0200e0;
		public static final int remote_keyboard_bg = 0x7f0200e1;
		public static final int remote_keyboard_direction_down_pressed = 0x7f0200e2;
		public static final int remote_keyboard_direction_left_pressed = 0x7f0200e3;
		public static final int remote_keyboard_direction_ok_pressed = 0x7f0200e4;
		public static final int remote_keyboard_direction_region = 0x7f0200e5;
		public static final int remote_keyboard_direction_right_pressed = 0x7f0200e6;
		public static final int remote_keyboard_direction_up_pressed = 0x7f0200e7;
		public static final int remote_light = 0x7f0200e8;
		public static final int remote_mode_ic_checked = 0x7f0200e9;
		public static final int remote_mode_ic_keyboard = 0x7f0200ea;
		public static final int remote_mode_ic_mouse = 0x7f0200eb;
		public static final int remote_mode_ic_touch = 0x7f0200ec;
		public static final int remote_mode_ic_unchecked = 0x7f0200ed;
		public static final int remote_mode_item_bg_selector = 0x7f0200ee;
		public static final int remote_mode_item_bg_selector_shape = 0x7f0200ef;
		public static final int remote_mouse_bg = 0x7f0200f0;
		public static final int remote_touch_arrow_down = 0x7f0200f1;
		public static final int remote_touch_arrow_left = 0x7f0200f2;
		public static final int remote_touch_arrow_right = 0x7f0200f3;
		public static final int remote_touch_arrow_up = 0x7f0200f4;
		public static final int remote_touch_point = 0x7f0200f5;
		public static final int remote_tv_back_btn_selector = 0x7f0200f6;
		public static final int remote_tv_back_normal = 0x7f0200f7;
		public static final int remote_tv_back_pressed = 0x7f0200f8;
		public static final int remote_tv_home_btn_selector = 0x7f0200f9;
		public static final int remote_tv_home_normal = 0x7f0200fa;
		public static final int remote_tv_home_pressed = 0x7f0200fb;
		public static final int remote_tv_menu_btn_selector = 0x7f0200fc;
		public static final int remote_tv_menu_normal = 0x7f0200fd;
		public static final int remote_tv_menu_pressed = 0x7f0200fe;
		public static final int remote_tv_val_down_btn_selector = 0x7f0200ff;
		public static final int remote_tv_val_up_btn_selector = 0x7f020100;
		public static final int remote_tv_volume_down_normal = 0x7f020101;
		public static final int remote_tv_volume_down_pressed = 0x7f020102;
		public static final int remote_tv_volume_up_normal = 0x7f020103;
		public static final int remote_tv_volume_up_pressed = 0x7f020104;
	}
	public static final class id {
		public static final int remote_devices_img = 0x7f0901d6;
		public static final int remote_devices_info = 0x7f0901d7;
		public static final int remote_devices_info_iv = 0x7f0901d9;
		public static final int remote_devices_info_tv = 0x7f0901d8;
		public static final int remote_dmr_list = 0x7f0901e3;
		public static final int remote_gateway_iv_check = 0x7f0901e4;
		public static final int remote_gateway_tv_device = 0x7f0901e5;
		public static final int remote_home_btn = 0x7f0901d5;
		public static final int remote_iv_lightalert = 0x7f0901db;
		public static final int remote_layController = 0x7f0901d3;
		public static final int remote_mode_list_iv_keyboard = 0x7f0901f0;
		public static final int remote_mode_list_iv_mouse = 0x7f0901f2;
		public static final int remote_mode_list_iv_touch = 0x7f0901f4;
		public static final int remote_mode_list_ll_keyboard = 0x7f0901ef;
		public static final int remote_mode_list_ll_mouse = 0x7f0901f1;
		public static final int remote_mode_list_ll_touch = 0x7f0901f3;
		public static final int remote_mouse_bg = 0x7f0901e1;
		public static final int remote_region_tv_keyboard = 0x7f0901e0;
		public static final int remote_switch_mode_btn = 0x7f0901da;
		public static final int remote_title_layout = 0x7f0901d4;
		public static final int remote_touch_gesture_cursor = 0x7f0901ee;
		public static final int remote_touch_hint = 0x7f0901ec;
		public static final int remote_touch_point = 0x7f0901ed;
		public static final int remote_touch_stub = 0x7f0901e6;
		public static final int remote_touch_track_down = 0x7f0901eb;
		public static final int remote_touch_track_left = 0x7f0901e8;
		public static final int remote_touch_track_right = 0x7f0901ea;
		public static final int remote_touch_track_up = 0x7f0901e9;
		public static final int remote_touch_tracker = 0x7f0901e7;
		public static final int remote_tv_back_btn = 0x7f0901e2;
		public static final int remote_tv_home_btn = 0x7f0901dc;
		public static final int remote_tv_menu_btn = 0x7f0901dd;
		public static final int remote_tv_volumedown_btn = 0x7f0901de;
		public static final int remote_tv_volumeup_btn = 0x7f0901df;
	}
	public static final class layout {
		public static final int remote_controller = 0x7f030036;
		public static final int remote_gateway_list = 0x7f030037;
		public static final int remote_gateway_list_item = 0x7f030038;
		public static final int remote_main = 0x7f030039;
		public static final int remote_touch = 0x7f03003a;
		public static final int romate_choose_mode = 0x7f03003b;
	}
	public static final class string {
		public static final int remote_app_name = 0x7f0700da;
		public static final int remote_back = 0x7f0700d5;
		public static final int remote_change_mode_txt = 0x7f0700d6;
		public static final int remote_controller_connect_fail = 0x7f0700cf;
		public static final int remote_controller_connecting = 0x7f0700ce;
		public static final int remote_controller_disconnected = 0x7f0700d1;
		public static final int remote_controller_no_wifi = 0x7f0700d0;
		public static final int remote_controller_search_fail = 0x7f0700cc;
		public static final int remote_controller_search_success = 0x7f0700cd;
		public static final int remote_controller_searching = 0x7f0700cb;
		public static final int remote_keyboard_mode_txt = 0x7f0700d7;
		public static final int remote_mouse_mode_txt = 0x7f0700d8;
		public static final int remote_touch_hint = 0x7f0700d4;
		public static final int remote_touch_mode_txt = 0x7f0700d9;
		public static final int remote_twice_action_back = 0x7f0700d3;
		public static final int remote_twice_action_exit = 0x7f0700d2;
	}
	public static final class style {
		public static final int divider = 0x7f08000f;
		public static final int popupAnimation = 0x7f08000d;
		public static final int tvButtons = 0x7f08000e;
	}
	public static final class styleable {
		/** The attributes for a CheckButton.
           @attr name com.huawei.remote.client:checked
         */
		public static final int[] CheckButton = {
			0x7f010015
		};
		/**
		  <p>This symbol is the offset where the {@link com.huawei.remote.client.R.attr#checked}
		  attribute's value can be found in the {@link #CheckButton} array.
		  @attr name com.huawei.remote.client:checked
		*/
		public static final int CheckButton_checked = 0;
		/** Attributes that can be used with a TouchPoint.
           @attr name com.huawei.remote.client:pointWidth com.huawei.remote.client:pointHeight
         */
		public static final int[] TouchPoint = {
			0x7f010016, 0x7f010017
		};
		/**
		  <p>This symbol is the offset where the {@link com.huawei.remote.client.R.attr#pointHeight}
		  attribute's value can be found in the {@link #TouchPoint} array.
		  @attr name com.huawei.remote.client:pointHeight
		*/
		public static final int TouchPoint_pointHeight = 1;
		/**
		  <p>This symbol is the offset where the {@link com.huawei.remote.client.R.attr#pointWidth}
		  attribute's value can be found in the {@link #TouchPoint} array.
		  @attr name com.huawei.remote.client:pointWidth
		*/
		public static final int TouchPoint_pointWidth = 0;
	};
}
