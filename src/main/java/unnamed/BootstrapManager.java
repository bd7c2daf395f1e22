/*
 * Keeps a bootstrap configuration current by reading signed envelopes, either bundled as assets or
 * fetched from a list of mirrors, and unwrapping their payload into a Bootstrap. The constructor
 * restores two pieces of state from the app's files directory: the highest accepted bootstrap
 * version, and any public keys learned through rotation, which go into the shared KeyCache.keys
 * map. Each accepted Bootstrap has its key_rotation entries applied, so the keys it introduces are
 * in KeyCache.keys for later envelopes. Only the network path checks and raises maxVersion and
 * writes bootstrap_cache.json.
 */
package unnamed;

import android.content.Context;

import com.google.crypto.tink.subtle.Ed25519Verify;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import site.ixvoria.vpn.bootstrap.Bootstrap;
import site.ixvoria.vpn.bootstrap.Envelope;
import site.ixvoria.vpn.bootstrap.KeyRotation;

public final class BootstrapManager {
   public final File dir;
   public final Assets assets;
   public final JsonParser json;
   public final HttpClient http;
   /**
    * Highest bootstrap_version accepted from the network, persisted in bootstrap_maxver; volatile
    * so a value raised by one fetch is seen by other threads.
    */
   public volatile long maxVersion;

   public BootstrapManager(Context context) {
      File filesDir = context.getFilesDir();
      // Throws NullPointerException if getFilesDir returned null, before any field is set.
      filesDir.getClass();
      Assets assets = new Assets(context, 5);
      this.dir = filesDir;
      this.assets = assets;
      this.json = new JsonParser();
      OkHttpClientBuilder builder = new OkHttpClientBuilder();
      builder.applyTimeout(6L);
      builder.timeoutMillis = Durations.toMillis(8L, TimeUnit.SECONDS);
      this.http = new HttpClient(builder);
      // A missing, unreadable or non-numeric bootstrap_maxver leaves maxVer at 0, so any
      // non-negative network version is accepted until one is stored.
      long maxVer = 0;
      try {
         maxVer = Long.parseLong(StringUtils.toText(PlatformKeyEvents.readFile(new File(this.dir, "bootstrap_maxver"))).toString());
      } catch (Exception ex) {}

      this.maxVersion = maxVer;
      // Restores rotated keys that applyKeyRotations saved as a JSON object mapping key id to
      // encoded public key; any failure is swallowed, keeping whatever keys were added before it.
      try {
         File keysFile = new File(dir, "bootstrap_rot_keys.json");
         if (keysFile.exists()) {
            String content = PlatformKeyEvents.readFile(keysFile);
            Object keysObj = this.json.fromJson(HashMap.class, content);
            // A null parse result throws here, and the catch then loads no saved keys; a null key
            // id at keyId.getClass() stops the loop, with earlier entries already added.
            keysObj.getClass();

            HashMap keysMap = (HashMap)keysObj;
            Set entries = keysMap.entrySet();

            for (Object entryObj : entries) {
               Map.Entry entry = (Map.Entry)entryObj;
               String keyId = (String)entry.getKey();
               byte[] pub = KeyCache.decodeKey((String)entry.getValue());
               keyId.getClass();
               KeyCache.keys.put(keyId, pub);
            }
         }
      } catch (Exception ex) {}
   }

