package com.ixlera.sdk.injector;

import android.os.Bundle;

import com.ixlera.sdk.core.listeners.DataActionListener;
import com.ixlera.sdk.core.listeners.OnLocationUpdateListener;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.types.exceptions.DecryptionException;
import com.ixlera.sdk.error.ApiError;
import com.ixlera.sdk.injector.callback.OnBannerListener;
import com.ixlera.sdk.injector.callback.OnWalkthroughListener;
import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraPushResponse;

import java.util.List;
import java.util.Map;

/**
 * Injector API interface
 */
public abstract class Injector {

  /**
   * Single shared handler, set only by init. Every other static method dereferences it without a
   * null check, so calling any of them before init throws NullPointerException.
   */
  private static PushMessageHandler delegate;

  /**
   * Method called to initialize all Injector components
   * It can be called only once
   *
   * @param smallIcon notification icon
   * @param notificationColor accent color of notifications
   * @param showWalkthroughOnLoad whether the walkthrough is loaded and shown as soon as the SDK starts
   * @param onLocationUpdateListener listener which will notify you about location updates when GPS location used by SDK is changed
   * @param channelId id of the default notification channel
   * @param channelName name of the default notification channel
   * @param highPriorityChannelId id of the high-priority notification channel
   * @param highPriorityChannelName name of the high-priority notification channel
   */
  public static void init(int smallIcon, int notificationColor,
      final boolean showWalkthroughOnLoad,
      final OnLocationUpdateListener onLocationUpdateListener,
      final String channelId,
      final String channelName,
      final String highPriorityChannelId,
      final String highPriorityChannelName) {
    // A second call throws ExceptionInInitializerError. This is an Error, not an Exception, so
    // catch (Exception) does not stop it. The handler built by the first call is kept.
    if (delegate != null) {
      throw new ExceptionInInitializerError("Init method can be called only once");
    }
    // All configuration passes through once here. Changing the icon or channels later requires a
    // new process, because init cannot run again.
    delegate = new PushMessageHandler(showWalkthroughOnLoad, onLocationUpdateListener, smallIcon, notificationColor, channelId, channelName, highPriorityChannelId, highPriorityChannelName);
  }

  // region Message extractors
  /**
   * Query method that checks if provided bundle is a template push notification (title or body messages are template keys).
   *
   * @param bundle bundle to inspect
   * @return true if bundle contains template push notification
   */
  public static boolean isIxleraBanner(final Map<String, String> bundle) {
    return delegate.isTemplateBanner(bundle);
  }

  /**
   * Query method that checks if provided bundle is a simple push notification (not template).
   *
   * @param bundle bundle to inspect
   * @return true if bundle contains simple push notification
   */
  public static boolean isIxleraSimplePush(final Map<String, String> bundle) {
    return delegate.isSimplePush(bundle);
  }

  /**
   * Query method that checks if provided bundle is a silent command for SDK to perform.
   *
   * @param bundle bundle to inspect
   * @return true if bundle is a silent command for SDK
   */
  public static boolean isSilentCommandSdk(final Map<String, String> bundle) {
    return delegate.isSilentSdkCommand(bundle);
  }

  /**
   * Query method that checks if provided bundle is a silent command for app logic to handle
   *
   * @see #isSilentCommandSdk
   * @param bundle bundle to inspect
   * @return true if bundle is a silent command for app logic to process
   */
  public static boolean isSilentCommand(final Map<String, String> bundle) {
    return delegate.isSilentCommand(bundle);
  }

  /**
   * Query method that checks if provided bundle is a push notification handled by this SDK.
   *
   * @param bundle bundle to inspect
   * @return true if bundle contains push notification handled by this SDK
   */
  public static boolean isIxleraPush(final Map<String, String> bundle) {
    return delegate.isIxleraIssuer(bundle);
  }

  /**
   * Query method that checks if content of provided bundle is encrypted.
   *
   * @param bundle bundle to inspect
   * @return true if push content is encrypted
   */
  public static boolean isPushEncrypted(final Map<String, String> bundle) {
    // This only reports whether the content is encrypted. Decrypting is a separate step through
    // decryptPushPayload.
    return delegate.isContentEncrypted(bundle);
  }
  // endregion

  // region Message parsers
  /**
   * Updates content of push bundle to include decrypted push content
   *
   * @param bundle push to decrypt
   * @return Map with decrypted push content
   * @throws DecryptionException if push content could not be decrypted
   */
  public static Map<String, String> decryptPushPayload(final Map<String, String> bundle) throws DecryptionException {
    // Returns the updated map. It throws DecryptionException rather than returning the input when
    // the content cannot be decrypted.
    return delegate.decryptContent(bundle);
  }
  /**
   * Returns {@link SilentCommand} message which was received.
   * If there is no silent command inside the bundle - method will return null
   *
   * @param bundle bundle from which silent command should be parsed
   * @return SilentCommand from bundle or null
   * @throws ValidationException when required command content (or inner parameters) is not set
   */
  public static SilentCommand getSilentCommand(final Map<String, String> bundle) throws ValidationException {
    // A bundle that is not a silent command returns null instead of throwing. ValidationException
    // can only come from parsing a bundle that passed this check.
    if (isSilentCommand(bundle)) {
      return delegate.parseSilentCommand(bundle);
    }
    return null;
  }

