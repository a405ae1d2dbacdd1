// Stand-in for the Google Mobile Ads SDK interstitial: loading succeeds at once, and a shown ad
// closes on the main thread's next turn. Nothing is displayed and no server is contacted. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
  private boolean loaded;
  private AdListener listener;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void loadAd(AdRequest request) {
    loaded = true;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * A loaded ad is used up and reports onAdClosed once the caller's turn is over, as a real one
   * closes only after it was shown. Unloaded, nothing happens.
   */
  public void show() {
    if (loaded) {
      loaded = false;
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run() {
          listener.onAdClosed();
        }
      });
    }
  }
}
