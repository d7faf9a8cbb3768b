// Stand-ins for the phone's audio effects. Robolectric's equalizer reports five bands but a band
// level range of 0..0, and its bass boost cannot read a strength that was never set; a phone's
// equalizer reports a real range (here -15 dB to +15 dB) and its bass boost starts at strength 0.
package standin;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

public class PhoneAudioEffects {

  private static ByteBuffer shorts(int... values) {
    ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
    for (int i = 0; i < values.length; i++) {
      buffer.putShort(2 * i, (short) values[i]);
    }
    return buffer.asReadOnlyBuffer();
  }

  private static boolean asks(ByteBuffer parameter, int param) {
    return parameter.equals(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, param));
  }

  @Implements(Equalizer.class)
  public static class PhoneEqualizer extends ShadowEqualizer {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
      return asks(parameter, Equalizer.PARAM_LEVEL_RANGE)
          ? Optional.of(shorts(-1500, 1500)) : super.getDefaultParameter(parameter);
    }
  }

  @Implements(BassBoost.class)
  public static class PhoneBassBoost extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
      return asks(parameter, BassBoost.PARAM_STRENGTH)
          ? Optional.of(shorts(0)) : super.getDefaultParameter(parameter);
    }
  }
}
