// Stand-in for the promotion library's audio data record: holds nothing. Not the real library.
package unnamed;

public class AudioData
{
}
