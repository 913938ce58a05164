/*
 * Decides which of a POI's actions are shown and maps the shown count to a tier: 0 for none, 1 for
 * one to three, 2 for four or more.
 */
package com.pelvalia.player.geo.ui.biw;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;

public class PoiActionUtils {
  public static int getActionTier(POI poi) {
    int actionCount = countVisibleActions(poi);
    if (actionCount == 0) {
      return 0;
    }
    // Example: 3 visible gives 1 + 2/3 = 1, 4 gives 1 + 1 = 2, and 7 gives 3, which is capped to
    // 2.
    return Math.min(1 + ((actionCount - 1) / 3), 2);
  }

  public static int countVisibleActions(POI poi) {
    Action[] actions = poi.actions;
    // A null actions array counts as zero actions, so the tier is 0.
    int actionCount = poi.actions != null ? actions.length : 0;
    int hiddenActionCount = 0;
    for (int actionIndex = 0; actionIndex < actionCount; actionIndex += 1) {
      // Null entries also count as hidden, because isActionVisible returns false for them.
      if (!isActionVisible(poi, actions[actionIndex])) {
        hiddenActionCount += 1;
      }
    }
    return actionCount - hiddenActionCount;
  }

  public static boolean isActionVisible(POI poi, Action action) {
    // A range-limited action is only shown while the POI is within its range and not of type 4
    return action != null
        && (!action.isAutoTriggerOnly()
            || poi != null
                && poi.distance < action.getAutoTriggerRange()
                && poi.kind != 4);
  }
}
