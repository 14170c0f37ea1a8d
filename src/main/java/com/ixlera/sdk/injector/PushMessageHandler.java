/*
 * Receives push payloads, optionally decrypts them, and routes each one by content type. A payload
 * can become an in-app banner, shown at once or stored until a trigger fires, a system
 * notification, or a silent command that ends the session or asks for a location update. Banners
 * and the walkthrough are also fetched from the campaign repository on RxJava io threads, and
 * results are delivered on the main thread. Their activities are launched after Picasso preloads
 * any images. Listener fields hold NULL objects by default, and the broadcast receivers forward to
 * whichever listener is current, so callers can swap listeners at any time. The loaded walkthrough
 * sits in a field that an EventDispatcher event clears.
 */
package com.ixlera.sdk.injector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.internal.crypto.Decryptor;
import com.ixlera.sdk.core.internal.events.EventDispatcher;
import com.ixlera.sdk.core.events.EventListener;
import com.ixlera.sdk.core.events.EventSource;
import com.ixlera.sdk.core.listeners.DataActionListener;
import com.ixlera.sdk.core.listeners.OnLocationUpdateListener;
import com.ixlera.sdk.core.net.BasicDataApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.core.types.exceptions.DecryptionException;
import com.ixlera.sdk.core.utils.DebugUtils;
import com.ixlera.sdk.core.utils.RxUtils;
import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.error.ApiError;
import com.ixlera.sdk.error.HttpErrorCategory;
import com.ixlera.sdk.injector.repository.CampaignRepository;
import com.ixlera.sdk.injector.repository.CampaignRepositoryImpl;
import com.ixlera.sdk.injector.storage.BannerStorage;
import com.ixlera.sdk.injector.storage.BannerStorageFacade;
import com.ixlera.sdk.injector.callback.BannerBroadcastReceiver;
import com.ixlera.sdk.injector.callback.OnBannerListener;
import com.ixlera.sdk.injector.callback.OnWalkthroughListener;
import com.ixlera.sdk.injector.callback.WalkthroughBroadcastReceiver;
import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.ContentType;
import com.ixlera.sdk.injector.net.model.MessageType;
import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageBasePage;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.IxleraBanner;
import com.ixlera.sdk.injector.net.model.push.banner.IxleraBannerResponse;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraNotification;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraPushResponse;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Construction has side effects: it registers for dispatcher events, registers two new broadcast
 * receivers and starts network loads, so each further instance repeats all of them.
 */
class PushMessageHandler implements EventListener {

    private final CampaignRepository api;
    private final Gson gson;
    private final BannerStorage storage;

    private final Context context;
    private final int iconResId;
    private final int accentColor;
    private final String channelId;
    private final String channelName;
    private final String highPriorityChannelId;
    private final String highPriorityChannelName;
    /**
     * Refreshed only while handling a complete Ixlera message; if the foreground check throws, the
     * value from an earlier message stays.
     */
    private boolean foreground;
    /**
     * Overwritten by every handleMessage call with whether the payload named the Ixlera issuer.
     */
    private boolean ixleraIssued;
    /**
     * Last walkthrough delivered by loadWalkthrough; null before the first success and again after
     * onEvent clears it.
     */
    private WalkthroughResponse walkthroughResponse;
    /**
     * Kept so the next loadWalkthrough can dispose this request before starting another.
     */
    private Disposable walkthroughSubscription;
    private final OnLocationUpdateListener locationListener;
    /**
     * Never null: the constructor, setter and clear method all fall back to the NULL object, so
     * callers invoke it without checks.
     */
    private OnWalkthroughListener walkthroughListener;
    private OnBannerListener bannerListener;
    /**
     * Kept so the next loadBanners can dispose this request before starting another.
     */
    private Disposable bannerSubscription;

