package com.pelvalia.player.ui;

import com.pelvalia.player.R;

import java.util.Random;

enum TipType {
	/**
	 * Indicates that the user should point back to the page.
	 */
	POINT_BACK_AT_PAGE(R.drawable.layar_tip_point_back_at_page,R.string.tip_point_back, R.string.tip_point_back_hint),

	/**
	 * First tip shown when nothing was found.
	 */
	NOTHING_FOUND_1(R.drawable.layar_tip_nothing_found_1,R.string.tip_nothing_found, R.string.tip_nothing_found_hint_1),

	/**
	 * Second tip shown when still nothing was found.
	 */
	NOTHING_FOUND_2(R.drawable.layar_tip_nothing_found_2,R.string.tip_nothing_found, R.string.tip_nothing_found_hint_2),
	
	/**
	 * Tip shown from the third time on when nothing was found.
	 */
	NOTHING_FOUND_3(0,R.string.tip_nothing_found, R.string.tip_nothing_found_hint_3, R.string.tip_nothing_found_hint_4, R.string.tip_nothing_found_hint_5),

	/**
	 * Variant of NOTHING_FOUND_3 used when the player runs in SDK mode.
	 */
	NOTHING_FOUND_3_SDK(0,R.string.tip_nothing_found, R.string.tip_nothing_found_hint_3, R.string.tip_nothing_found_hint_4);

	/**
	 * Icon that is displayed
	 */
	int iconRes;
	/**
	 * Label that is displayed
	 */
	int titleRes;
	
	// possible hints, one of them is picked at random
	private int[] hintRes;

	/**
	 * Any number of hints may be given; with none, randomHint returns 0.
	 */
	TipType(int iconRes, int titleRes, int... hints) {
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.hintRes = hints;
	}

	/**
	 * Returns 0 when no hints exist, which callers treat as "no text"; otherwise a uniformly
	 * chosen hint.
	 */
	final int randomHint() {
		int hint = 0;
		if (hintRes.length == 0) {
			
		} else {
			Random rand = new Random();
			hint = hintRes[rand.nextInt(hintRes.length)];

		}
		return hint;

	}
}
