// Stand-in for the promotion library's audio data callback. Not the real library.
package unnamed;

import java.util.ArrayList;

public interface AudioDataListener
{
  void onAudioData(ArrayList<AudioData> list);
}
