package com.pelvalia.camera;

import java.nio.ByteBuffer;

/**
 * Holds the latest YUV preview frame in a direct buffer, from which the renderer uploads the
 * camera texture.
 */
public class YUVTextureHolder {

  private final int width;
  private final int height;
  private final ByteBuffer buffer;

  /**
   * The buffer fits one NV21 frame: a full-size Y plane and a half-size interleaved VU plane.
   */
  public YUVTextureHolder(int width, int height) {
    this.width = width;
    this.height = height;
    buffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
  }

  /**
   * Copies a frame in; the camera reuses the array as soon as the preview callback returns.
   */
  public synchronized void setData(byte[] data) {
    buffer.clear();
    buffer.put(data, 0, Math.min(data.length, buffer.capacity()));
    buffer.flip();
  }
}
