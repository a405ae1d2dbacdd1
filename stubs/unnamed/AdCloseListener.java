// Stand-in for the promotion library's exit callback: onAdClose runs when the user confirms
// leaving. Not the real library.
package unnamed;

public interface AdCloseListener
{
  void onAdClose();
}