   /**
    * Reads a bundled envelope from assets and unwraps it with parseEnvelope, returning null if the
    * asset cannot be opened or read or if parseEnvelope rejects it; maxVersion is neither checked
    * nor updated.
    */
   public final Bootstrap loadBundled(String assetPath) {
      BufferedReader bufferedReader;
      try {
         InputStream stream = (InputStream)this.assets.open(assetPath);
         if (stream == null) return null;
         InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8);
         bufferedReader = new BufferedReader(reader, 8192);
      } catch (Exception ex) {
         return null;
      }
      try {
         Bootstrap result;
         try {
            String jsonStr = StreamUtils2.readText(bufferedReader);
            result = this.parseEnvelope(jsonStr);
         } catch (Throwable e) {
            Closeables.closeSuppressed(bufferedReader, e);
            throw e;
         }
         bufferedReader.close();
         if (result != null) {
            Analytics.instance.log("bootstrap_src", assetPath + " v" + result.getBootstrap_version());
            return result;
         }
      } catch (Exception ex) {}
      return null;
   }

   /**
    * Tries mirrors in list order and returns the first Bootstrap that passes every check. A
    * failure at any step moves on to the next mirror, and null is returned when none succeed,
    * including when the list is empty.
    */
   public final Bootstrap fetchFromMirrors(List mirrors) throws IOException {
      for (Object mirrorObj : mirrors) {
         String mirror = (String)mirrorObj;

         String bootstrapUrl = StringUtils.trimEnd(mirror, '/') + "/bootstrap/start";
         String body;

         // A non-success status, a null body and any exception from the request all leave body
         // null, so the mirror is skipped.
         try {
            HttpClient httpClient = this.http;
            FrameDispatcher builder = new FrameDispatcher(3);
            builder.url(bootstrapUrl);
            HttpRequest request = (HttpRequest)builder.build();
            RealCall call = new RealCall(httpClient, request);
            HttpResponse response = (HttpResponse)call.execute();

            try {
               if (response.isSuccessful()) {
                  ErrorBody errorBody = response.body;
                  body = errorBody != null ? errorBody.string() : null;
               } else {
                  body = null;
               }
            } catch (Throwable e) {
               Closeables.closeSuppressed(response, e);
               throw e;
            }

            response.close();
         } catch (Exception e) {
            body = null;
         }

         if (body == null) continue;

         Envelope envelope = null;
         try {
            envelope = (Envelope)this.json.fromJson(Envelope.class, body);
         } catch (Exception ex) {}
         if (envelope == null) continue;
         byte[] payload = KeyCache.envelopePayload(envelope);
         if (payload == null) continue;

         Bootstrap result = null;
         Bootstrap candidate = null;
         try {
            candidate = (Bootstrap)this.json.fromJson(Bootstrap.class, new String(payload, Charsets.UTF_8));
         } catch (Exception ex) {}

         // Accepts schema 1 or below and a version no lower than maxVersion: with maxVersion 7,
         // version 7 is accepted again while 6 is skipped.
         if (candidate != null && candidate.getSchema_version() <= 1 && candidate.getBootstrap_version() >= this.maxVersion) {
             result = candidate;
         }

         if (result == null) continue;

         Bootstrap bootstrap = result;
         // Rotations are applied before anything is written, so the keys this bundle introduces
         // stay registered even if the cache write below throws.
         this.applyKeyRotations(bootstrap);
         // The raw envelope text is stored, not the decoded payload; this write sits outside any
         // catch, so anything it throws leaves the method before maxVersion changes.
         PlatformKeyEvents.writeFile(new File(this.dir, "bootstrap_cache.json"), body);
         // maxVersion is raised in memory first; a failure persisting it is ignored, so after a
         // restart the previously stored value comes back.
         this.maxVersion = bootstrap.getBootstrap_version();
         long ver = this.maxVersion;
         try {
            File verFile = new File(this.dir, "bootstrap_maxver");
            PlatformKeyEvents.writeFile(verFile, String.valueOf(ver));
         } catch (Exception ex) {}

         Analytics.instance.log("bootstrap_src", "network:" + mirror + " v" + bootstrap.getBootstrap_version());
         return bootstrap;
      }

      return null;
   }

   /**
    * Parses the Envelope, takes its payload from KeyCache.envelopePayload, decodes that as UTF-8
    * JSON and accepts it only at schema 1 or below, applying its key rotations. Each failing step
    * returns null instead of throwing.
    */
   public final Bootstrap parseEnvelope(String jsonStr) {
      Envelope envelope = null;
      try {
         envelope = (Envelope)this.json.fromJson(Envelope.class, jsonStr);
      } catch (Exception ex) {}
      if (envelope == null) return null;
      byte[] payload = KeyCache.envelopePayload(envelope);
      if (payload == null) return null;

      Bootstrap bootstrap = null;
      try {
         bootstrap = (Bootstrap)this.json.fromJson(Bootstrap.class, new String(payload, Charsets.UTF_8));
      } catch (Exception ex) {}
      if (bootstrap == null) return null;
      if (bootstrap.getSchema_version() <= 1) {
         this.applyKeyRotations(bootstrap);
         return bootstrap;
      }
      return null;
   }

   /**
    * Adds each rotated key whose fields are all present, whose id is not yet in KeyCache.keys and
    * whose signature verifies under the key named by signed_by. Entries are handled in list order,
    * so a key added by one entry can sign a later entry in the same list.
    */
   public final void applyKeyRotations(Bootstrap bootstrap) {
      List rotations = bootstrap.getKey_rotation();
      if (rotations == null) return;

      for (Object rotationObj : rotations) {
         KeyRotation rotation = (KeyRotation)rotationObj;
         String newKeyId = rotation.getNew_key_id();
         if (newKeyId == null) continue;
         String newPub = rotation.getNew_pub();
         if (newPub == null) continue;
         String signedBy = rotation.getSigned_by();
         if (signedBy == null) continue;
         String sig = rotation.getSig();
         if (sig == null) continue;

         HashMap keyCache = KeyCache.keys;
         // An id already present is never replaced, so a rotation cannot overwrite a known key.
         if (keyCache.containsKey(newKeyId)) {
             continue;
         }

         // The signed message is the id and the encoded key joined by a bar: id k2 with key abc
         // gives the UTF-8 bytes of "k2|abc".
         byte[] message = (newKeyId + "|" + newPub).getBytes(Charsets.UTF_8);
         byte[] sigBytes = KeyCache.decodeKey(sig);
         byte[] signer = (byte[])keyCache.get(signedBy);
         // An unknown signer skips the entry; sigBytes has already been decoded before this check.
         if (signer == null) continue;

         boolean verified;
         // Ed25519Verify.verify throws on a bad signature, so reaching the next line means the
         // signature checked out; any exception, including one for a malformed signer key, counts
         // as unverified.
         try {
            Ed25519Verify verifier = new Ed25519Verify(signer);
            verifier.verify(sigBytes, message);
            verified = true;
         } catch (Exception ex) {
            verified = false;
         }

         if (!verified) continue;

         byte[] newPubBytes = KeyCache.decodeKey(newPub);
         keyCache.put(newKeyId, newPubBytes);

         try {
            File keysFile = new File(this.dir, "bootstrap_rot_keys.json");
            boolean fileExists = keysFile.exists();
            JsonParser parser = this.json;
            HashMap keyMap;
            if (fileExists) {
               String content = PlatformKeyEvents.readFile(keysFile);
               Object parsed = parser.fromJson(HashMap.class, content);
               parsed.getClass();
               keyMap = (HashMap)parsed;
            } else {
               keyMap = new HashMap();
            }

            // The encoded string is stored, and the constructor decodes it again on load; a
            // failure anywhere in this block keeps the key in memory but not on disk.
            keyMap.put(newKeyId, newPub);
            String newContent = parser.toJson(keyMap);
            newContent.getClass();
            PlatformKeyEvents.writeFile(keysFile, newContent);
         } catch (Exception ex) {}
      }
   }
}
