/*
 * Single shared holder that keeps the application context and, when run, loads the device id and
 * hands the context to the helper singletons. setContext must be called before run, otherwise
 * every step receives a null context.
 */
package nz.co.zenbevex.app.boot;

import android.content.Context;

import nz.co.zenbevex.app.infrastructure.communication.ServicesFactory;
import nz.co.zenbevex.app.infrastructure.helpers.DeviceHelper;
import nz.co.zenbevex.app.infrastructure.helpers.IOFileHelper;
import nz.co.zenbevex.app.infrastructure.session.SessionManager;

public enum Bootstrap {
  INSTANCE;

  private Context mContext;

  public Context getContext() {
    return mContext;
  }

  public void setContext(Context context) {
    mContext = context;
  }

  public void run() {
    // Load device unique id
    DeviceHelper.updateUID(mContext);

    // Setup static dependency classes
    IOFileHelper.INSTANCE.setContext(mContext);
    ServicesFactory.INSTANCE.setContext(mContext);
    SessionManager.INSTANCE.setContext(mContext);
  }
}
