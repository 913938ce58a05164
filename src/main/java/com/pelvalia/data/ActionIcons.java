/*
 * Looks up the drawable resource for a numeric action icon id, where ids 1 to 37 index straight
 * into a fixed table.
 */
package com.pelvalia.data;

import com.pelvalia.player.R;

/**
 * Maps action icon ids to their drawable resources.
 * 
 */
public class ActionIcons {

	/**
	 * Entry 0 is 0 so that each icon id equals its array position: id 1 gives the info drawable
	 * and id 2 gives audio. The trailing markers show ids 1, 11, 21 and 31. The table holds 38
	 * entries.
	 */
	private static final int[] iconResIds = {
		0,
		R.drawable.layar_action_01_info,				 // 1
		R.drawable.layar_action_02_audio,				 
		R.drawable.layar_action_03_video,
		R.drawable.layar_action_04_phone,
		R.drawable.layar_action_05_email,
		R.drawable.layar_action_06_navigation,
		R.drawable.layar_action_07_add,
		R.drawable.layar_action_08_remove,
		R.drawable.layar_action_09_edit,
		R.drawable.layar_action_10_collect,
		R.drawable.layar_action_11_play_start, 			// 11
		R.drawable.layar_action_12_play_move,
		R.drawable.layar_action_13_share,
		R.drawable.layar_action_14_pin,
		R.drawable.layar_action_15_checkin_checkout,
		R.drawable.layar_action_16_login,
		R.drawable.layar_action_17_lock_unlock,
		R.drawable.layar_action_18_list,
		R.drawable.layar_action_19_money,
		R.drawable.layar_action_20_open,
		R.drawable.layar_action_21_close,				// 21
		R.drawable.layar_action_22_search,				
		R.drawable.layar_action_23_update,
		R.drawable.layar_action_24_layer_switch,
		R.drawable.layar_action_25_yes,
		R.drawable.layar_action_26_increase_decrease,
		R.drawable.layar_action_27_view,
		R.drawable.layar_action_28_favorite,
		R.drawable.layar_action_29_kill_hit,
		R.drawable.layar_action_30_heal,
		R.drawable.layar_action_31_defend,				// 31
		R.drawable.layar_action_32_repair,
		R.drawable.layar_action_33_use_switch,
		R.drawable.layar_action_34_animate, 
		R.drawable.layar_action_35_scoreboard,
		R.drawable.layar_action_36_generic_icon,
		R.drawable.layar_action_37_no,
		};
	
	/**
	 * Ids at or past the table length give 0, the same value as id 0. For example, id 37 gives the
	 * "no" drawable, while 38 or 40 give 0. Only the upper bound is tested.
	 */
	public static int getIconRes(int iconId) {
		return (iconId < iconResIds.length) ? iconResIds[iconId] : 0;
	}

}
