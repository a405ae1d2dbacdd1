// Stand-in for the Google Mobile Ads SDK interstitial: loading succeeds at once, and showing
// closes it at once. Nothing is displayed and no server is contacted. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;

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
   * A loaded ad is used up and reports onAdClosed straight away. Unloaded, nothing happens.
   */
  public void show() {
    if (loaded) {
      loaded = false;
      listener.onAdClosed();
    }
  }
}
