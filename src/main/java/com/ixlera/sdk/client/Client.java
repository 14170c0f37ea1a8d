package com.ixlera.sdk.client;

import android.graphics.Point;
import android.os.Build;

import com.ixlera.sdk.client.model.ClientIdentityProvider;
import com.ixlera.sdk.client.model.GetAccountInformation;
import com.ixlera.sdk.client.model.client.ClientEventsQuery;
import com.ixlera.sdk.client.model.client.RegisterClient;
import com.ixlera.sdk.client.model.events.ClientEventData;
import com.ixlera.sdk.client.model.push.RegisterForPushRequest;
import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.internal.crypto.Decryptor;
import com.ixlera.sdk.core.listeners.OnRegisterForPushListener;
import com.ixlera.sdk.core.net.IApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.types.enums.MessagingServiceType;
import com.ixlera.sdk.core.utils.DeviceUtils;

import java.util.List;

/**
 * Client API: the session of the client who uses the app, its sign-in and account, and the push
 * registration of this device. Ixlera's build sets it up through {@link #init}; every call
 * reaches the backend with a valid client token.
 */
public abstract class Client {

    private static ClientSessionManager manager;

    /**
     * @param pushListener asked to register for push whenever a new session needs it
     */
    public static void init(OnRegisterForPushListener pushListener) {
        manager = new ClientSessionManager(pushListener);
    }

    /**
     * @return uuid of the current client, anonymous or signed in
     */
    public static String getUuid() {
        return ClientSession.getInstance().getUuid();
    }

    /**
     * Links this device to the client for push messages, with its push public key for encrypted
     * pushes.
     *
     * @param registrationId the messaging service's token of this device
     * @param mobilePushAgreement whether the client agreed to receive pushes
     */
    public static IApiCall registerForPush(String registrationId, boolean mobilePushAgreement) {
        MessagingServiceType type = Ixlera.getMessagingService();
        Point screen = DeviceUtils.getDisplaySize();
        return manager.registerForPush(new RegisterForPushRequest(DeviceUtils.getDeviceId(), registrationId,
                type == null ? null : type.name(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                Build.PRODUCT, screen.x, screen.y, mobilePushAgreement, pushPublicKey()));
    }

    /**
     * @return Base64 of the X.509 encoding of this device's push public key
     */
    private static String pushPublicKey() {
        return Decryptor.getInstance().getPublicKey();
    }

    public static boolean isSignedIn() {
        return manager.isSignedIn();
    }

    public static IApiCall signUp(String email, String password) {
        return manager.registerClient(new RegisterClient(email, password));
    }

    public static IApiCall signIn(String email, String password) {
        return manager.signIn(email, password, null);
    }

    /**
     * Ends the client's session; the device goes on as a new anonymous client.
     */
    public static void signOut() {
        manager.signOut();
    }

    public static IDataApiCall<GetAccountInformation> getAccountInformation() {
        return manager.fetchAccountInformation();
    }

    public static IApiCall changePassword(String newPassword, String repeatedPassword) {
        return manager.changePassword(newPassword, repeatedPassword);
    }

    public static IApiCall changeEmail(String email, String password) {
        return manager.changeEmail(email, password, getUuid(), DeviceUtils.getDeviceId(), null, null);
    }

    public static IApiCall requestPhoneUpdate(String phone) {
        return manager.requestPhoneUpdate(phone);
    }

    public static IApiCall deleteAccount(String password) {
        return manager.deleteAccountWithProvider(password, ClientIdentityProvider.IXLERA, null);
    }

    public static IDataApiCall<List<ClientEventData>> getEvents(ClientEventsQuery query) {
        return manager.getClientEvents(query);
    }
}
