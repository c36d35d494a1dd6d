package com.dalvorio.rebuilt;

import org.junit.After;
import org.junit.Before;

/** Player tests: the stand-in server of AppTest plus a loopback media server. */
public abstract class PlayerTest extends AppTest {
  MediaServer media;

  @Before
  public void startMedia() throws Exception {
    // media3 caches codec look-ups in a static map that outlives Robolectric's per-test shadows.
    androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
    media = new MediaServer();
  }

  @After
  public void stopMedia() {
    media.close();
  }

  String source(String name, String path) {
    return "{\"name\":\"" + name + "\",\"link\":\"" + media.url(path) + "\"}";
  }
}
