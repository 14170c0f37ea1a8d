package com.ixlera.sdk.core;

import android.app.Application;
import android.content.Context;

import com.ixlera.sdk.R;
import com.ixlera.sdk.client.Client;
import com.ixlera.sdk.content.Content;
import com.ixlera.sdk.core.app.crash.CrashHandler;
import com.ixlera.sdk.core.internal.events.SettingsEventSource;
import com.ixlera.sdk.core.listeners.OnLocationUpdateListener;
import com.ixlera.sdk.core.listeners.OnRegisterForPushListener;
import com.ixlera.sdk.core.listeners.IxleraListener;
import com.ixlera.sdk.core.settings.Settings;
import com.ixlera.sdk.core.storage.AppPreferences;
import com.ixlera.sdk.core.types.enums.HostApplicationType;
import com.ixlera.sdk.core.types.enums.MessagingServiceType;
import com.ixlera.sdk.core.utils.DebugUtils;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.injector.Injector;
import com.ixlera.sdk.promotions.Promotions;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Objects;

/**
 * Main accessor and initializer for whole SDK.
 * Ixlera SDK must be initialized at {@code Application} instance using
 * provided {@link Builder} class like that example:
 * <pre>
 *     class App extends Application {
 *          @Override
 *          public void onCreate() {
 *              super.onCreate();
 *              Ixlera.Builder
 *                  .with(this, CLIENT_API_KEY, APP_ID)
 *                  .build();
 *          }
 *     }
 * </pre>
 * Ixlera SDK must be initialized only once during app lifecycle; building it again throws
 * an {@link ExceptionInInitializerError}.
 * <p>
 * You may get Ixlera settings using {@link #settings} property.
 */
public class Ixlera {

    /**
     * Set only after every init step below has returned. If any step throws, this stays false and
     * a later build runs initialization again.
     */
    private static boolean initialized;

    /**
     * Get the settings of whole application.
     */
    public static Settings settings = Settings.getInstance();