    PushMessageHandler(boolean showWalkthroughOnLoad, OnLocationUpdateListener locationListener, int iconResId, int accentColor, String channelId, String channelName, String highPriorityChannelId, String highPriorityChannelName) {
        this.gson = DefaultApiConfig.getInstance().getGson();
        this.context = Ixlera.getApplicationContext();
        this.api = CampaignRepositoryImpl.getInstance();
        this.storage = BannerStorageFacade.getInstance();
        this.walkthroughListener = OnWalkthroughListener.NULL;
        this.bannerListener = OnBannerListener.NULL;
        this.ixleraIssued = false;

        this.iconResId = iconResId;
        this.accentColor = accentColor;
        this.channelId = channelId;
        this.channelName = channelName;
        this.highPriorityChannelId = highPriorityChannelId;
        this.highPriorityChannelName = highPriorityChannelName;

        this.locationListener = locationListener;
        // From here on, onEvent receives dispatcher events, including the ones that clear the
        // walkthrough.
        EventDispatcher.getInstance().register(this);

        registerBannerReceiver();
        registerWalkthroughReceiver();

        // ixleraIssued was set to false a few lines above, so this branch runs on every
        // construction.
        if (!ixleraIssued) {
            if (showWalkthroughOnLoad)
                loadWalkthrough(true);

            // Uses no-op callbacks, so the result only lands in storage.
            fetchBanners();
        }
    }

    private void registerBannerReceiver() {
        BannerBroadcastReceiver bannerBroadcastReceiver = new BannerBroadcastReceiver();
        // Each method reads the bannerListener field at broadcast time rather than capturing
        // today's listener, so later setBannerListener or clearBannerListener calls take effect
        // without registering again.
        bannerBroadcastReceiver.setListener(new OnBannerListener() {
            @Override
            public void onClosed() {
                bannerListener.onClosed();
            }

            @Override
            public void onPresented() {
                bannerListener.onPresented();
            }

            @Override
            public boolean shouldPresent(TemplateBanner banner) {
                return bannerListener.shouldPresent(banner);
            }
        });
        // The same receiver instance is registered under two filters, so it gets both presented
        // and closed broadcasts.
        IntentFilter filter = new IntentFilter(BannerBroadcastReceiver.ACTION_BANNER_PRESENTED);
        LocalBroadcastManager.getInstance(context).registerReceiver(bannerBroadcastReceiver, filter);
        IntentFilter filter2 = new IntentFilter(BannerBroadcastReceiver.ACTION_BANNER_CLOSED);
        LocalBroadcastManager.getInstance(context).registerReceiver(bannerBroadcastReceiver, filter2);
    }

    private void registerWalkthroughReceiver() {
        WalkthroughBroadcastReceiver walkthroughBroadcastReceiver = new WalkthroughBroadcastReceiver();
        // Same forwarding scheme as for banners: broadcasts reach whatever walkthroughListener
        // holds when they arrive.
        walkthroughBroadcastReceiver.setListener(new OnWalkthroughListener() {
            @Override
            public void onClosed() {
                walkthroughListener.onClosed();
            }

            @Override
            public void onLoaded(WalkthroughResponse walkthroughResponse) {
                walkthroughListener.onLoaded(walkthroughResponse);
            }

            @Override
            public void onLoadingError(ApiError apiError) {
                walkthroughListener.onLoadingError(apiError);
            }

            @Override
            public void onPresented() {
                walkthroughListener.onPresented();
            }
        });
        IntentFilter filter = new IntentFilter(WalkthroughBroadcastReceiver.ACTION_WALKTHROUGH_PRESENTED);
        LocalBroadcastManager.getInstance(context).registerReceiver(walkthroughBroadcastReceiver, filter);
        IntentFilter filter2 = new IntentFilter(WalkthroughBroadcastReceiver.ACTION_WALKTHROUGH_CLOSED);
        LocalBroadcastManager.getInstance(context).registerReceiver(walkthroughBroadcastReceiver, filter2);
    }

    private void showWalkthrough() {
        // Only image pages need preloading, and filtering works on a copy, so the response's own
        // page list is untouched.
        List<PageItem> items = filterImagePages(walkthroughResponse.getPages());

        if (!items.isEmpty()) {
            preloadImagesAndShow(items);
        } else {
            // Saving the id before launching makes isWalkthroughUpdated return false for this same
            // walkthrough afterwards.
            storage.setWalkthroughId(walkthroughResponse.getId());
            context.startActivity(WalkthroughActivity.createIntent(context, walkthroughResponse));
        }
    }

    boolean isIxleraIssuer(Map<String, String> data) {
        String issuer = data.get(IxleraPushKeys.ISSUER.getKey());
        // The constant sits on the left, so a missing issuer key gives false instead of throwing.
        return IxleraPushKeys.IXLERA_ISSUER.getKey().equals(issuer);
    }

