/*
 * Answers centre-frequency queries itself and passes every other default-parameter query to
 * ShadowEqualizer.
 */
package kx.com.app.equalizer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Answers the Equalizer's centre frequencies, which the plain Robolectric host lacks, as a five-band
 * device would (in milliHertz).
 */
@Implements(Equalizer.class)
public class ShadowFiveBandEqualizer extends ShadowEqualizer
{
  static final int[] CENTER_FREQ = {60000, 230000, 910000, 3600000, 14000000};

  @Override
  protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
    // Absolute gets on a native-order duplicate leave the caller's buffer untouched; an 8-byte
    // query holds the parameter id and then the band, so band 3 yields 3600000.
    ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
    if (p.remaining() == 8 && p.getInt(0) == Equalizer.PARAM_CENTER_FREQ) {
      return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTER_FREQ[p.getInt(4)])));
    }
    return super.getDefaultParameter(parameter);
  }
}
