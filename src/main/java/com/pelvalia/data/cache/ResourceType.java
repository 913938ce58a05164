/*
 * Four kinds of cached resource: images, models, input streams and tracking images.
 */
package com.pelvalia.data.cache;

enum ResourceType {
  IMAGE,
  MODEL,
  INPUT_STREAM,
  TRACKING_IMAGE
}