    /**
     * Initializes components in a fixed order and installs optional handlers. The initialization
     * listener runs last, only after the SDK is marked initialized.
     */
    private static void initialize(Builder builder) {
        if (initialized) {
            // Any second build, from any Builder instance, stops here, so none of the component
            // init calls below run twice.
            throw new ExceptionInInitializerError("Ixlera can be built only once!");
        }

        // Set before any component init below runs.
        AppPreferences.getInstance().setHostApplicationType(builder.hostApplicationType.getHostType());

        // The Builder replaces a null listener with its NULL object, so Client never receives null
        // here.
        Client.init(builder.pushRegistrationListener);
        Tracker.init(Builder.appId, Builder.application);
        // settings.injector.automatic is read once, at this call, so changing it after build does
        // not change what Injector got. Channel defaults come from the Builder constructor: appId
        // "shop" gives channel name "shop" and high-priority name "shopHigh Priority".
        Injector.init(
            builder.notificationIcon, builder.notificationIconColor, settings.injector.automatic,
            builder.locationUpdateListener, builder.notificationDefaultChannelId,
            builder.notificationChannelName, builder.notificationHighPriorityChannelId,
            builder.notificationHighPriorityChannelName);
        Promotions.init();
        Content.init();
        // The settings are local, so they are announced once every component above has registered.
        SettingsEventSource.getInstance().notifyGeneralSettings(settings.sdk.isSDKEnabled());

        DebugUtils.setDebugMode(Builder.debugMode);

        // True by default, so the handler is installed unless the app disables it explicitly.
        if (Builder.rxJavaErrorHandlingEnabled) {
            // This replaces the process-wide RxJava error handler, including one the host app set
            // before build.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    // Undeliverable and OnErrorNotImplemented errors are only printed, so they do
                    // not end the process. Any other throwable is wrapped and rethrown from the
                    // handler.
                    if (e instanceof UndeliverableException) {
                        e.printStackTrace();
                    } else if (e instanceof OnErrorNotImplementedException) {
                        e.printStackTrace();
                    } else {
                        throw new Exception(e);
                    }
                }
            });
        }

        if (Builder.crashHandlingEnabled) {
            // This check stops a second CrashHandler from wrapping an existing one. Any other
            // default handler is replaced.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        }

        // Set before the callback, so the listener already sees the SDK as initialized. A build
        // started from inside the listener throws.
        initialized = true;
        builder.initializationListener.onInitializationCompleted();
    }

    /**
     * Return {@code applicationId} of registered Application.
     *
     * @return appId
     */
    public static String getAppId() {
        // Set by Builder.with, not by build, so it is available before build and reflects the
        // latest Builder created.
        return Builder.appId;
    }

    /**
     * Return {@code Context} of registered {@code Application}.
     *
     * @return {@link Context}
     */
    public static Context getApplicationContext() {
        // Throws NullPointerException if no Builder has been created yet, because application is
        // still unset.
        return Builder.application.getApplicationContext();
    }

    /**
     * Return {@code clientApiKey} of registered Application.
     *
     * @return clientApiKey
     */
    public static String getClientApiKey() {
        return Builder.clientApiKey;
    }

    /**
     * Get configured BaseUrl
     * @return Base url
     */
    public static String getBaseUrl(){
        // Null unless baseUrl was called. DefaultApiConfig then uses its default host.
        return Builder.baseUrl;
    }

    /**
     * Get configured Messaging Service type
     * @return messaging service type
     */
    public static MessagingServiceType getMessagingService(){
        // Null unless mesaggingServiceType was called.
        return Builder.messagingServiceType;
    }
    /**
     * Get debug mode flag
     * @return true if debug mode is enabled
     */
    public static boolean getIxleraDebugMode(){
        return Builder.debugMode;
    }

    /**
     * Builder class to register an Application.
     * Ixlera SDK may be built only once per Application lifecycle, so the Builder should be used
     * inside the Main {@code Application} class.
     * <p>
     * You can declare notification icon and its color.
     */
    public static class Builder {

        /**
         * These static fields are shared by all Builder instances and change as soon as with or a
         * setter is called. A later Builder overwrites them even though its build throws.
         */
        static Application application;

        static String clientApiKey;

        static String appId;

        static String baseUrl;

        static MessagingServiceType messagingServiceType;

        static boolean debugMode;

        static boolean crashHandlingEnabled;

        static boolean rxJavaErrorHandlingEnabled = true;

        private int notificationIcon = R.drawable.ixlera_ic_default_icon;

        private int notificationIconColor;

        private String notificationChannelName;

        private String notificationDefaultChannelId;

        private String notificationHighPriorityChannelName;

        private String notificationHighPriorityChannelId;

        private OnRegisterForPushListener pushRegistrationListener = OnRegisterForPushListener.NULL;

        private OnLocationUpdateListener locationUpdateListener = OnLocationUpdateListener.NULL;

        private HostApplicationType hostApplicationType = HostApplicationType.UNKNOWN;

        private IxleraListener initializationListener = IxleraListener.NULL;

        /**
         * All three arguments are required. The channel names and ids get defaults here, which the
         * notification setters may override.
         */
        private Builder(Application application, String clientApiKey, String appId) {
            Objects.requireNonNull(application, "Application may not be null.");
            Objects.requireNonNull(clientApiKey, "Client Api Key may not be null.");
            Objects.requireNonNull(appId, "Application ID may not be null.");

            Builder.application = application;
            Builder.clientApiKey = clientApiKey;
            Builder.appId = appId;
            notificationIconColor = application.getColor(R.color.ixleraGrayTranslucent);
            notificationChannelName = appId;
            notificationDefaultChannelId = "ixlera_default_channel_id";
            notificationHighPriorityChannelName = appId + "High Priority";
            notificationHighPriorityChannelId = "ixlera_high_channel_id";
        }

        public static Builder with(Application application, String clientApiKey, String appId) {
            return new Builder(application, clientApiKey, appId);
        }

        /**
         * Sets the alternative base url for the API.
         *
         * @param baseUrl - base url string
         * @return {@link Builder} instance
         */
        public Builder baseUrl(String baseUrl){
            // Static, so the last value set wins. Passing null restores the default URL in
            // DefaultApiConfig.
            Builder.baseUrl = baseUrl;
            return this;
        }

        /**
         * Builds Ixlera SDK using declared {@link Builder} instance.
         */
        public void build() {
            // Throws ExceptionInInitializerError if the SDK was already built.
            initialize(this);
        }

        /**
         * Specifies if library should handle the crashes.
         * @param enabled true to install the library crash handler
         * @return {@link Builder} instance
         */
        public Builder crashHandlingEnabled(boolean enabled){
            crashHandlingEnabled = enabled;
            return this;
        }

        /**
         * Sets the host application type.
         *
         * @param hostApplicationType - type of the host application
         * @return {@link Builder} instance
         */
        public Builder hostApplicationType(HostApplicationType hostApplicationType){
            // Unlike the listener setters, this stores null as given.
            this.hostApplicationType = hostApplicationType;
            return this;
        }

        /**
         * Register a callback which is executed when library is fully initialized.
         *
         * @return {@link Builder} instance
         */
        public Builder initializationListener(IxleraListener initializationListener) {
            // Null becomes the NULL listener, so initialize can call it without a check.
            this.initializationListener = initializationListener == null ?
                IxleraListener.NULL : initializationListener;
            return this;
        }

        /**
         * Register a callback which is executed to determine if device location update is required.
         *
         * @param locationUpdateRequired object which is instance of {@link OnLocationUpdateListener}
         * @return {@link Builder} instance
         */
        public Builder locationUpdateRequired(OnLocationUpdateListener locationUpdateRequired) {
            this.locationUpdateListener = locationUpdateRequired == null ?
                OnLocationUpdateListener.NULL : locationUpdateRequired;
            return this;
        }

        /**
         * Selects the push messaging service used by library.
         * @param messagingServiceType messaging service type
         * @return {@link Builder} instance
         */
        public Builder mesaggingServiceType(MessagingServiceType messagingServiceType){
            Builder.messagingServiceType = messagingServiceType;
            return this;
        }

        /**
         * Sets the Default Android Notification Channel Id
         * @param notificationChannelId channel id
         * @return {@link Builder} instance
         */
        @Deprecated
        public Builder notificationChannelId(String notificationChannelId) {
            // Writes the same field as notificationDefaultChannelId, so whichever is called last
            // wins.
            this.notificationDefaultChannelId = notificationChannelId;
            return this;
        }

        /**
         * Sets the Default Android Notification Channel name
         * @param notificationChannelName channel name
         * @return {@link Builder} instance
         */
        @Deprecated
        public Builder notificationChannelName(String notificationChannelName) {
            // Writes the same field as notificationDefaultChannelName, so whichever is called last
            // wins.
            this.notificationChannelName = notificationChannelName;
            return this;
        }

        /**
         * Sets the Default Android Notification Channel Id
         * @param channelId channel id
         * @return {@link Builder} instance
         */
        public Builder notificationDefaultChannelId(String channelId){
            this.notificationDefaultChannelId = channelId;
            return this;
        }

        /**
         * Sets the Default Android Notification Channel name
         * @param channelName channel name
         * @return {@link Builder} instance
         */
        public Builder notificationDefaultChannelName(String channelName){
            this.notificationChannelName = channelName;
            return this;
        }

        /**
         * Sets the High Priority Android Notification Channel Id
         * @param channelId channel id
         * @return {@link Builder} instance
         */
        public Builder notificationHighPriorityChannelId(String channelId){
            this.notificationHighPriorityChannelId = channelId;
            return this;
        }

        /**
         * Sets the High Priority Android Notification Channel name
         * @param channelName channel name
         * @return {@link Builder} instance
         */
        public Builder notificationHighPriorityChannelName(String channelName){
            this.notificationHighPriorityChannelName = channelName;
            return this;
        }

        /**
         * Set an icon of notification provided by Ixlera SDK.
         *
         * @param notificationIcon a resource of icon {@code R.drawable.ic_icon_name}
         * @return {@link Builder} instance
         */
        public Builder notificationIcon(int notificationIcon) {
            this.notificationIcon = notificationIcon;
            return this;
        }

        /**
         * Set a color of notification provided by Ixlera SDK.
         *
         * @param notificationIconColor a color of icon
         * @return {@link Builder} instance
         */
        public Builder notificationIconColor(int notificationIconColor) {
            this.notificationIconColor = notificationIconColor;
            return this;
        }

        /**
         * Register a callback which is executed to register device for Push Notifications.
         *
         * @param pushRegistrationRequired object which is instance of {@link OnRegisterForPushListener}
         * @return {@link Builder} instance
         */
        public Builder pushRegistrationRequired(OnRegisterForPushListener pushRegistrationRequired) {
            this.pushRegistrationListener = pushRegistrationRequired == null ?
                OnRegisterForPushListener.NULL : pushRegistrationRequired;
            return this;
        }

        /**
         * Enables the library RxJava exception handling.
         * @param enabled true to install the library RxJava error handler
         * @return {@link Builder} instance
         */
        public Builder rxJavaErrorHandlingEnabled(boolean enabled){
            rxJavaErrorHandlingEnabled = enabled;
            return this;
        }

        /**
         * Enables the debug setting of whole library.
         * @param debug debug mode flag
         * @return {@link Builder} instance
         */
        public Builder ixleraDebugMode(boolean debug){
            debugMode = debug;
            return this;
        }
    }
}
