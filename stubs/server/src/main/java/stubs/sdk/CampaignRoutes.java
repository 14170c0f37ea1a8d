package stubs.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Campaign part of the SDK backend stand-in: the banners, walkthrough and push history of
 * stubs/server/data/sdk-campaigns.json (read from the working directory) for a signed-in client,
 * and the Java API that composes the data payload of a push as the messaging service hands it to
 * the device: plain, or with its content encrypted for the public key a device registered (EC
 * P-256; Base64 of an ephemeral X.509 public key, a 12-byte IV and the AES-256-GCM ciphertext
 * under SHA-256 of the ECDH secret).
 */
public final class CampaignRoutes {

    private static final String DATA_FILE = "stubs/server/data/sdk-campaigns.json";

    private CampaignRoutes() {
    }

    static void register(SdkServer server) {
        server.route("GET", "campaign-backend/campaign/ANDROID/get-banners/{uuid}", call -> {
            call.client();
            return payloads("template-banner", campaigns().getAsJsonArray("banners"));
        });
        server.route("GET", "campaign-backend/campaign/get-walkthrough/{uuid}", call -> {
            call.client();
            JsonObject campaigns = campaigns();
            if (!campaigns.has("walkthrough")) {
                throw new SdkServer.Failure(404, "No walkthrough");
            }
            return campaigns.get("walkthrough");
        });
        server.route("GET", "campaign-backend/campaign/ANDROID/get-pushes/{uuid}", call -> {
            call.client();
            return payloads("simple-push", campaigns().getAsJsonArray("pushes"));
        });
    }

    /** The campaigns of the data file: "banners", "walkthrough" and "pushes". */
    public static JsonObject campaigns() throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * A push's data payload: contentType "simple-push" (content: title, body, priority "HIGH" or
     * none), "template-banner" (content: a banner of the data file) or "silent-sdk-command" (content:
     * class_name, method_name, method_parameters); the content goes as JSON text.
     */
    public static Map<String, String> push(String contentType, JsonElement content) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("issuer", "Ixlera");
        data.put("content-type", contentType);
        data.put("message-type", "static-content");
        data.put("content", content.toString());
        return data;
    }

    /** The push with its content encrypted for the public key that the client's device registered last. */
    public static Map<String, String> encrypted(SdkServer server, String clientUuid, Map<String, String> push)
            throws GeneralSecurityException {
        String publicKey = null;
        for (SdkServer.Received device : server.linkedDevices()) {
            if (device.clientUuid.equals(clientUuid) && device.body.has("publicKey")) {
                publicKey = device.body.get("publicKey").getAsString();
            }
        }
        if (publicKey == null) {
            throw new IllegalStateException("No device of " + clientUuid + " registered a public key");
        }
        PublicKey deviceKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ephemeral = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(ephemeral.getPrivate());
        agreement.doPhase(deviceKey, true);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(push.get("content").getBytes(StandardCharsets.UTF_8));
        byte[] sender = ephemeral.getPublic().getEncoded();
        byte[] content = new byte[sender.length + iv.length + sealed.length];
        System.arraycopy(sender, 0, content, 0, sender.length);
        System.arraycopy(iv, 0, content, sender.length, iv.length);
        System.arraycopy(sealed, 0, content, sender.length + iv.length, sealed.length);
        Map<String, String> data = new LinkedHashMap<>(push);
        data.put("content", Base64.getEncoder().encodeToString(content));
        data.put("content-encryption", "encrypted");
        return data;
    }

    /** Each campaign as an entry {"data": push payload}. */
    private static List<Map<String, Map<String, String>>> payloads(String contentType, JsonArray campaigns) {
        List<Map<String, Map<String, String>>> entries = new ArrayList<>();
        for (JsonElement campaign : campaigns) {
            entries.add(Collections.singletonMap("data", push(contentType, campaign)));
        }
        return entries;
    }
}
