package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The equalizer service's interface. Band levels are in dB (-15..15), bass and virtualizer
 * strengths run 0..1000 and the volume is the music stream in percent.
 */
public interface EqualizerService extends IInterface
{
  int getBandLevel(int band) throws RemoteException;

  void setBandLevel(int band, int level) throws RemoteException;

  String[] getBandNames() throws RemoteException;

  int getBassLevel() throws RemoteException;

  void setBassLevel(int level) throws RemoteException;

  int getVirtualizerLevel() throws RemoteException;

  void setVirtualizerLevel(int level) throws RemoteException;

  int getVolume() throws RemoteException;

  void setVolume(int volume) throws RemoteException;

  boolean isEnabled() throws RemoteException;

  void setEnabled(boolean enabled) throws RemoteException;

  void setPresetDirty(boolean dirty) throws RemoteException;

  /**
   * Local binder base. The service runs in the caller's process, so asInterface hands back the
   * binder itself and no remote proxy exists.
   */
  abstract static class Stub extends Binder implements EqualizerService
  {
    private static final String DESCRIPTOR = "unnamed.EqualizerService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static EqualizerService asInterface(IBinder b) {
      if (b == null)
        return null;
      return (EqualizerService) b.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
  }
}