    boolean isSimplePush(Map<String, String> data) {
        return isIxleraIssuer(data) && ContentType.getByType(data.get(IxleraPushKeys.CONTENT_TYPE.getKey())) == ContentType.SIMPLE_PUSH;
    }

    /**
     * Show walkthrough. Will be shown directly if no images have to load, otherwise will be waiting for images to load
     *
     * @return true if showing walkthrough, false otherwise.
     */
    boolean showWalkthroughIfAvailable() {
        // Only checks that some walkthrough is loaded, not whether it changed, so an already seen
        // walkthrough is shown again.
        if (hasWalkthrough()) {
            showWalkthrough();
            return true;
        } else {
            DebugUtils.log("There is no Walkthrough available.");
            return false;
        }
    }

    SilentCommand parseSilentCommand(Map<String, String> data) throws ValidationException {
        // Content is parsed as it stands; this method does no decryption.
        return parseCommand(data.get(IxleraPushKeys.CONTENT.getKey()));
    }

    /**
     * Handles Ixlera push message.
     *
     * @param data push payload
     * @return true if the notification comes from Ixlera, false otherwise
     */
    boolean handleMessage(Map<String, String> data) {
        ixleraIssued = IxleraPushKeys.IXLERA_ISSUER.getKey().equals(data.get(IxleraPushKeys.ISSUER.getKey()));
        boolean isIxlera = IxleraPushKeys.IXLERA_ISSUER.getKey().equals(data.get(IxleraPushKeys.ISSUER.getKey()));
        ContentType contentType = ContentType.getByType(data.get(IxleraPushKeys.CONTENT_TYPE.getKey()));
        MessageType messageType = MessageType.getByType(data.get(IxleraPushKeys.MESSAGE_TYPE.getKey()));
        // Only the exact encrypted marker counts; an absent or different marker means the content
        // is treated as plaintext.
        boolean encrypted = IxleraPushKeys.CONTENT_ENCRYPTION_ENCRYPTED.getKey().equals(data.get(IxleraPushKeys.CONTENT_ENCRYPTION.getKey()));
        String content = data.get(IxleraPushKeys.CONTENT.getKey());
        // When decryption gives null, content is null and the guard below skips all handling, but
        // the method still reports the message as Ixlera-issued.
        if (encrypted) {
            // Copying keeps the caller's map unchanged while the map handed on to banner and
            // notification parsing carries the decrypted content.
            data = new HashMap<>(data);
            content = Decryptor.getInstance().decrypt(data.get(IxleraPushKeys.CONTENT.getKey()));
            data.put(IxleraPushKeys.CONTENT.getKey(), content);
        }
        // All four conditions must hold; for example, an Ixlera payload with an unknown message
        // type still returns true, but nothing is shown.
        if (isIxlera && contentType != ContentType.UNKNOWN && messageType != MessageType.UNKNOWN && content != null) {
            try {
                // get() blocks the calling thread until the check finishes.
                foreground = new ForegroundCheckTask().execute(Ixlera.getApplicationContext()).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Banners that arrive while the app is not in the foreground are dropped, not stored.
            if (contentType == ContentType.TEMPLATE_BANNER && foreground) {
                final TemplateBanner banner = TemplateBanner.fromJson(content, gson);
                if (banner != null) {
                    // With no trigger, the banner is shown now if an activity resolves and the
                    // listener agrees; with a trigger, it is stored for later, but only if the
                    // whole payload also parses as an IxleraBanner.
                    if (TextUtils.isEmpty(banner.getTrigger())) {
                        Intent bannerIntent = BannerActivity.createIntent(context, banner);
                        if (bannerIntent.resolveActivity(context.getPackageManager()) != null && bannerListener.shouldPresent(banner))
                            context.startActivity(bannerIntent);
                    } else {
                        if (IxleraBanner.fromJson(data, gson) != null) {
                            storage.addBanner(banner);
                        }
                    }
                }
            } else if (contentType == ContentType.SIMPLE_PUSH && Ixlera.settings.notifications.enabled && Ixlera.settings.sdk.isSDKEnabled()) {
                IxleraNotification.createNotification(content, data, gson, context, iconResId, accentColor, channelId, channelName, highPriorityChannelId, highPriorityChannelName);
            } else if (contentType == ContentType.SILENT_SDK_COMMAND && Ixlera.settings.notifications.enabled && Ixlera.settings.sdk.isSDKEnabled()) {
                try {
                    // Parse and validation failures are only printed, so a malformed command has
                    // no effect.
                    executeCommand(parseCommand(content));
                } catch (ValidationException e) {
                    e.printStackTrace();
                }
            }
        }
        return isIxlera;
    }

    boolean isContentEncrypted(Map<String, String> data) {
        // Uses the same marker comparison as handleMessage, so an absent marker means not
        // encrypted.
        return IxleraPushKeys.CONTENT_ENCRYPTION_ENCRYPTED.getKey().equals(data.get(IxleraPushKeys.CONTENT_ENCRYPTION.getKey()));
    }

    boolean isSilentCommand(Map<String, String> data) {
        // Tests SILENT_COMMAND, which is a different content type from the SILENT_SDK_COMMAND that
        // handleMessage executes.
        return isIxleraIssuer(data) && ContentType.getByType(data.get(IxleraPushKeys.CONTENT_TYPE.getKey())) == ContentType.SILENT_COMMAND;
    }

    void clearBannerListener() {
        bannerListener = OnBannerListener.NULL;
    }

    void clearWalkthroughListener() {
        walkthroughListener = OnWalkthroughListener.NULL;
    }

    /**
     * Handles background data messages Bundle
     *
     * @param bundle Bundle from data messages
     * @return true if the notification comes from Ixlera, false otherwise
     */
    boolean handleBundle(Bundle bundle) {
        // Only the five keys that handleMessage reads are copied; a null bundle leaves the map
        // empty, and handleMessage then returns false.
        Map<String, String> data = new HashMap<>();
        if (bundle != null) {
            // Each value is cast to String, so a non-string extra under one of these keys throws
            // ClassCastException.
            data.put(IxleraPushKeys.ISSUER.getKey(), (String) bundle.get(IxleraPushKeys.ISSUER.getKey()));
            data.put(IxleraPushKeys.CONTENT_TYPE.getKey(), (String) bundle.get(IxleraPushKeys.CONTENT_TYPE.getKey()));
            data.put(IxleraPushKeys.MESSAGE_TYPE.getKey(), (String) bundle.get(IxleraPushKeys.MESSAGE_TYPE.getKey()));
            data.put(IxleraPushKeys.CONTENT.getKey(), (String) bundle.get(IxleraPushKeys.CONTENT.getKey()));
            data.put(IxleraPushKeys.CONTENT_ENCRYPTION.getKey(), (String) bundle.get(IxleraPushKeys.CONTENT_ENCRYPTION.getKey()));
        }
        return handleMessage(data);
    }

    List<TemplateBanner> getBanners() {
        return this.storage.getBanners();
    }

    boolean isWalkthroughUpdated() {
        // With no loaded walkthrough, nothing counts as updated.
        if (hasWalkthrough()) {
            String id = walkthroughResponse.getId();
            String walkthroughId = storage.getWalkthroughId();

            // Worked cases: loaded "a" and stored null gives true; "a" and "a" gives false; "a"
            // and "b" gives true; null and null gives false; null and "a" gives true.
            if (id == null) {
                return walkthroughId != null;
            } else {
                return walkthroughId == null || !walkthroughId.equals(id);
            }
        } else {
            return false;
        }
    }

    boolean hasWalkthrough() {
        return walkthroughResponse != null;
    }

    private void preloadImagesAndShow(List<PageItem> items) {
        // Shared by all callbacks; it starts at the number of image pages and counts down on each
        // successful fetch.
        final AtomicInteger remaining = new AtomicInteger(items.size());

        for (int i = 0; i < items.size(); i++) {
            preloadImage((ImageBasePage) items.get(i).getItem(), new Callback() {

                @Override
                public void onError() {
                    // do nothing
                }

                @Override
                public void onSuccess() {
                    // Only successes count down, so the activity opens after every image fetch
                    // succeeds. It also checks that a walkthrough is still loaded, since an event
                    // may have cleared it during the fetches.
                    if (remaining.decrementAndGet() == 0 && hasWalkthrough()) {
                        storage.setWalkthroughId(walkthroughResponse.getId());
                        context.startActivity(WalkthroughActivity.createIntent(context, walkthroughResponse));
                    }
                }
            });
        }
    }

    /**
     * Mutates the given map in place, so it must be modifiable. After success the marker reads
     * decrypted, so a second call on the same map skips decryption.
     */
    Map<String, String> decryptContent(Map<String, String> pushData) throws DecryptionException {
        if (IxleraPushKeys.CONTENT_ENCRYPTION_ENCRYPTED.getKey().equals(pushData.get(IxleraPushKeys.CONTENT_ENCRYPTION.getKey()))) {
            String decrypted = Decryptor.getInstance().decrypt(pushData.get(IxleraPushKeys.CONTENT.getKey()));

            // A null result is turned into DecryptionException, so callers never get a map with
            // null content from this path.
            if (decrypted == null) {
                throw new DecryptionException();
            } else {
                pushData.put(IxleraPushKeys.CONTENT.getKey(), decrypted);
                pushData.put(IxleraPushKeys.CONTENT_ENCRYPTION.getKey(), IxleraPushKeys.CONTENT_ENCRYPTION_DECRYPTED.getKey());
            }
        }
        return pushData;
    }

    boolean isSilentSdkCommand(Map<String, String>data) {
        return isIxleraIssuer(data) && ContentType.getByType(data.get(IxleraPushKeys.CONTENT_TYPE.getKey())) == ContentType.SILENT_SDK_COMMAND;
    }

    private void executeCommand(SilentCommand silentCommand) {
        if (silentCommand != null) {
            // Any other method name falls through and does nothing.
            switch (silentCommand.getMethodName()) {
                case "SIGN_OUT":
                    // Signing out ends the client session with the SECURITY_EXCEPTION reason.
                    ClientSession.getInstance().endSession(ClientSessionEndReason.SECURITY_EXCEPTION);
                    break;
                case "GET_LOCATION":
                    // The location work itself is left to the listener passed to the constructor.
                    locationListener.onLocationUpdateRequired();
                    break;
            }
        }
    }


    boolean isTemplateBanner(Map<String, String> data) {
        return isIxleraIssuer(data) && ContentType.getByType(data.get(IxleraPushKeys.CONTENT_TYPE.getKey())) == ContentType.TEMPLATE_BANNER;
    }

    private SilentCommand parseCommand(String content) throws ValidationException {
        // Gson returns null for null content, so validation only runs on a parsed command and may
        // throw ValidationException to the caller.
        SilentCommand command = gson.fromJson(content, SilentCommand.class);
        if (command != null)
            command.validate();
        return command;
    }

    void fetchBanners() {
        loadBanners(DataActionListener.NULL, DataActionListener.NULL);
    }

    void loadBanners(final DataActionListener<List<TemplateBanner>> onBanners, final DataActionListener<ApiError> onError) {
        // Disposing first ensures that only the newest request updates storage and fires
        // callbacks.
        RxUtils.dispose(bannerSubscription);
        bannerSubscription = api
                .getBanners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<IxleraBannerResponse>, List<TemplateBanner>>() {
                    @Override
                    public List<TemplateBanner> apply(List<IxleraBannerResponse> ixleraBannerResponses) throws Exception {
                        List<TemplateBanner> templateBanners = new ArrayList<>();
                        for (IxleraBannerResponse ixleraBannerResponse : ixleraBannerResponses) {
                            IxleraBanner ixleraBanner = ixleraBannerResponse.getData();
                            try {
                                // A banner that fails validation, or has no data, throws here and
                                // is skipped; the rest of the list still converts.
                                ixleraBanner.validate();
                                templateBanners.add(ixleraBanner.getTemplateBanner());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return templateBanners;
                    }
                })
                .subscribe(new Consumer<List<TemplateBanner>>() {
                               @Override
                               public void accept(List<TemplateBanner> templateBanners) throws Exception {
                                   // Storage is replaced as a whole with the valid banners before
                                   // the listener hears about them.
                                   storage.setBanners(templateBanners);
                                   onBanners.onDataAction(templateBanners);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // On error, the stored banners are left as they were.
                                   DebugUtils.logError(throwable.getMessage());
                                   onError.onDataAction(new ApiError(throwable));
                               }
                           }
                );


    }

    IDataApiCall<List<IxleraPushResponse>> getPushResponsesCall() {
        // Threading is fixed here: the request runs on io and results arrive on the main thread.
        Observable<List<IxleraPushResponse>> observable = api.getPushes().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return new BasicDataApiCall<>(observable);
    }

    /**
     * Shows the banner unless its campaign was already shown.
     *
     * @param banner banner to show
     * @param isOneTimeSessionFreq whether the campaign is marked as shown
     */
    void showBanner(TemplateBanner banner, boolean isOneTimeSessionFreq) {
        // The campaign hash id is the key used to avoid showing a campaign twice.
        String campaignId = banner.getCampaign().getHashId();
        if (storage.isDisplayed(campaignId)) {
            return;
        } else {
            Intent bannerIntent = BannerActivity.createIntent(context, banner);
            if (bannerIntent.resolveActivity(context.getPackageManager()) != null) {
                // Marking happens before the image fetch, so the campaign counts as displayed even
                // if the fetch then fails and the activity never starts.
                if (isOneTimeSessionFreq)
                    storage.markDisplayed(campaignId);

                showBannerWithImage(banner, bannerIntent);
            }
        }
    }

    private void showBannerWithImage(TemplateBanner banner, final Intent intent) {
        // A missing page or a non-image page skips preloading and launches at once.
        BasePage page = banner.getPage() != null ? banner.getPage().getItem() : null;

        if (page instanceof ImageBasePage) {
            preloadImage((ImageBasePage) page, new Callback() {

                @Override
                public void onError() {
                    // do nothing
                }

                @Override
                public void onSuccess() {
                    context.startActivity(intent);
                }
            });
        } else {
            context.startActivity(intent);
        }
    }

    private void preloadImage(ImageBasePage page, Callback callback) {
        // fetch() loads the image into Picasso's cache with no target, so the activity can show it
        // without waiting; the callback reports the outcome.
        Picasso.with(context)
                .load(page.getImage().getUrl())
                .fetch(callback);
    }

    void loadWalkthrough(final boolean showWalkthroughOnLoad) {
        // Disposing first means a slow earlier response cannot overwrite a newer one.
        RxUtils.dispose(walkthroughSubscription);
        walkthroughSubscription = api
                .getWalkthrough()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WalkthroughResponse>() {
                               @Override
                               public void accept(WalkthroughResponse walkthroughResponse) throws Exception {
                                   // The field is set before notifying the listener, so the
                                   // listener can already rely on hasWalkthrough and
                                   // isWalkthroughUpdated.
                                   PushMessageHandler.this.walkthroughResponse = walkthroughResponse;
                                   walkthroughListener.onLoaded(walkthroughResponse);

                                   // Auto-show happens only when requested and when the id differs
                                   // from the stored one, so a walkthrough that was already
                                   // launched is not shown again.
                                   if (showWalkthroughOnLoad && isWalkthroughUpdated()) {
                                       showWalkthroughIfAvailable();
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ApiError apiError = new ApiError(throwable);
                                walkthroughListener.onLoadingError(apiError);

                                DebugUtils.logError(throwable.getMessage());
                                // A not-found response clears the stored id, so the next
                                // walkthrough that loads counts as updated; any earlier loaded
                                // response is kept.
                                if (apiError.getHttpErrorCategory() == HttpErrorCategory.NOT_FOUND)
                                    storage.setWalkthroughId(null);
                            }
                        });
    }

    private List<PageItem> filterImagePages(List<PageItem> pages) {
        // Copying lets iterator.remove() work even if the given list cannot be changed.
        List<PageItem> newPages = new ArrayList<>(pages);
        Iterator<PageItem> iterator = newPages.iterator();

        while (iterator.hasNext()) {
            if (!(iterator.next().getItem() instanceof ImageBasePage))
                iterator.remove();
        }

        return newPages;
    }

    void setWalkthroughListener(OnWalkthroughListener listener) {
        // A null argument falls back to the NULL object, keeping the field non-null.
        walkthroughListener = listener != null ? listener : OnWalkthroughListener.NULL;
    }

    void setBannerListener(OnBannerListener listener) {
        bannerListener = listener != null ? listener : OnBannerListener.NULL;
    }

    @Override
    public void onEvent(EventSource source, HashMap<String, Object> arguments) {
        Class sourceClass = source.getClass();
        // Only an exact EventDispatcher source matches, not a subclass; the event arguments are
        // ignored.
        if (sourceClass == EventDispatcher.class) {
            this.walkthroughResponse = null;
        }
    }
}
