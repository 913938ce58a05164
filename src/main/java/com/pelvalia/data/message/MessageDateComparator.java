package com.pelvalia.data.message;

import java.util.Comparator;

/**
 * Orders messages newest first by createdAt; casts fail for non-Message elements.
 */
final class MessageDateComparator implements Comparator {

  @Override public int compare(Object m1, Object m2) {
    return compareDates((Message) m1, (Message) m2);
  }

  public int compareDates(final Message m1, final Message m2) {
    // Equal timestamps compare as 0, so a stable sort keeps insertion order.
    if (m2.createdAt == m1.createdAt) {
      // If timestamp is the same, order the elements
      // in the order of insertion.
      return 0;
    } else if (m1.createdAt > m2.createdAt) {
      return -1;
    } else {
      // Older messages go after newer ones
      return 1;
    }
  }
}
