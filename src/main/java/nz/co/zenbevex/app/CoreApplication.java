/*
 * Starts the app process by passing the build's debug flag to the network layer, then giving the
 * application context to the bootstrap and running it.
 */
package nz.co.zenbevex.app;

import android.app.Application;

import nz.co.zenbevex.app.boot.Bootstrap;
import nz.co.belrirex.communication.NetworkCommunicator;

public class CoreApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

    NetworkCommunicator.setDebug(BuildConfig.DEBUG);

    //Start application bootstrap
    Bootstrap.INSTANCE.setContext(getApplicationContext());
    Bootstrap.INSTANCE.run();
  }
}
