package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import kx.com.app.equalizer.EQService;

/**
 * Binds activities to EQService. basePackage prefixes the launch and broadcast actions.
 */
public class ServiceBinder
{
  public static final String basePackage = "kx.com.app.equalizer";

  /**
   * One binding: the context it was made from and its connection.
   */
  public static class ServiceHandle
  {
    final Context context;
    final ServiceConnection connection;

    ServiceHandle(Context context, ServiceConnection connection) {
      this.context = context;
      this.connection = connection;
    }
  }

  /**
   * Returns null when the service cannot be bound.
   */
  public static ServiceHandle bind(Context context, ServiceConnection connection) {
    if (!context.bindService(new Intent(context, EQService.class), connection, Context.BIND_AUTO_CREATE))
      return null;
    return new ServiceHandle(context, connection);
  }

  public static void unbind(ServiceHandle handle) {
    if (handle != null)
      handle.context.unbindService(handle.connection);
  }
}
