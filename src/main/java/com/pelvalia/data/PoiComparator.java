/*
 * Sorts POIs by ascending sortOrder; comparePoi subtracts, so sortOrder 2 against 5 gives -3.
 */
package com.pelvalia.data;

import java.util.Comparator;

public class PoiComparator implements Comparator<POI> {
  public int comparePoi(POI poi1, POI poi2) {
    return poi1.sortOrder - poi2.sortOrder;
  }

  @Override
  public int compare(POI poi1, POI poi2) {
    return comparePoi(poi1, poi2);
  }
}