  /**
   * Queries fetch banners from server
   */
  public static void fetchBanners() {
    // This overload returns no result to the caller. Use the listener overload to receive the list
    // or the error.
    delegate.fetchBanners();
  }

  /**
   * Method getter to fetching list of all banners
   *
   * @return List of fetched banners
   */
  public static List<TemplateBanner> getBanners() {
    return delegate.getBanners();
  }
  // endregion

  // region Listeners & Handlers
  /**
   * Sets global listener which will be invoked every time when there is any visible Banner to display
   *
   * @param onBannerListener listener to set
   */
  public static void setOnBannerListener(final OnBannerListener onBannerListener) {
    delegate.setBannerListener(onBannerListener);
  }

  /**
   * Fetches banners and returns the result through the given listeners
   *
   * @param bannerDataListener DataActionListener for returning result
   * @param errorListener DataActionListener to handle error when fetching banners
   */
  public static void fetchBanners(final DataActionListener<List<TemplateBanner>> bannerDataListener,
      final DataActionListener<ApiError> errorListener) {
    // Results and failures go to two separate listeners. The error listener receives an ApiError.
    delegate.loadBanners(bannerDataListener, errorListener);
  }

  /**
   * Method getter to fetching list push responses using new API call mechanism
   *
   * @return List of fetched push responses
   */
  public static IDataApiCall<List<IxleraPushResponse>> getPushes() {
    // Returns a call object, not the list itself.
    return delegate.getPushResponsesCall();
  }

  /**
   * Removes global banner listener
   */
  public static void removeBannerListener() {
    delegate.clearBannerListener();
  }

  /**
   * Sets global listener which will be invoked every time when there is any new Walkthrough loaded from the server
   *
   * @param onWalkthroughListener listener to set
   */
  public static void setOnWalkthroughListener(final OnWalkthroughListener onWalkthroughListener) {
    delegate.setWalkthroughListener(onWalkthroughListener);
  }

  /**
   * Removes global walkthrough listener
   */
  public static void removeWalkthroughListener() {
    delegate.clearWalkthroughListener();
  }
  //endregion

  // region Banner, walkthrough initializers
  /**
   * Queries SDK to download existing Walkthrough configuration from the server.
   */
  public static void getWalkthrough() {
    // This only requests the configuration. showWalkthrough and isWalkthroughLoaded return false
    // until one has been loaded.
    delegate.loadWalkthrough(false);
  }

  /**
   * Queries SDK to launch Walkthrough
   *
   * @return true if there is Walkthrough configuration present and was shown successfully
   * @see Injector#getWalkthrough()
   */
  public static boolean showWalkthrough() {
    // Returns false when no configuration is present, so calling it straight after getWalkthrough
    // can return false.
    return delegate.showWalkthroughIfAvailable();
  }

  /**
   * Queries SDK to show Banner
   *
   * @param templateBanner            banner to show
   * @param shouldShowAfterNavigation if should be shown only after navigating to a different landing (or always)
   */
  public static void showBanner(final TemplateBanner templateBanner,
      final boolean shouldShowAfterNavigation) {
    // When shouldShowAfterNavigation is true, the banner waits until the user moves to a different
    // landing. When false, it may be shown at any time.
    delegate.showBanner(templateBanner, shouldShowAfterNavigation);
  }

  /**
   * Checks if Walkthrough is loaded and ready to show.
   *
   * @return true if Walkthrough is loaded and ready to show
   * @see #getWalkthrough()
   */
  public static boolean isWalkthroughLoaded() {
    return delegate.hasWalkthrough();
  }

  /**
   * Check if SDK has a new version of Walkthrough since last fetched
   *
   * @return true if downloaded Walkthrough has changes since last fetch
   * @see #getWalkthrough()
   */
  public static boolean isLoadedWalkthroughUnique() {
    return delegate.isWalkthroughUpdated();
  }

  /**
   * Overload for a plain string map, such as a messaging data payload. The Bundle overload below
   * handles intent extras. Both return whether the SDK handled the message.
   */
  public static boolean handlePushPayload(Map<String, String> pushPayload) {
    return delegate.handleMessage(pushPayload);
  }

  /**
   * Method called to handle push notification data
   *
   * @param data intent data containing PUSH message
   * @return true if the payload was handled
   */
  public static boolean handlePushPayload(final Bundle data) {
    return delegate.handleBundle(data);
  }
  //endregion
}
